/*
 * Produces documents for monitoring stations and returns them as base64 text inside a JSON string
 * or as raw bytes. For a model export, the station is looked up by type and wrapped in a
 * StationModelExport, and the model file's extension is checked. A type-specific bookmark builder
 * then fills a MapOfBookmarks, which WordBuilder or ExcelBuilder merges into the model file. For a
 * quality research export, a threshold table, a selected-parameter table, a station-information
 * table and the analysis search rows are passed to ExcelBuilder.buildResearchDocument. The JSON
 * entry points report failures as error codes 400, 404 or 500, while prepareExportFile logs
 * failures and rethrows them.
 */
package controllers.fileExport

import java.util.Base64
import javax.inject.Inject

import constants.{ExtensionTypeConstants, StationTypeConstants}
import controllers.exportTmp.stationModelFile.ExportStationModelFileParams
import dao.itf._
import domain.modelExport.{ModelExportInput, ModelResearchExportInput, StationModelExport}
import fr.aquasys.daeau.export.ExportedData
import fr.aquasys.daeau.hydrometry.itf.{HydrologicalStationDao, HydrometryMeasureDao}
import fr.aquasys.daeau.hydrometry.model.HydroStation
import fr.aquasys.daeau.piezometry.itf.{PiezometerDaeau, PiezometerMeasureDao}
import fr.aquasys.daeau.piezometry.model.Piezometer
import fr.aquasys.daeau.pluviometry.itf.{PluvioChronicDao, PluviometerDao}
import fr.aquasys.daeau.pluviometry.model.Pluviometer
import fr.aquasys.daeau.quality.itf.{AnalysisDao, QualitometerDao, QualitometerOperationDao}
import fr.aquasys.daeau.quality.model.{Qualitometer, QualitometerLight}
import fr.aquasys.daeau.referentials.aquifer.itf.AquiferDao
import fr.aquasys.daeau.referentials.city.itf.CityDao
import fr.aquasys.daeau.referentials.contact.ContactDao
import fr.aquasys.daeau.referentials.contributor.itf.ContributorsDao
import fr.aquasys.daeau.referentials.fraction.itf.FractionDao
import fr.aquasys.daeau.referentials.network.dao.NetworkDao
import fr.aquasys.daeau.referentials.parameter.itf.ParameterDao
import fr.aquasys.daeau.referentials.sandreCode.dao.SandreCodeDao
import fr.aquasys.daeau.referentials.support.itf.SupportDao
import fr.aquasys.daeau.referentials.unit.itf.UnitDao
import fr.aquasys.daeau.referentials.watermass.itf.WatermassDao
import fr.aquasys.daeau.referentials.watershed.itf.WatershedDao
import fr.aquasys.daeau.station.links.altimetrySystem.StationAltimetrySystemDao
import fr.aquasys.daeau.station.links.contributor.StationContributorDao
import fr.aquasys.daeau.station.links.landmark.StationLandmarkDao
import fr.aquasys.rabbitmq.api.Producer
import fr.aquasys.rabbitmq.util.LogUtil
import model.bookmark._
import play.api.Environment
import play.api.libs.json._

import scala.util.{Failure, Success, Try}

/**
 * All constructor parameters are implicit, so inside the class any of them can satisfy a call's
 * implicit argument of matching type. Only some of them are named directly in the methods below.
 */
