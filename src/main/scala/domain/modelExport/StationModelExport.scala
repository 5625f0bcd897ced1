/*
 * Flattens qualitometer, piezometer, pluviometer and hydrometric stations into one shared export
 * record, and turns that record into JSON and back. Each overloaded toStationModelExport copies
 * the fields its source station has and tags the record with a station type constant. Every other
 * field stays None. The implicit Format in the companion writes the record as a JSON object
 * without its None fields. It reads one back by validating every key separately and gathering all
 * failures into a single JsError. Because the Format is an implicit val in the companion, Play
 * JSON finds it wherever a Reads, Writes or Format of StationModelExport is needed, without an
 * import.
 */
package domain.modelExport

import java.io.{PrintWriter, StringWriter}

import ai.x.play.json.{JsLookupResultExtensions, OptionValidationDispatcher}
import constants.StationTypeConstants
import fr.aquasys.daeau.hydrometry.model.HydroStation
import fr.aquasys.daeau.piezometry.model.Piezometer
import fr.aquasys.daeau.pluviometry.model.Pluviometer
import fr.aquasys.daeau.quality.model.Qualitometer
import org.joda.time.DateTime
import play.api.libs.json._
import play.api.libs.json.JodaReads._, play.api.libs.json.JodaWrites._

/**
 * Only stationType, id and code are required. Every other field defaults to None, so each
 * converter below sets just the fields its source station has, and the rest stay None. stationType
 * records which converter produced the instance.
 */
case class StationModelExport (stationType : String,
                               id : Double,
                               code : String,
                               name : Option[String] = None,
                               nature : Option[Double] = None,
                               creation : Option[DateTime] = None,
                               close : Option[DateTime] = None,
                               xCoordinate : Option[Double] = None,
                               yCoordinate : Option[Double] = None,
                               projection : Option[Double] = None,
                               altitude: Option[Double] = None,
                               comment : Option[String] = None,
                               townCode : Option[String] = None,
                               designation : Option[String] = None,
                               startDepth: Option[Double] = None ,
                               endDepth: Option[Double] = None ,
                               recommendDepth: Option[Double] = None ,
                               finality : Option[String] = None,
                               qualitometerType : Option[Double] = None,
                               waterSourceType : Option[String] = None,
                               address : Option[String] = None,
                               fieldMode : Option[Double] = None,
                               stateCode : Option[Double] = None,
                               location : Option[String] = None,
                               contactCode : Option[Double] = None,
                               qualityCode: Option[Double] = None,
                               representativenessCode : Option[Double] = None,
                               watershed : Option[Double] = None,
                               her1 : Option[Double] = None,
                               cote : Option[Int] = None,
                               countryCode : Option[String] = None,
                               internQualitoCode: Option[String] = None,
                               jobExecutionId : Option[Int] = None,
                               updateDate : Option[DateTime] = None,
                               updateLogin : Option[String] = None,
                               roundNumber : Option[Int] = None,
                               her2 : Option[Double] = None,
                               hydroCode : Option[String] = None,
                               strahlerRank : Option[Double] = None,
                               strahlerValue : Option[Int] = None,
                               frType : Option[Double] = None,
                               canal : Option[String] = None,
                               niveautypologiquetheo : Option[Double] = None,
                               pk : Option[Double] = None,
                               watershedSurfaceArea: Option[Double] = None,
                               watershed2 : Option[Double] = None,
                               watershed3 : Option[Double] = None,
                               watershed4 : Option[Double] = None,
                               slope : Option[Double] = None,
                               confidential : Option[String] = None,
                               qualitointerCode : Option[String] = None,
                               river : Option[String] = None,
                               calciumClass : Option[Int] = None,
                               fishCode : Option[Int] = None,
                               previsionalVisitNumber : Option[Int] = None,
                               declarationTownCode : Option[String] = None,
                               typeCode : Option[String] = None
                              )

/**
 * Holds the JSON Format and four toStationModelExport overloads. The overload is chosen by the
 * static type of the argument, so a caller holding a Piezometer gets the piezometer mapping at
 * compile time, with no runtime dispatch on station kind.
 */
object StationModelExport {

