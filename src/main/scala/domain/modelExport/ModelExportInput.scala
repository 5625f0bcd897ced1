package domain.modelExport

import ai.x.play.json.Jsonx
import controllers.exportTmp.stationModelFile.ExportStationModelFileParams

case class ModelExportInput(stationId: Double, stationType: String, filenameModelExport: String,
                            resultFileName: Option[String])

object ModelExportInput {
  implicit val ModelExportInputFormat = Jsonx.formatCaseClass[ModelExportInput]

  /**
   * The export of one station of a zip job: its model file, and the job's file name as result name.
   */
  def toModelExportInput(params: ExportStationModelFileParams, model: String): ModelExportInput =
    ModelExportInput(params.station.id, params.station.stationType, model, params.filename)
}
