/*
 * Decodes JSON requests for exporting station model files, either one entry per station with an
 * optional export type and filename, or a batch that pairs a list of such entries with a model
 * string.
 */
package controllers.exportTmp.stationModelFile

import fr.aquasys.daeau.station.model.StationLight
import play.api.libs.functional.syntax._
import play.api.libs.json.{JsPath, Reads}

case class ExportStationModelFileParams(station: StationLight, exportType: Option[String], filename: Option[String])

object ExportStationModelFileParams {
  implicit val reads: Reads[ExportStationModelFileParams] = (
    (JsPath \ "station").read[StationLight] and
    (JsPath \ "exportType").readNullable[String] and
    (JsPath \ "filename").readNullable[String]
  )(ExportStationModelFileParams.apply _)

  /**
   * This reader is not implicit, so callers must pass it by name; it fails if either "exportData"
   * or "model" is absent, while each entry in the list still uses the implicit reader above.
   */
  val defaultReads: Reads[(Seq[ExportStationModelFileParams], String)] =
    ((JsPath \ "exportData").read[Seq[ExportStationModelFileParams]] and
    (JsPath \ "model").read[String]).tupled
}