  /**
   * Despite the Writes name, this is a full Format: it supplies both reads and writes. reads fails
   * unless stationType, id and code are present and valid.
   */
  implicit val StationModelExportWrites = new Format[StationModelExport] {

    // For an Option field, a present but wrongly typed value is an error; it does not silently
    // become None.
    override def reads(json: JsValue): JsResult[StationModelExport] = {
      // Reads one field; when it fails, an unresolvable path reports the path error instead
      def readField[T](json: JsValue, field: String)(implicit dispatcher: OptionValidationDispatcher[T]): JsResult[T] = {
        // The path is built once and used twice: to check whether the key exists and to label any
        // validation error.
        val path = JsPath \ field
        // asSingleJsResult succeeds only when the key resolves to a value in json. Its failure is
        // the missing-path error that is reported when the typed read also fails.
        val resolved = path.asSingleJsResult(json)
        // repath prefixes the errors with this field's path, so every error collected below names
        // the field it came from rather than the root.
        val result = (json \ field).validateAuto[T].repath(path)
        (resolved, result) match {
          // A successful read wins regardless of resolved. This lets an optional field whose key
          // is absent come back as None even though resolved is an error for it. For id, a Double,
          // an absent key cannot succeed this way.
          case (_, success @ JsSuccess(_, _)) => success
          // Reached only when the typed read failed. If the key is missing, flatMap returns
          // resolved's missing-path error. If the key exists, flatMap runs through to result and
          // returns its type error. For example, "id": "abc" reports a number error under /id,
          // while no id key at all reports the missing path /id.
          case _ => resolved.flatMap(_ => result)
        }
      }

      // stationType, id and code are read as plain, non-Option types, so an absent key or a wrong
      // type here puts an error in res and the whole read fails.
      val stationType = readField[String](json, "stationType")
      val id = readField[Double](json, "id")
      val code = readField[String](json, "code")
      // From here on every field is read as an Option. An absent key yields None, and only a
      // present value of the wrong type adds to res.
      val name = readField[Option[String]](json, "name")
      val nature = readField[Option[Double]](json, "nature")
      // DateTime values are decoded by the Joda Reads imported at the top, so creation, close and
      // updateDate accept whatever format those Reads accept, and a string they cannot parse
      // becomes an error for that field.
      val creation = readField[Option[DateTime]](json, "creation")
      val close = readField[Option[DateTime]](json, "close")
      val xCoordinate = readField[Option[Double]](json, "xCoordinate")
      val yCoordinate = readField[Option[Double]](json, "yCoordinate")
      val projection = readField[Option[Double]](json, "projection")
      val altitude = readField[Option[Double]](json, "altitude")
      val comment = readField[Option[String]](json, "comment")
      val townCode = readField[Option[String]](json, "townCode")
      val designation = readField[Option[String]](json, "designation")
      val startDepth = readField[Option[Double]](json, "startDepth")
      val endDepth = readField[Option[Double]](json, "endDepth")
      val recommendDepth = readField[Option[Double]](json, "recommendDepth")
      val finality = readField[Option[String]](json, "finality")
      val qualitometerType = readField[Option[Double]](json, "qualitometerType")
      val waterSourceType = readField[Option[String]](json, "waterSourceType")
      val address = readField[Option[String]](json, "address")
      val fieldMode = readField[Option[Double]](json, "fieldMode")
      val stateCode = readField[Option[Double]](json, "stateCode")
      val location = readField[Option[String]](json, "location")
      val contactCode = readField[Option[Double]](json, "contactCode")
      val qualityCode = readField[Option[Double]](json, "qualityCode")
      val representativenessCode = readField[Option[Double]](json, "representativenessCode")
      val watershed = readField[Option[Double]](json, "watershed")
      val her1 = readField[Option[Double]](json, "her1")
      // cote is read as an Int, so a fractional JSON number such as 12.5 fails here even though
      // the same number would pass a Double field like altitude.
      val cote = readField[Option[Int]](json, "cote")
      val countryCode = readField[Option[String]](json, "countryCode")
      val internQualitoCode = readField[Option[String]](json, "internQualitoCode")
      // jobExecutionId and roundNumber are Int reads as well, so the same rule about whole numbers
      // applies to them.
      val jobExecutionId = readField[Option[Int]](json, "jobExecutionId")
      val updateDate = readField[Option[DateTime]](json, "updateDate")
      val updateLogin = readField[Option[String]](json, "updateLogin")
      val roundNumber = readField[Option[Int]](json, "roundNumber")
      val her2 = readField[Option[Double]](json, "her2")
      val hydroCode = readField[Option[String]](json, "hydroCode")
      val strahlerRank = readField[Option[Double]](json, "strahlerRank")
      val strahlerValue = readField[Option[Int]](json, "strahlerValue")
      val frType = readField[Option[Double]](json, "frType")
      val canal = readField[Option[String]](json, "canal")
      val niveautypologiquetheo = readField[Option[Double]](json, "niveautypologiquetheo")
      val pk = readField[Option[Double]](json, "pk")
      val watershedSurfaceArea = readField[Option[Double]](json, "watershedSurfaceArea")
      val watershed2 = readField[Option[Double]](json, "watershed2")
      val watershed3 = readField[Option[Double]](json, "watershed3")
      val watershed4 = readField[Option[Double]](json, "watershed4")
      val slope = readField[Option[Double]](json, "slope")
      val confidential = readField[Option[String]](json, "confidential")
      val qualitointerCode = readField[Option[String]](json, "qualitointerCode")
      val river = readField[Option[String]](json, "river")
      val calciumClass = readField[Option[Int]](json, "calciumClass")
      val fishCode = readField[Option[Int]](json, "fishCode")
      val previsionalVisitNumber = readField[Option[Int]](json, "previsionalVisitNumber")
      val declarationTownCode = readField[Option[String]](json, "declarationTownCode")
      val typeCode = readField[Option[String]](json, "typeCode")

      // Every field is read before any is checked, so a single call reports all bad fields
      // together instead of stopping at the first. Each JsError carries a sequence of (path,
      // errors) pairs, and these are flattened into one list.
      val res = Seq(stationType, id, code, name, nature, creation, close, xCoordinate, yCoordinate, projection,
        altitude, comment, townCode, designation, startDepth, endDepth, recommendDepth, finality, qualitometerType,
        waterSourceType, address, fieldMode, stateCode, location, contactCode, qualityCode, representativenessCode,
        watershed, her1, cote, countryCode, internQualitoCode, jobExecutionId, updateDate, updateLogin, roundNumber,
        her2, hydroCode, strahlerRank, strahlerValue, frType, canal, niveautypologiquetheo, pk, watershedSurfaceArea,
        watershed2, watershed3, watershed4, slope, confidential, qualitointerCode, river, calciumClass, fishCode,
        previsionalVisitNumber, declarationTownCode, typeCode)
        .collect{ case(JsError(e)) => e}.flatten

      // The .get calls below only run once res is empty, meaning every field read is a JsSuccess,
      // so none of them can hit an error result.
      if (res.isEmpty)
        // At this point every JsResult above is a JsSuccess, so the record is built from their
        // values in constructor order. The arguments are positional, so adding or moving a field
        // means changing the case class, this list, the res sequence and writes together.
        try {
          // The success is built without a path, so a caller that composes this Reads under
          // another path sees the record at that caller's path.
          JsSuccess(
            StationModelExport(
              stationType.get,
              id.get,
              code.get,
              name.get,
              nature.get,
              creation.get,
              close.get,
              xCoordinate.get,
              yCoordinate.get,
              projection.get,
              altitude.get,
              comment.get,
              townCode.get,
              designation.get,
              startDepth.get,
              endDepth.get,
              recommendDepth.get,
              finality.get,
              qualitometerType.get,
              waterSourceType.get,
              address.get,
              fieldMode.get,
              stateCode.get,
              location.get,
              contactCode.get,
              qualityCode.get,
              representativenessCode.get,
              watershed.get,
              her1.get,
              cote.get,
              countryCode.get,
              internQualitoCode.get,
              jobExecutionId.get,
              updateDate.get,
              updateLogin.get,
              roundNumber.get,
              her2.get,
              hydroCode.get,
              strahlerRank.get,
              strahlerValue.get,
              frType.get,
              canal.get,
              niveautypologiquetheo.get,
              pk.get,
              watershedSurfaceArea.get,
              watershed2.get,
              watershed3.get,
              watershed4.get,
              slope.get,
              confidential.get,
              qualitointerCode.get,
              river.get,
              calciumClass.get,
              fishCode.get,
              previsionalVisitNumber.get,
              declarationTownCode.get,
              typeCode.get
            )
          )
        } catch {
          // Only an IllegalArgumentException raised while building the instance is caught. It
          // becomes a JsError whose message is the full stack trace text, with the exception as
          // the argument. Any other exception propagates to the caller.
          case e: IllegalArgumentException => val sw = new StringWriter
            // The stack trace is printed into an in-memory StringWriter, so the error message
            // holds the full trace text rather than only the exception message.
            val pw = new PrintWriter(sw)
            e.printStackTrace(pw)
            // The exception object is also passed as the error's argument, so a handler that
            // inspects JsonValidationError args can reach it directly.
            JsError(JsonValidationError(sw.toString, e))
        }
      else
        // The error holds every failing field at once, each under its own path.
        JsError(res)

    }


    // Fields are written in declaration order under the same keys that reads looks up, so the
    // output of writes can be read back by reads.
    override def writes(o: StationModelExport): JsObject = {
      // Json.toJson of None gives JsNull, and the filterNot at the end drops those pairs, so every
      // None field is left out of the object instead of being written as null. For example, a
      // piezometer export with name None produces no "name" key at all. Reads then treats the
      // absent key as None, which is why the omission is harmless on the way back. Some values are
      // never JsNull, so the required fields and every present optional field always appear.
      JsObject(Seq(
        "stationType" -> Json.toJson(o.stationType),
        "id" -> Json.toJson(o.id),
        "code" -> Json.toJson(o.code),
        "name" -> Json.toJson(o.name),
        "nature" -> Json.toJson(o.nature),
        "creation" -> Json.toJson(o.creation),
        "close" -> Json.toJson(o.close),
        "xCoordinate" -> Json.toJson(o.xCoordinate),
        "yCoordinate" -> Json.toJson(o.yCoordinate),
        "projection" -> Json.toJson(o.projection),
        "altitude" -> Json.toJson(o.altitude),
        "comment" -> Json.toJson(o.comment),
        "townCode" -> Json.toJson(o.townCode),
        "designation" -> Json.toJson(o.designation),
        "startDepth" -> Json.toJson(o.startDepth),
        "endDepth" -> Json.toJson(o.endDepth),
        "recommendDepth" -> Json.toJson(o.recommendDepth),
        "finality" -> Json.toJson(o.finality),
        "qualitometerType" -> Json.toJson(o.qualitometerType),
        "waterSourceType" -> Json.toJson(o.waterSourceType),
        "address" -> Json.toJson(o.address),
        "fieldMode" -> Json.toJson(o.fieldMode),
        "stateCode" -> Json.toJson(o.stateCode),
        "location" -> Json.toJson(o.location),
        "contactCode" -> Json.toJson(o.contactCode),
        "qualityCode" -> Json.toJson(o.qualityCode),
        "representativenessCode" -> Json.toJson(o.representativenessCode),
        "watershed" -> Json.toJson(o.watershed),
        "her1" -> Json.toJson(o. her1),
        "cote" -> Json.toJson(o.cote),
        "countryCode" -> Json.toJson(o.countryCode),
        "internQualitoCode" -> Json.toJson(o.internQualitoCode),
        "jobExecutionId" -> Json.toJson(o.jobExecutionId),
        "updateDate" -> Json.toJson(o.updateDate),
        "updateLogin" -> Json.toJson(o.updateLogin),
        "roundNumber" -> Json.toJson(o.roundNumber),
        "her2" -> Json.toJson(o.her2),
        "hydroCode" -> Json.toJson(o.hydroCode),
        "strahlerRank" -> Json.toJson(o.strahlerRank),
        "strahlerValue" -> Json.toJson(o.strahlerValue),
        "frType" -> Json.toJson(o.frType),
        "canal" -> Json.toJson(o.canal),
        "niveautypologiquetheo" -> Json.toJson(o.niveautypologiquetheo),
        "pk" -> Json.toJson(o.pk),
        "watershedSurfaceArea" -> Json.toJson(o.watershedSurfaceArea),
        "watershed2" -> Json.toJson(o.watershed2),
        "watershed3" -> Json.toJson(o.watershed3),
        "watershed4" -> Json.toJson(o.watershed4),
        "slope" -> Json.toJson(o.slope),
        "confidential" -> Json.toJson(o.confidential),
        "qualitointerCode" -> Json.toJson(o.qualitointerCode),
        "river" -> Json.toJson(o.river),
        "calciumClass" -> Json.toJson(o.calciumClass),
        "fishCode" -> Json.toJson(o.fishCode),
        "previsionalVisitNumber" -> Json.toJson(o.previsionalVisitNumber),
        "declarationTownCode" -> Json.toJson(o.declarationTownCode),
        "typeCode" -> Json.toJson(o.typeCode)
      ).filterNot(_._2 == JsNull))
    }
  }

