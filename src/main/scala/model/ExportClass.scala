package model

import play.api.libs.functional.syntax._
import play.api.libs.json.{JsPath, JsValue, Reads}

/**
 * One file of a zip export: data is its rows, each row a JSON array of cells.
 */
case class ExportClass(data: Option[Seq[JsValue]], exportType: Option[String], filename: Option[String])

object ExportClass {
  implicit val defaultReads: Reads[ExportClass] = (
    (JsPath \ "data").readNullable[Seq[JsValue]] and
    (JsPath \ "exportType").readNullable[String] and
    (JsPath \ "filename").readNullable[String]
  )(ExportClass.apply _)
}

object ExportZipClass {
  /** The files to export and the name of the zip. */
  val defaultReads: Reads[(Seq[ExportClass], String)] =
    ((JsPath \ "exportData").read[Seq[ExportClass]] and (JsPath \ "name").read[String]).tupled
}
