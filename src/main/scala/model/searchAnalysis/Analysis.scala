/*
 * Turns rows of an analysis query into Analysis values with an Anorm row parser, and turns those
 * values into JSON with a Play Writes; the two conversions are separate and depend only on the
 * case class field order.
 */
package model.searchAnalysis

import anorm._
import org.joda.time.DateTime
import play.api.libs.json._
import play.api.libs.json.JodaWrites._
import anorm.SqlParser._
import play.api.libs.functional.syntax._

/**
 * Only id and sample are non-optional; codeMethod defaults to None, so callers may leave it out.
 */
case class Analysis(id: Double,
                    sample: Double,
                    dateStart: Option[DateTime],
                    measure: Option[Double],
                    laboratory: Option[String],
                    parameter: Option[String],
                    unit: Option[String],
                    qualification: Option[String],
                    remarkCode: Option[String],
                    quantificationLimit: Option[Double],
                    fractionCode: Option[String],
                    laboratoryId: Option[Double],
                    producerId: Option[Double],
                    codeMethod: Option[String] = None)

object Analysis {

  /**
   * Entries pair with Analysis.unapply by position, so their order and types must follow the case
   * class fields; writeNullable leaves a key out when its value is None, and DateTime uses the
   * imported JodaWrites.
   */
  implicit val operationWrites: Writes[Analysis] = (
    (JsPath \ "id").write[Double] and
    (JsPath \ "sample").write[Double] and
    (JsPath \ "dateStart").writeNullable[DateTime] and
    (JsPath \ "measure").writeNullable[Double] and
    (JsPath \ "laboratory").writeNullable[String] and
    (JsPath \ "parameter").writeNullable[String] and
    (JsPath \ "unit").writeNullable[String] and
    (JsPath \ "qualification").writeNullable[String] and
    (JsPath \ "remarkCode").writeNullable[String] and
    (JsPath \ "quantificationLimit").writeNullable[Double] and
    (JsPath \ "fractionCode").writeNullable[String] and
    (JsPath \ "laboratoryId").writeNullable[Double] and
    (JsPath \ "producerId").writeNullable[Double] and
    (JsPath \ "codeMethod").writeNullable[String]
    )(unlift(Analysis.unapply))

  /**
   * A NULL in numanalyse or numprelevement makes the row fail to parse, because they are read as
   * plain Double, while every Option column turns NULL into None.
   */
  val parser: RowParser[Analysis] = {
    get[Double]("numanalyse") ~
      get[Double]("numprelevement") ~
      get[Option[DateTime]]("dateanalyse") ~
      get[Option[Double]]("resultat") ~
      get[Option[String]]("numlabo") ~
      get[Option[String]]("codeparametre") ~
      get[Option[String]]("codeunite") ~
      get[Option[String]]("codequalification") ~
      get[Option[String]]("coderemarque") ~
      get[Option[Double]]("limitequantification") ~
      get[Option[String]]("codefraction") ~
      get[Option[Double]]("codelabo") ~
      get[Option[Double]]("codeproducteur") ~
      get[Option[String]]("codemethode") map {
      // Binding is positional, so a new column means extending the chain, this pattern and the
      // constructor in the same order; swapping two entries of the same type would still compile
      // but fill the wrong fields.
      case id ~ sample ~ dateStart ~ measure ~ laboratory ~ parameter ~ unit ~ qualification ~remarkCode ~ quantificationLimit ~ fractionCode ~ laboratoryId ~ producerId ~ codeMethod =>
        Analysis(id, sample, dateStart, measure, laboratory, parameter, unit, qualification, remarkCode, quantificationLimit, fractionCode, laboratoryId, producerId, codeMethod)
    }
  }
}