  /**
   * The stationType field holds the qualitometer constant, while the qualitometer's own
   * stationType is stored in typeCode. countryCode, internQualitoCode, cote, jobExecutionId,
   * updateDate, updateLogin and roundNumber are not set, so they stay None and writes omits them.
   */
  def toStationModelExport(qualitometer: Qualitometer): StationModelExport = {
    // The qualitometer's fields are passed straight through without conversion, so their types
    // must already match the record's Option types for this to compile. x and y feed xCoordinate
    // and yCoordinate. Note that qualitointerCode goes to qualitointerCode here, whereas the
    // piezometer mapping puts its qualitointerCode into internQualitoCode.
    new StationModelExport(
      stationType = StationTypeConstants.STATION_TYPE_QUALITOMETER,
      id = qualitometer.id,
      code = qualitometer.code,
      name = qualitometer.name,
      nature = qualitometer.nature,
      creation = qualitometer.creation,
      close = qualitometer.close,
      xCoordinate = qualitometer.x,
      yCoordinate = qualitometer.y,
      projection = qualitometer.projection,
      altitude = qualitometer.altitude,
      comment = qualitometer.comment,
      townCode = qualitometer.townCode,
      designation = qualitometer.designation,
      startDepth = qualitometer.startDepth,
      endDepth = qualitometer.endDepth,
      recommendDepth = qualitometer.recommendDepth,
      finality = qualitometer.finality,
      qualitometerType = qualitometer.qualitometerType,
      waterSourceType = qualitometer.waterSourceType,
      address = qualitometer.address,
      fieldMode = qualitometer.fieldMode,
      stateCode = qualitometer.stateCode,
      location = qualitometer.location,
      contactCode = qualitometer.contactCode,
      qualityCode = qualitometer.qualityCode,
      representativenessCode = qualitometer.representativenessCode,
      watershed = qualitometer.watershed,
      her1 = qualitometer.her1,
      her2 = qualitometer.her2,
      hydroCode = qualitometer.hydroCode,
      strahlerRank = qualitometer.strahlerRank,
      strahlerValue = qualitometer.strahlerValue,
      frType = qualitometer.frType,
      canal = qualitometer.canal,
      niveautypologiquetheo = qualitometer.niveautypologiquetheo,
      pk = qualitometer.pk,
      watershedSurfaceArea = qualitometer.watershedSurfaceArea,
      watershed2 = qualitometer.watershed2,
      watershed3 = qualitometer.watershed3,
      watershed4 = qualitometer.watershed4,
      slope = qualitometer.slope,
      confidential = qualitometer.confidential,
      qualitointerCode = qualitometer.qualitointerCode,
      river = qualitometer.river,
      calciumClass = qualitometer.calciumClass,
      fishCode = qualitometer.fishCode,
      previsionalVisitNumber = qualitometer.previsionalVisitNumber,
      declarationTownCode = qualitometer.declarationTownCode,
      typeCode = qualitometer.stationType
    )
  }

