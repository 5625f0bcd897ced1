package controllers.exportTmp.stationMeasures

import controllers.exportTmp.stationModelFile.ExportStationModelFileParams
import org.joda.time.DateTime
import play.api.libs.functional.syntax._
import play.api.libs.json.JodaReads._
import play.api.libs.json.{JsPath, Json, Reads}

case class MeasureDataType(id: Int, name: String)

object ExportStationMeasuresParams {
  implicit val dataTypeReads: Reads[MeasureDataType] = Json.reads[MeasureDataType]

  /** The stations to export (as for model files), the optional start and end dates, and the measure types. */
  val defaultReads: Reads[(Seq[ExportStationModelFileParams], Option[DateTime], Option[DateTime], Seq[MeasureDataType])] =
    ((JsPath \ "exportData").read[Seq[ExportStationModelFileParams]] and (JsPath \ "startDate").readNullable[DateTime] and
      (JsPath \ "endDate").readNullable[DateTime] and (JsPath \ "dataTypes").read[Seq[MeasureDataType]]).tupled
}
