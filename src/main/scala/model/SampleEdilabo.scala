/*
 * Turns database rows of a sampling table into SampleEdilabo records and writes those records as
 * JSON. The parser reads 19 named columns and builds each record positionally, truncating the
 * start date and moving the start hour, as described on the parser and its case. The Writes then
 * emits all 21 fields. The two contributor fields are None from the parser, so their JSON keys
 * appear only when a copy sets them.
 */
package model

import anorm.{~, RowParser, SqlParser}
import anorm.SqlParser.get
import fr.aquasys.daeau.contributor.domain.ContributorEDILABO
import org.joda.time.DateTime
import play.api.libs.functional.syntax._
import play.api.libs.json._
import play.api.libs.json.JodaWrites._

/**
 * The parser normalises startDate and startHour once, so parser output and its copies hold the
 * normalised values.
 */
case class SampleEdilabo(id: Double,
                         qualitometer: Double,
                         startDate: DateTime,
                         startHour: DateTime,
                         comment : Option[String] = None,
                         producer : Option[Double] = None,
                         producerRef : Option[String] = None,
                         support : Option[String] = None,
                         operation: Double,
                         piezometerLevel : Option[String] = None,
                         representativeness : Option[Int] = None,
                         operator : Option[String] = None,
                         startDepth : Option[Int] = None,
                         endDepth : Option[Int] = None,
                         codemethodefractionprincipal : Option[String] = None,
                         zoneverticale : Option[String] = None,
                         accreditation : Option[String] = Some("1"),
                         codeLaboPrincipal : Option[Double] = None,
                         codeProducteurPrincipal : Option[Double] = None,
                         LaboPrincipal : Option[ContributorEDILABO] = None,
                         ProducteurPrincipal : Option[ContributorEDILABO] = None
                        )

/**
 * The companion object holds both the row parser and the implicit Writes. Because the Writes sits
 * in the companion, Scala's implicit scope finds it for SampleEdilabo without an import, for
 * example in Json.toJson.
 */
object SampleEdilabo {

  /**
   * Five columns are read without Option: numprelevement, codequalitometre, datedebut, heuredebut
   * and codeoperation. A SQL null in any of them makes Anorm fail the row instead of yielding a
   * record. The other columns give None on null.
   */
  val parser: RowParser[SampleEdilabo] = {
    // Columns are looked up by name, so the order of columns in the SELECT does not matter. What
    // does matter is that this ~ chain and the pattern in the map case list the values in the same
    // order, because the case binds them by position.
    SqlParser.double("numprelevement") ~
      SqlParser.double("codequalitometre") ~
        get[DateTime]("datedebut") ~
        get[DateTime]("heuredebut") ~
        get[Option[String]]("commentaire") ~
        get[Option[Double]]("codeproducteurprincipal") ~
        get[Option[String]]("referenceproducteurprincipal") ~
        get[Option[String]]("codesupportprincipal") ~
        get[Double]("codeoperation") ~
        get[Option[String]]("niveaupiezoavantprelevement") ~
        get[Option[Int]]("representativite")~
        // Both representativite and the two depth columns are read as Option[Int], so a null depth
        // leaves startDepth or endDepth as None rather than zero.
        get[Option[String]]("operateur") ~
        get[Option[Int]]("profdebut") ~
        get[Option[Int]]("proffin") ~
        get[Option[String]]("codemethodefractionprincipal") ~
        get[Option[String]]("zoneverticale") ~
        get[Option[String]]("accreditation") ~
        get[Option[Double]]("codelaboprincipal") ~
        get[Option[Double]]("codeProducteurPrincipal") map {
      // The 19 bound names go into the first 19 constructor parameters in order, and the last two
      // parameters take their defaults. Inserting a column into the chain without inserting a name
      // at the same spot here would shift every later value into the wrong field. When the types
      // differ, that shift stops compilation; when two neighbours share a type, such as the String
      // pair operator and codemethodefractionprincipal, the mistake compiles silently.
      case id ~ qualitometer ~ startDate ~ startHour ~ comment ~ producer ~ producerRef ~ support ~ operation ~
        piezometerLevel ~ representativeness ~ operator ~ startDepth ~ endDepth ~ codemethodefractionprincipal ~
        zoneverticale ~ accreditation ~ codeLaboPrincipal ~ codeProducteurPrincipal =>
        // The default accreditation of Some("1") never applies here: a null column gives None.
        // LaboPrincipal and ProducteurPrincipal are always None from this parser.
        // startDate keeps only its day; startHour is moved onto 1899-12-30 and shifted back by 50 min 39 s.
        // Example: 14:00:00 on any day becomes 1899-12-30 13:09:21. A time before 00:50:39 rolls back
        // onto 1899-12-29.
        SampleEdilabo(id, qualitometer, startDate.withHourOfDay(0).withMinuteOfHour(0).withSecondOfMinute(0).withMillisOfSecond(0),
          startHour.withYear(1899).withMonthOfYear(12).withDayOfMonth(30).minusSeconds(39).minusMinutes(50),
          comment, producer, producerRef, support, operation,
          piezometerLevel, representativeness, operator, startDepth, endDepth, codemethodefractionprincipal,
          zoneverticale, accreditation, codeLaboPrincipal, codeProducteurPrincipal)
    }
  }

  /**
   * The entries must follow the field order of SampleEdilabo.unapply, all 21 fields. writeNullable
   * leaves a key out when its value is None. The dates are written after the parser's
   * normalisation.
   */
  implicit val sampleEdilaboWrites: Writes[SampleEdilabo] = (
    (JsPath \ "id").write[Double] and
      (JsPath \ "qualitometer").write[Double] and
      (JsPath \ "startDate").write[DateTime] and
      (JsPath \ "startHour").write[DateTime] and
      (JsPath \ "comment").writeNullable[String] and
      (JsPath \ "producer").writeNullable[Double] and
      (JsPath \ "producerRef").writeNullable[String] and
      (JsPath \ "support").writeNullable[String] and
      (JsPath \ "operation").write[Double] and
      (JsPath \ "piezometerLevel").writeNullable[String] and
      (JsPath \ "representativeness").writeNullable[Int] and
      (JsPath \ "operator").writeNullable[String] and
      (JsPath \ "startDepth").writeNullable[Int] and
      (JsPath \ "endDepth").writeNullable[Int] and
      (JsPath \ "codemethodefractionprincipal").writeNullable[String] and
        (JsPath \ "zoneverticale").writeNullable[String] and
        (JsPath \ "accreditation").writeNullable[String] and
        (JsPath \ "codeLaboPrincipal").writeNullable[Double] and
        (JsPath \ "codeProducteurPrincipal").writeNullable[Double] and
        (JsPath \ "LaboPrincipal").writeNullable[ContributorEDILABO] and
        (JsPath \ "ProducteurPrincipal").writeNullable[ContributorEDILABO]
    )(unlift(SampleEdilabo.unapply))
}