  def toStationModelExport(piezometer: Piezometer): StationModelExport = {
    // Named arguments make the order here irrelevant. roundNumber is passed as None explicitly,
    // which is the same as its default, so the export never carries a round number for a
    // piezometer.
    new StationModelExport(
      stationType = StationTypeConstants.STATION_TYPE_PIEZOMETER,
      id = piezometer.id,
      code = piezometer.code,
      name = piezometer.name,
      nature = piezometer.nature.map(_.toDouble),
      creation = piezometer.creation,
      close = piezometer.close,
      xCoordinate = piezometer.x,
      yCoordinate = piezometer.y,
      projection = piezometer.projection.map(_.toDouble),
      altitude = piezometer.altitude,
      cote = piezometer.cote,
      fieldMode = piezometer.fieldMode.map(_.toDouble),
      comment = piezometer.comment,
      townCode = piezometer.townCode,
      contactCode = piezometer.contactCode.map(_.toDouble),
      designation = piezometer.designation,
      waterSourceType = piezometer.waterSourceType,
      watershed = piezometer.watershedCode,
      address = piezometer.address,
      location = piezometer.localization,
      countryCode = piezometer.countryCode,
      internQualitoCode = piezometer.qualitointerCode,
      stateCode = piezometer.stateCode,
      jobExecutionId = piezometer.jobExecutionId,
      updateLogin = piezometer.updateLogin,
      updateDate = piezometer.updateDate,
      roundNumber = None
    )
  }

