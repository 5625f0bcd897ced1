/*
 * Holds a station's access casing for an installation edition. Its state code becomes a label from
 * the INSTALLATIONS.ETATEQUIPEMENT list through EditionInstallationUtil, while the access type
 * stays the raw code. JSON goes through Jsonx.
 */
package domain.edition.installation.links

import ai.x.play.json.Jsonx
import domain.edition.installation.util.EditionInstallationUtil
import fr.aquasys.daeau.installation.links.accessCasing.AccessCasing
import fr.aquasys.daeau.referentials.sandreCode.dao.SandreCodeDao
import play.api.libs.json.Format

case class EditionAccessCasing(idStation: Option[Long], accessType: Option[Long], state: Option[String], comment: Option[String]) {
  def this(casing: AccessCasing)(implicit sandreCodeDao: SandreCodeDao) = this(Some(casing.idStation), casing.accessType,
    EditionInstallationUtil.getSandreLabel("INSTALLATIONS.ETATEQUIPEMENT", casing.state), casing.comment)
}

object EditionAccessCasing {
  implicit val format: Format[EditionAccessCasing] = Jsonx.formatCaseClass[EditionAccessCasing]
}
