/*
 * Turns a SQL result row into optional flow and pump fields and gives Play JSON formats for them;
 * the parser maps columns to the case class, and idRead pulls an integer id from JSON.
 */
package domain

import play.api.libs.json._
import anorm._
import anorm.SqlParser._
import ai.x.play.json.Jsonx

case class FlowExportDataOutput(hourFlow: Option[Float] = None,
                                yearFlow: Option[Float] = None,
                                cementationTubing: Option[String] = None,
                                pumpType: Option[String] = None
                               )

object FlowExportDataOutput {
  implicit val FlowFormat = Jsonx.formatCaseClass[FlowExportDataOutput]

  val parser: RowParser[FlowExportDataOutput] = {
    // Each column is read as Option, so a SQL NULL yields None instead of a parse error.
    get[Option[Float]]("debitheure") ~
      get[Option[Float]]("debitannee") ~
      get[Option[String]]("cimentationtubage") ~
      get[Option[String]]("typepompe") map {
      case hourFlow ~ yearFlow ~ cementationTubing ~ pumpType =>
        FlowExportDataOutput(hourFlow = hourFlow,
          yearFlow = yearFlow,
          cementationTubing = cementationTubing,
          pumpType = pumpType
        )
    }
  }

  /**
   * Gives a JsError when "id" is absent or not an integer.
   */
  val idRead: Reads[Int] = (JsPath \ "id").read[Int]

}