  /**
   * The pluviometer code is turned into a String with toString. creationDate, closeDate,
   * projectionType and jobId map to creation, close, projection and jobExecutionId. projection and
   * contactCode are widened to Double. nature, location, watershed and the quality-specific fields
   * stay None.
   */
  def toStationModelExport(pluviometer: Pluviometer): StationModelExport = {
    // Unlike the piezometer mapping, cote, fieldMode, stateCode and designation are not set, so a
    // pluviometer export never contains those keys after writes.
    new StationModelExport(
      stationType = StationTypeConstants.STATION_TYPE_PLUVIOMETER,
      id = pluviometer.id,
      code = pluviometer.code.toString,
      name = pluviometer.name,
      creation = pluviometer.creationDate,
      close = pluviometer.closeDate,
      xCoordinate = pluviometer.x,
      yCoordinate = pluviometer.y,
      projection = pluviometer.projectionType.map(_.toDouble),
      altitude = pluviometer.altitude,
      comment = pluviometer.comment,
      townCode = pluviometer.townCode,
      contactCode =  pluviometer.contactCode.map(_.toDouble),
      address = pluviometer.address,
      countryCode = pluviometer.countryCode,
      updateLogin = pluviometer.updateLogin,
      updateDate = pluviometer.updateDate,
      jobExecutionId = pluviometer.jobId
    )
  }

