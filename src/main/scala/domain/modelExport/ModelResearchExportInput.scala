/*
 * Bundles the analysis search criteria, model file name and optional result file name, with a
 * derived JSON format.
 */
package domain.modelExport

import ai.x.play.json.Jsonx
import fr.aquasys.daeau.quality.domain.input.SearchAnalysisInput

case class ModelResearchExportInput(researchCriterias: SearchAnalysisInput, filenameModelExport: String,
                                    resultFileName: Option[String])
object ModelResearchExportInput {
  /**
   * Jsonx derives a two-way format, so this implicit also reads JSON despite its name.
   */
  implicit val ModelResearchExportInputWrites = Jsonx.formatCaseClass[ModelResearchExportInput]
}
