/*
 * Holds one counting-equipment index reading for an edition, built from a materiel chronicle and
 * read or written as JSON through Play.
 */
package domain.edition.agri.declaration.samplingPoint.countingEquipment

import ai.x.play.json.Jsonx
import fr.aquasys.daeau.materiel.domain.model.MaterielChronicle
import play.api.libs.json.Format
import util.StringUtil._

case class EditionCountIndex(
  indexDate: Option[String],
  indexCountDb: Option[Double],
  indexCount: Option[String]) {

  def this(chronicle: MaterielChronicle) =
    // A missing measure date stays None, and the chronicle value is kept both as a raw number and
    // as its getThousandFormat text.
    this(chronicle.measureDate.map(date => date.toString("dd/MM/YYYY")), chronicle.value, getThousandFormat(chronicle.value))
}

object EditionCountIndex { implicit val format: Format[EditionCountIndex] = Jsonx.formatCaseClass[EditionCountIndex] }