  /**
   * Here projection and contactCode are passed without conversion, unlike the piezometer and
   * pluviometer mappings, which widen them to Double. The code is turned into a String with
   * toString. localization maps to location and watershedCode maps to watershed. Unmapped fields
   * stay None and are omitted by writes.
   */
  def toStationModelExport(hydrometer: HydroStation): StationModelExport = {
    // projection and contactCode are assigned as they are, which compiles only because the
    // hydrometric station already holds them in the record's Option[Double] form. Like the
    // pluviometer mapping, the code is passed through toString and the creation and close dates
    // come from creationDate and closeDate. Unlike it, location and watershed are filled from
    // localization and watershedCode, and jobExecutionId comes from a field of the same name
    // rather than from jobId.
    new StationModelExport(
      stationType = StationTypeConstants.STATION_TYPE_HYDROMETER,
      id = hydrometer.id,
      code = hydrometer.code.toString,
      name = hydrometer.name,
      creation = hydrometer.creationDate,
      close = hydrometer.closeDate,
      xCoordinate = hydrometer.x,
      yCoordinate = hydrometer.y,
      projection = hydrometer.projection,
      altitude = hydrometer.altitude,
      comment = hydrometer.comment,
      townCode = hydrometer.townCode,
      contactCode = hydrometer.contactCode,
      location = hydrometer.localization,
      countryCode = hydrometer.countryCode,
      updateLogin = hydrometer.updateLogin,
      updateDate = hydrometer.updateDate,
      watershed = hydrometer.watershedCode,
      jobExecutionId = hydrometer.jobExecutionId
    )
  }
}