class ModelFileExportController @Inject()(implicit logUtil: LogUtil, piezometerDao: PiezometerDaeau,
                                          qualitometerDao: QualitometerDao, pluviometerDao: PluviometerDao,
                                          hydrologicalStationDao: HydrologicalStationDao,
                                          piezoBookmarkBuilder: PiezoBookmarkBuilder,
                                          qualitoBookmarkBuilder: QualitoBookmarkBuilder,
                                          pluvioBookmarkBuilder: PluvioBookmarkBuilder,
                                          hydroBookmarkBuilder: HydroBookmarkBuilder,
                                          cityDao: CityDao, contactDao: ContactDao, analysisExcelDao: AnalysisExcelDao,
                                          qualitometerPointDao: QualitometerPointDao, sandreCodeDao: SandreCodeDao,
                                          networkDao: NetworkDao, watershedDao: WatershedDao, environment: Environment,
                                          aquifereDao: AquiferDao, piezometerGeoInfoDao: PiezometerGeoInfoDao,
                                          piezoHandiworkDao: PiezoHandiworkDao, watermassDao: WatermassDao,
                                          piezometerMeasureDao: PiezometerMeasureDao, pluvioChronicDao: PluvioChronicDao,
                                          hydrometryMeasureDao: HydrometryMeasureDao,
                                          equipmentDescriptionDao: EquipmentDescriptionDao,
                                          linkedStationDao: LinkedStationDao, stationContributorDao: StationContributorDao,
                                          contributorsDao: ContributorsDao, contributorLinkDao: ContributorLinkDao,
                                          stationAltimetrySystemDao: StationAltimetrySystemDao,
                                          stationLandmarkDao: StationLandmarkDao,
                                          flowDao: InstallationBoreholeDao,
                                          unitDao: UnitDao, parameterDao: ParameterDao, supportDao: SupportDao,
                                          fractionDao: FractionDao, thresholdDao: ThresholdDao,
                                          qualitometerOperationDao: QualitometerOperationDao,
                                          analysisDao: AnalysisDao) extends Producer {
  /**
   * Always returns a JSON string and never a failure for bad input: 400 when the message doesn't
   * validate, 404 when the station or the extension is rejected, otherwise a "file" object. A
   * content build failure still yields a "file" object, with an empty content string.
   */
  def export(message: JsValue): String = {
    message.validate[ModelExportInput].fold(
      error => {
        logUtil.error(s"Error validate message for export with file model : °$error")
        Json.obj("error" -> 400).toString
      },
      modelExportInput => {
       // A new map per call keeps bookmark values from leaking between exports; init() runs only
       // once both the station and the extension have been accepted, before a builder fills it.
       val m = new MapOfBookmarks()
          getStationModelExport(modelExportInput) match {
            case Some(stationModelExport: StationModelExport) =>
              getExtension(modelExportInput) match {
                case Some(extension) =>
                  m.init()
                  // Dispatch uses the type stored on the fetched station; any other type falls
                  // through and leaves the map with no markers added.
                  stationModelExport.stationType match {
                    case StationTypeConstants.STATION_TYPE_PIEZOMETER => piezoBookmarkBuilder.getMarkers(m, stationModelExport)
                    case StationTypeConstants.STATION_TYPE_QUALITOMETER => qualitoBookmarkBuilder.getMarkers(m, stationModelExport)
                    case StationTypeConstants.STATION_TYPE_HYDROMETER => hydroBookmarkBuilder.getMarkers(m, stationModelExport)
                    case StationTypeConstants.STATION_TYPE_PLUVIOMETER => pluvioBookmarkBuilder.getMarkers(m, stationModelExport)
                    case _ => ()
                  }
                  // The Try catches exceptions from the bookmark-to-document build. On failure the
                  // error is logged and the content becomes "", so the caller gets the filename
                  // with an empty payload instead of an error code.
                  val encodedContent = Try(getContentByExtension(modelExportInput, stationModelExport, extension, m) match {
                    case Some(content: Array[Byte]) => new String(Base64.getEncoder.encode(content))
                    case _ => throw new Exception(s"Can't build content by extension for station " +
                      s"with id : ${modelExportInput.stationId} and type : ${modelExportInput.stationType}")
                  }) match {
                    case Success(res: String) => res
                    case Failure(err) =>
                      logUtil.error(s"Error during model file generation : , error : ${err.getMessage}")
                      logUtil.printError(err)
                      ""
                  }

                  // The response echoes the model filename, not the result filename, beside the
                  // base64 content.
                  Json.obj("file" -> Json.obj(
                    "filename" -> modelExportInput.filenameModelExport,
                    "content" -> encodedContent
                  )).toString

                // An unsupported extension is reported with the same 404 code as a missing
                // station, so the two cases can only be told apart in the log.
                case _ =>
                  logUtil.error(s"Extension not matching : ${modelExportInput.filenameModelExport} " +
                    s"unable to export without .xlsm or .docx extensions")
                  Json.obj("error" -> 404).toString
              }
            case _ =>
              logUtil.error(s"No station found for station with id : " +
                s"${modelExportInput.stationId} and type : ${modelExportInput.stationType}")
              Json.obj("error" -> 404).toString
        }
      }
    )
  }

  /**
   * Runs the same pipeline as export but returns the raw document bytes. Every rejection,
   * including an unsupported extension, becomes an exception that reaches the caller.
   */
  def prepareExportFile(params: ExportStationModelFileParams, model: String): Array[Byte] = {
    Try {
      // The params and the model string are turned into the same ModelExportInput that export
      // validates from JSON, so both entry points share the lookups below.
      val modelExportInput = ModelExportInput.toModelExportInput(params, model)
      val m = new MapOfBookmarks()
      getStationModelExport(modelExportInput) match {
        case Some(stationModelExport: StationModelExport) =>
          getExtension(modelExportInput) match {
            case Some(extension) =>
              m.init()
              stationModelExport.stationType match {
                case StationTypeConstants.STATION_TYPE_PIEZOMETER => piezoBookmarkBuilder.getMarkers(m, stationModelExport)
                case StationTypeConstants.STATION_TYPE_QUALITOMETER => qualitoBookmarkBuilder.getMarkers(m, stationModelExport)
                case StationTypeConstants.STATION_TYPE_HYDROMETER => hydroBookmarkBuilder.getMarkers(m, stationModelExport)
                case StationTypeConstants.STATION_TYPE_PLUVIOMETER => pluvioBookmarkBuilder.getMarkers(m, stationModelExport)
                case _ => ()
              }
              getContentByExtension(modelExportInput, stationModelExport, extension, m) match {
                case Some(content: Array[Byte]) => content
                case _ => throw new Exception(s"Can't build content by extension for station " +
                  s"with id : ${modelExportInput.stationId} and type : ${modelExportInput.stationType}")
              }
            // The unsupported-extension case raises the same "No station found" message as the
            // missing-station case below.
            case _ => throw new Exception(s"No station found for station with id : " +
              s"${modelExportInput.stationId} and type : ${modelExportInput.stationType}")
          }
        case _ => throw new Exception(s"No station found for station with id : " +
          s"${modelExportInput.stationId} and type : ${modelExportInput.stationType}")
      }
    } match {
      case Success(r) => r
      // Logged here, then rethrown unchanged so the caller sees the original exception type.
      case Failure(e) =>
        logUtil.printError(e)
        throw e
    }
  }

  /**
   * Picks the builder from the extension: WordBuilder gets only the bookmarks, the file names and
   * the station type, while ExcelBuilder also gets the station id, the extension and the landmark,
   * altimetry, analysis and measure DAOs it reads through implicits. The result is always Some
   * when a branch matches.
   */
  def getContentByExtension(modelExportInput: ModelExportInput, stationModelExport: StationModelExport,
                            extension: String, m: MapOfBookmarks): Option[Array[Byte]] =
    extension match {
      case ExtensionTypeConstants.EXTENSION_TYPE_WORD | ExtensionTypeConstants.EXTENSION_TYPE_WORD_MODEL =>
        logUtil.debug("Start of Word Builder...")
        // The start and end debug messages bracket only the builder's construction, not the
        // buildDocument call that does the work.
        val wordBuilder = new WordBuilder
        logUtil.debug("End of Word Builder...")
        // default output name: model file name without its last extension, plus the export postfix
        val result = wordBuilder.buildDocument(m, modelExportInput.filenameModelExport,
          modelExportInput.resultFileName
            .getOrElse(modelExportInput.filenameModelExport.split("\\.(?=[^\\.]+$)")(0)
              + ExtensionTypeConstants.EXPORTED_POSTFIX),
          stationModelExport.stationType)(environment)
        Some(result)
      case
          ExtensionTypeConstants.EXTENSION_TYPE_EXCEL_XLS | ExtensionTypeConstants.EXTENSION_TYPE_EXCEL_XLSX |
          ExtensionTypeConstants.EXTENSION_TYPE_EXCEL_XLSM =>
        logUtil.debug("Start of Excel Builder...")
        val excelBuilder = new ExcelBuilder
        logUtil.debug("End of Excel Builder...")
        // Default naming works as in the Word branch: for "report.v2.xlsm" the split at the last
        // dot yields "report.v2", then the postfix is appended; a name with no dot is kept whole.
        val result = excelBuilder.buildDocument(stationModelExport.id, stationModelExport.stationType, m,
          modelExportInput.filenameModelExport,
          modelExportInput.resultFileName
            .getOrElse(modelExportInput.filenameModelExport.split("\\.(?=[^\\.]+$)")(0)
              + ExtensionTypeConstants.EXPORTED_POSTFIX),
          extension)(environment, stationAltimetrySystemDao, stationLandmarkDao, analysisExcelDao, pluvioChronicDao,
          hydrometryMeasureDao, piezometerMeasureDao)
        Some(result)

      // export and prepareExportFile only pass extensions accepted by getExtension, which are the
      // same five constants matched above, so this branch is not reached from them.
      case _ => throw new Exception(s"Extension not matching : ${modelExportInput.filenameModelExport} " +
                    s"unable to export without .xlsm or .docx extensions")
  }

  /**
   * Takes the text after the last dot and accepts it only if it equals one of the five Word or
   * Excel constants, with no case folding. Java's split drops trailing empty strings, so "model."
   * yields "model", and a name made only of dots gives an empty array on which last throws.
   */
  def getExtension(input: ModelExportInput): Option[String] = {
    val extension = input.filenameModelExport.split("\\.").last
    extension match {
      case ExtensionTypeConstants.EXTENSION_TYPE_WORD => Some(extension)
      case ExtensionTypeConstants.EXTENSION_TYPE_WORD_MODEL => Some(extension)
      case ExtensionTypeConstants.EXTENSION_TYPE_EXCEL_XLS => Some(extension)
      case ExtensionTypeConstants.EXTENSION_TYPE_EXCEL_XLSX => Some(extension)
      case ExtensionTypeConstants.EXTENSION_TYPE_EXCEL_XLSM => Some(extension)
      case _ => None
    }
  }

  def getStationModelExport(input: ModelExportInput): Option[StationModelExport] = {
    input.stationType match {
      case StationTypeConstants.STATION_TYPE_PIEZOMETER =>
        val result: Option[Piezometer] = piezometerDao.find(input.stationId.toInt)
        if(result.isDefined) Some(StationModelExport.toStationModelExport(result.get)) else None

      case StationTypeConstants.STATION_TYPE_QUALITOMETER =>
        val result: Option[Qualitometer] = qualitometerDao.get(input.stationId.toInt)
        if(result.isDefined) Some(StationModelExport.toStationModelExport(result.get)) else None

      case StationTypeConstants.STATION_TYPE_PLUVIOMETER =>
        val result: Option[Pluviometer] = pluviometerDao.get(input.stationId.toInt)
        if(result.isDefined) Some(StationModelExport.toStationModelExport(result.get)) else None

      case StationTypeConstants.STATION_TYPE_HYDROMETER =>
        val result: Option[HydroStation] = hydrologicalStationDao.get(input.stationId.toDouble)
        if(result.isDefined) Some(StationModelExport.toStationModelExport(result.get)) else None

      case _ => None

    }
  }

  /**
   * Returns 400 when the message doesn't validate, after also printing the error to stdout. Any
   * Exception raised while building is logged and turned into 500, so the lookups below may throw
   * freely.
   */
  def exportResearch(message: JsValue): String = {
    message.validate[ModelResearchExportInput].fold(
      error => {
        logUtil.error(s"Error validate message for export with file model : °$error")
        println(error)
        Json.obj("error" -> 400).toString
      },
      exportData => {
        try {
          logUtil.debug("Model validation")
          val excelBuilder = new ExcelBuilder

          // The threshold table is built only when a threshold code was given; otherwise an empty
          // Seq is passed and the builder gets no threshold rows.
          val threshold = if (exportData.researchCriterias.threshold.isDefined) getThresholdDetails(exportData.researchCriterias.threshold.get) else Seq()
          val selection = exportData.researchCriterias.selectionResults.getOrElse(Seq())
          val selectedParamsDetails = if (selection.nonEmpty) getParameterFromSelection(selection) else Seq()
          // The same light station list feeds both the information sheet and the analysis search,
          // so both cover the same stations.
          val qualitometers = qualitometerDao.getAllLight(exportData.researchCriterias.stations)
          val stationsInfos = getQualitometersInfos(qualitometers)

          logUtil.debug("Quality researching")
          val searchResult = analysisDao.searchAnalysis(exportData.researchCriterias, qualitometers)
          logUtil.debug("Formatting research results")
          val formatResult = searchResult.map(_.toExportData(unitDao, parameterDao, supportDao, fractionDao))
          // Headers come from the first search result; if the search returns nothing, head throws,
          // and the catch turns that into error 500.
          val headers = searchResult.head.getExportHeaders
          // The header row is prepended, so row 0 holds the column titles and each following row
          // holds one formatted analysis.
          val dataWithHeader = headers +: formatResult

          logUtil.debug("Building excel document")

          val result = excelBuilder.buildResearchDocument(exportData, dataWithHeader, stationsInfos,
            selectedParamsDetails, threshold)(environment)

          logUtil.debug("Encoding base64")
          val encodedContent = new String(Base64.getEncoder.encode(result))

          logUtil.debug("Sending base64 to API")
          // Unlike export, the filename returned here is the requested result filename.
          Json.obj("file" -> Json.obj(
            "filename" -> exportData.resultFileName,
            "content" -> encodedContent
          )).toString
        } catch {
          case e: Exception =>
            logUtil.printError(e)
            Json.obj("error" -> 500).toString
        }
      }
    )
  }

  /**
   * Builds a table whose first row holds eight column titles, followed by one eight-cell row per
   * station in the same order. A station whose links can't be loaded throws, which aborts the
   * whole table.
   */
  def getQualitometersInfos(qualitometers: Seq[QualitometerLight]): Seq[Seq[ExportedData]] = {
    val headers = Seq(
      ExportedData(Some("Code station")),
      ExportedData(Some("Nom station")),
      ExportedData(Some("Code commune")),
      ExportedData(Some("Commune")),
      ExportedData(Some("Riviere")),
      ExportedData(Some("Bassin versant")),
      ExportedData(Some("Code masse eau")),
      ExportedData(Some("TypeFR"))
    )
    val stationsInfos = qualitometers.map(station => {
      val qualitoWL = qualitometerDao.getWithLinks(station.id.toInt)
      if (qualitoWL.isDefined) {
        // The city name is "" when the station has no town code, the city isn't found, or the city
        // has no name.
        val cityName = station.townCode match {
          case Some(code) => cityDao.get(code) match {
            case Some(city) => city.name.getOrElse("")
            case _ => ""
          }
          case _ => ""
        }

        // Only the first linked water mass is reported; with none, the cell holds None.
        val linkedWaterMass = qualitoWL.get.link_watermasses.getOrElse(Seq()).headOption
        val linkedWatermassCode = linkedWaterMass match {
          case Some(w) => Some(w.watermassCode)
          case _ => None
        }

        // None when the station has no watershed id, but "" when an id is set and no name is
        // found, so the two cases can differ in the sheet.
        val watershed = qualitoWL.get.watershed.map(w => watershedDao.get(w).flatMap(_.name).getOrElse(""))

        // The FR type label depends on the station type: type 1 looks the code up in the river
        // list, any other non-zero type in the plan list, and a missing or zero type gives None.
        // For example, qualitometerType 1 with frType 3 reads code 3 from the river list.
        val frType = qualitoWL.get.frType match {
          case Some(f) =>
            val qualitoType = qualitoWL.get.qualitometerType match {
              case Some(code) => code.toInt
              case _ => 0
            }
            if (qualitoType == 1)
              sandreCodeDao.findByCode("QUALITOMETRES.TYPE_FR.RIVIERE", f.toInt).map(_.name)
            else if (qualitoType != 0)
              sandreCodeDao.findByCode("QUALITOMETRES.TYPE_FR.PLAN", f.toInt).map(_.name)
            else
              None
          case _ => None
        }

        Seq(
          ExportedData(Some(station.code)),
          ExportedData(station.name),
          ExportedData(station.townCode),
          ExportedData(Some(cityName)),
          ExportedData(qualitoWL.get.river),
          ExportedData(watershed),
          ExportedData(linkedWatermassCode),
          ExportedData(frType)
        )
      }
      else {
        throw new Exception(s"Can't get station infos for station with id : ${station.id}")
      }
    })
    headers +: stationsInfos
  }

  /**
   * Returns a header row followed by one row per selected parameter code, in selection order. An
   * unknown code keeps its code cell and gets a None label.
   */
  def getParameterFromSelection(selectedParams: Seq[String]): Seq[Seq[ExportedData]] = {
    val headers = Seq(
      ExportedData(Some("Code paramètre")),
      ExportedData(Some("Libelle"))
    )

    val data = selectedParams.map(param => {
      val paramLabel = parameterDao.get(param) match {
        case Some(p) => Some(p.name)
        case _ => None
      }
      Seq(
        ExportedData(Some(param)),
        ExportedData(paramLabel)
      )
    })

    headers +: data
  }

  /**
   * An unknown threshold code yields an empty Seq with no header row. Otherwise the result is a
   * header row plus one row per parameter threshold, with the threshold's name repeated on every
   * row.
   */
  def getThresholdDetails(thresholdCode: Int): Seq[Seq[ExportedData]] = {
    val threshold = thresholdDao.get(thresholdCode)

    if (threshold.isDefined) {
      val headers = Seq(
        ExportedData(Some("Libelle seuil")),
        ExportedData(Some("Code parametre")),
        ExportedData(Some("Parametre")),
        ExportedData(Some("Valeur1")),
        ExportedData(Some("Valeur2")),
        ExportedData(Some("Valeur3")),
        ExportedData(Some("Valeur4")),
        ExportedData(Some("Code unite")),
        ExportedData(Some("Unite"))
      )

      val data = thresholdDao.findParameterThresholds(thresholdCode).map(p => {
        // A missing unit code is looked up as ""; if no unit or symbol is found, the unit column
        // holds "".
        val unitName = unitDao.getUnit(p.unit.getOrElse("")) match {
          case Some(unit) => unit.symbol.getOrElse("")
          case _ => ""
        }
        // A missing parameter code is looked up as "", and an unknown parameter gives an empty
        // name.
        val paramName = parameterDao.get(p.parameterCode.getOrElse("")) match {
          case Some(param) => param.name
          case _ => ""
        }

        Seq(
          ExportedData(Some(threshold.get.name)),
          ExportedData(p.parameterCode),
          ExportedData(Some(paramName)),
          ExportedData(Some(p.threshold1.getOrElse("").toString)),
          ExportedData(Some(p.threshold2.getOrElse("").toString)),
          ExportedData(Some(p.threshold3.getOrElse("").toString)),
          ExportedData(Some(p.threshold4.getOrElse("").toString)),
          ExportedData(p.unit),
          ExportedData(Some(unitName))
        )

      })
      headers +: data
    } else {
      Seq()
    }
  }

}
