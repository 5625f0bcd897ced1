/*
 * Copies a StaffSafety into an edition record and gives it a Jsonx format, replacing the raw state
 * with what EditionInstallationUtil.getSandreLabel returns.
 */
package domain.edition.installation.links

import ai.x.play.json.Jsonx
import domain.edition.installation.util.EditionInstallationUtil
import fr.aquasys.daeau.installation.links.staffSafety.StaffSafety
import fr.aquasys.daeau.referentials.sandreCode.dao.SandreCodeDao
import play.api.libs.json.Format

case class EditionStaffSafety(idStation: Option[Long], safetyType: Option[Long], state: Option[String], comment: Option[String]) {
  /**
   * The state is looked up in the INSTALLATIONS.ETATEQUIPEMENT code list through the implicit
   * SandreCodeDao, while safetyType is kept as its raw code.
   */
  def this(safety: StaffSafety)(implicit sandreCodeDao: SandreCodeDao) = this(Some(safety.idStation), safety.safetyType,
    EditionInstallationUtil.getSandreLabel("INSTALLATIONS.ETATEQUIPEMENT", safety.state), safety.comment)
}

object EditionStaffSafety {
  implicit val format: Format[EditionStaffSafety] = Jsonx.formatCaseClass[EditionStaffSafety]
}
