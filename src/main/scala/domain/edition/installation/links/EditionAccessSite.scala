/*
 * Builds a flat, text-only view of an installation's access site, ready for an edition. The
 * secondary constructor is the path from the domain model: it turns yes/no flags into "OUI"/"NON",
 * and equipment codes into Sandre labels through the implicit SandreCodeDao. It also resolves key
 * possessors to contributor names through ContributorsDao. The companion supplies a JSON format
 * for the result.
 */
package domain.edition.installation.links

import ai.x.play.json.Jsonx
import domain.edition.installation.util.EditionInstallationUtil
import fr.aquasys.daeau.installation.links.accessSite.AccessSite
import fr.aquasys.daeau.installation.links.keyPossessor.KeyPossessor
import fr.aquasys.daeau.referentials.contributor.itf.ContributorsDao
import fr.aquasys.daeau.referentials.sandreCode.dao.SandreCodeDao
import play.api.libs.json.Format

/**
 * Every field is an optional string, so both labels and raw values are carried as text.
 */
case class EditionAccessSite(idStation: Option[Long],
                             hasFencing: Option[String],
                             fencingType: Option[String],
                             fencingHeight: Option[String],
                             fencingStatus: Option[String],
                             hasGate: Option[String],
                             gateType: Option[String],
                             gateStatus: Option[String],
                             hasRestrictionSigns: Option[String],
                             restrictionSignsStatus: Option[String],
                             hasKeyBox: Option[String],
                             keyBoxType: Option[String],
                             keyBoxStatus: Option[String],
                             keyBoxOwner: Option[String],
                             brandingGate: Option[String],
                             modelGate: Option[String]) {

  /**
   * Needs both DAOs in implicit scope. A missing fence, gate, panel or key box still gets a "NON"
   * flag, not None.
   */
  def this(access: AccessSite, link_keyPossessors: Option[Seq[KeyPossessor]])
          (implicit sandreCodeDao: SandreCodeDao, contributorsDao: ContributorsDao) {
    this(Option(access.idStation),
      access.fence match {
        // Only Some(true) gives "OUI". Both Some(false) and None give "NON".
        case Some(true) => Some("OUI")
        case _ => Some("NON")
      },
      EditionInstallationUtil.getSandreLabel("INSTALLATIONS.TYPECLOTURE", access.fenceType),
      access.fenceHeight.map(_.toString()),
      EditionInstallationUtil.getSandreLabel("INSTALLATIONS.ETATEQUIPEMENT", access.fenceState),
      access.portal match {
        case Some(true) => Some("OUI")
        case _ => Some("NON")
      },
      EditionInstallationUtil.getSandreLabel("INSTALLATIONS.TYPEPORTAIL", access.portalType),
      EditionInstallationUtil.getSandreLabel("INSTALLATIONS.ETATEQUIPEMENT", access.portalState),
      access.panelAccessRestriction match {
        case Some(true) => Some("OUI")
        case _ => Some("NON")
      },
      EditionInstallationUtil.getSandreLabel("INSTALLATIONS.ETATEQUIPEMENT", access.panelState),
      access.keyBox match {
        case Some(true) => Some("OUI")
        case _ => Some("NON")
      },
      EditionInstallationUtil.getSandreLabel("INSTALLATIONS.TYPECLES", access.typekeys),
      EditionInstallationUtil.getSandreLabel("INSTALLATIONS.ETATEQUIPEMENT", access.keyBoxState),
      Some(link_keyPossessors.getOrElse(Seq()).flatMap(link =>
        contributorsDao.getWithId(link.contributor.map(_.toInt).getOrElse(-1)).flatMap(_.name)).mkString(", ")),
      access.closingBrand,
      access.closingModel
    )
  }
}

object EditionAccessSite {
  /**
   * Serializes the case class field by field.
   */
  implicit val format: Format[EditionAccessSite] = Jsonx.formatCaseClass[EditionAccessSite]
}
