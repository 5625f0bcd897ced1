/*
 * Carries one volume entry's dates and requested volume for an edition, keeping the volume both as
 * display text and as a number, with a JSON format for it.
 */
package domain.edition.agri.declaration.samplingPoint.equipment

import ai.x.play.json.Jsonx
import fr.aquasys.daeau.materiel.domain.model.MaterielChronicle
import util.StringUtil

case class EditionCountVolume (volumeStartDate: Option[String],
                              volumeEndDate: Option[String],
                              requestedVolume: Option[String],
                               requestedVolumeDb: Option[Double]) {
  /**
   * Builds the entry from a chronicle: absent dates stay None, and the value is stored twice,
   * thousand-formatted and raw.
   */
  def this(chronicle : MaterielChronicle) =
    this(
      chronicle.measureDate.map(date => date.toString("dd/MM/YYYY")),
      chronicle.endDate.map(date => date.toString("dd/MM/YYYY")),
      StringUtil.getThousandFormat(chronicle.value),
      chronicle.value
    )
}

object EditionCountVolume {
  /**
   * Reads and writes all four fields.
   */
  implicit val format = Jsonx.formatCaseClass[EditionCountVolume]
}
