/*
 * Flattens an installation and its linked records into one JSON-serialisable row of thirty
 * optional fields, ready to fill an installation edition. The first auxiliary constructor builds
 * the row for a given visit, taking its campaign, date, technicians, comments and actions from
 * that visit. The second builds it for a campaign alone and leaves the visit fields empty. In
 * both, the installation's access sites, casings, electrical/communication links and staff
 * safeties are wrapped in their Edition* row types, and display names are passed in already
 * resolved. The companion object supplies the Play JSON format for the whole row.
 */
package domain.edition.installation

import domain.edition.installation.links._
import fr.aquasys.daeau.campaign.domain.VisitWithLinks
import fr.aquasys.daeau.installation.domain.InstallationWithLinks
import fr.aquasys.daeau.installation.itf.InstallationDao
import fr.aquasys.daeau.referentials.contributor.itf.ContributorsDao
import fr.aquasys.daeau.referentials.sandreCode.dao.SandreCodeDao
import play.api.libs.json._
import ai.x.play.json.Jsonx

/*
 * This class retrieves all information relating to the installations
 */

case class EditionInstallation (
    installationCode                   : Option[Int]                        = None,
    installationName                   : Option[String]                     = None,
    installationTypeCode               : Option[Int]                        = None,
    installationTypeName               : Option[String]                     = None,
    installationNumber                 : Option[String]                     = None,
    campaignCode                       : Option[Long]                       = None,
    campaignName                       : Option[String]                     = None,
    visitCode                          : Option[Long]                       = None,
    visitDate                          : Option[String]                     = None,
    campaignTypeCode                   : Option[Long]                       = None,
    campaignTypeName                   : Option[String]                     = None,
    operatorCode                       : Option[Long]                       = None,
    operatorName                       : Option[String]                     = None,
    technicians                        : Option[String]                     = None,
    otherTechnicians                   : Option[String]                     = None,
    participants                       : Option[String]                     = None,
    ctName                             : Option[String]                     = None,
    entityName                         : Option[String]                     = None,
    cityName                           : Option[String]                     = None,
    inseeCode                          : Option[String]                     = None,
    localisation                       : Option[String]                     = None,
    cadastre                           : Option[String]                     = None,
    startDate                          : Option[String]                     = None,
    property                           : Option[String]                     = None,
    visitComment                       : Option[String]                     = None,
    link_actions                       : Option[Seq[EditionInstallationActions]]   = None,
    link_access_site                   : Option[Seq[EditionAccessSite]]            = None,
    link_access_point                  : Option[Seq[EditionAccessCasing]]          = None,
    link_elec_and_com                  : Option[Seq[EditionElecComs]]              = None,
    link_security                      : Option[Seq[EditionStaffSafety]]           = None
) {

  /**
   * Visit-based constructor: the campaign code and visit code are wrapped in Some, so a row built
   * here always carries both. The visit date is formatted with the Joda-style pattern "dd/MM/YYYY"
   * and the creation date with "dd/MM/YYY". property is always None. When link_elecComs is None,
   * the electrical/communication list holds one default EditionElecComs rather than being empty,
   * while Some(empty) gives an empty list. Missing access sites, casings or safeties become
   * Some(empty list). Visit actions stay None when the visit has none.
   */
  def this(installation: InstallationWithLinks, installationTypeName: Option[String], visit: VisitWithLinks,
           campaignName: Option[String], campaignTypeName: Option[String], installationOperatorName: Option[String],
           installationTechnicalCenterName: Option[String], installationEntityName: Option[String], installationCityName: Option[String])(
           implicit sandreCodeDao: SandreCodeDao, installationDao: InstallationDao, contributorsDao: ContributorsDao) = this(
    installation.id,
    installation.name,
    installation.installationType,
    installationTypeName,
    installation.code,
    Some(visit.idCampaign),
    campaignName,
    Some(visit.idVisit),
    visit.visitDate.map(_.toString("dd/MM/YYYY")),
    visit.campaignType,
    campaignTypeName,
    installation.managementCode,
    installationOperatorName,
    visit.technicianLogin,
    visit.otherTechnicians,
    visit.participants,
    installationTechnicalCenterName,
    installationEntityName,
    installationCityName,
    installation.townCode,
    installation.location,
    installation.link_geo match {
      // Only the first geo entry is used, although every entry is mapped before head is taken. Its
      // section and parcel are joined by "-", with a missing part becoming an empty string:
      // section "AB" with no parcel gives "AB-".
      case Some(e) if e.length > 0 => e.map(geo => Some(geo.section.getOrElse("")+"-"+geo.parcel.getOrElse(""))).head
      // Covers both a missing and an empty geo list, which gives Some("") rather than None.
      case _ => Some("")
    },
    installation.creationDate.map(_.toString("dd/MM/YYY")),
    None,
    visit.comments,
    visit.link_actions.map(_.map(la => new EditionInstallationActions(la, installation.installationType))),
    Some(installation.link_accessSites.getOrElse(Seq()).map(las => new EditionAccessSite(las, installation.link_keyPossessors))),
    Some(installation.link_accessCasings.getOrElse(Seq()).map(lac => new EditionAccessCasing(lac))),
    Some(installation.link_elecComs.map(_.map(le => new EditionElecComs(le))).getOrElse(Seq(new EditionElecComs()))),
    Some(installation.link_staffSafeties.getOrElse(Seq()).map(ls => new EditionStaffSafety(ls)))
  )

  /**
   * Campaign-only constructor: the visit code, visit date, campaign type code, technicians, other
   * technicians, participants and actions are all None, and visitComment is Some(""). Unlike the
   * visit variant, a missing link_elecComs gives an empty list here, not one default row.
   */
  def this(installation: InstallationWithLinks, installationTypeName: Option[String], campaignCode: Long,
           campaignName: Option[String],
           campaignTypeName: Option[String], installationOperatorName: Option[String],
           installationTechnicalCenterName: Option[String], installationEntityName: Option[String], installationCityName: Option[String])(
           implicit sandreCodeDao: SandreCodeDao, installationDao: InstallationDao, contributorsDao: ContributorsDao) = this(
    installation.id,
    installation.name,
    installation.installationType,
    installationTypeName,
    installation.code,
    Some(campaignCode),
    campaignName,
    None,
    None,
    None,
    campaignTypeName,
    installation.managementCode,
    installationOperatorName,
    None,
    None,
    None,
    installationTechnicalCenterName,
    installationEntityName,
    installationCityName,
    installation.townCode,
    installation.location,
    installation.link_geo match {
      // Same cadastre rule as the visit constructor: only the first geo entry is used, formatted
      // as "section-parcel".
      case Some(geo) if geo.length > 0 => geo.map(geo => Some(geo.section.getOrElse("")+"-"+geo.parcel.getOrElse(""))).head
      // A missing or empty geo list gives Some("").
      case _ => Some("")
    },
    installation.creationDate.map(_.toString("dd/MM/YYY")),
    None,
    Some(""),
    None,
    Some(installation.link_accessSites.getOrElse(Seq()).map(las => new EditionAccessSite(las, installation.link_keyPossessors))),
    Some(installation.link_accessCasings.getOrElse(Seq()).map(lac => new EditionAccessCasing(lac))),
    Some(installation.link_elecComs.getOrElse(Seq()).map(le => new EditionElecComs(le))),
    Some(installation.link_staffSafeties.getOrElse(Seq()).map(ls => new EditionStaffSafety(ls)))
  )
}

/**
 * Companion object holding the implicit JSON format, so Play can serialise and parse this row
 * wherever the format is in scope.
 */
object EditionInstallation {

  /**
   * Jsonx.formatCaseClass builds both reads and writes for case classes with more than 22 fields,
   * which this one has. Fields map to JSON keys by their Scala names, including the link_
   * prefixes.
   */
  implicit val format: Format[EditionInstallation] = Jsonx.formatCaseClass[EditionInstallation]
}
