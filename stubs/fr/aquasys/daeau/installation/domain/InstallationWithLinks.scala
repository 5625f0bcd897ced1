// Stand-in for the maker's data-access library (fr.aquasys.daeau): installation with its links, and installation type. Not the original code.
package fr.aquasys.daeau.installation.domain

import anorm._
import anorm.SqlParser._
import fr.aquasys.daeau.installation.links.accessCasing.AccessCasing
import fr.aquasys.daeau.installation.links.accessSite.AccessSite
import fr.aquasys.daeau.installation.links.contributor.InstallationContributor
import fr.aquasys.daeau.installation.links.elecCom.ElecCom
import fr.aquasys.daeau.installation.links.geo.InstallationGeo
import fr.aquasys.daeau.installation.links.keyPossessor.KeyPossessor
import fr.aquasys.daeau.installation.links.staffSafety.StaffSafety
import org.joda.time.DateTime

case class InstallationType(id: Int, name: String)

case class InstallationWithLinks(id: Option[Int], code: Option[String], name: Option[String], installationType: Option[Int],
                                 townCode: Option[String], location: Option[String], managementCode: Option[Long],
                                 subManagementCode: Option[Long], ownerCode: Option[Int], creationDate: Option[DateTime],
                                 link_geo: Option[Seq[InstallationGeo]] = None,
                                 link_contributors: Option[Seq[InstallationContributor]] = None,
                                 link_accessSites: Option[Seq[AccessSite]] = None,
                                 link_keyPossessors: Option[Seq[KeyPossessor]] = None,
                                 link_accessCasings: Option[Seq[AccessCasing]] = None,
                                 link_elecComs: Option[Seq[ElecCom]] = None,
                                 link_staffSafeties: Option[Seq[StaffSafety]] = None)

object InstallationWithLinks {
  val parser: RowParser[InstallationWithLinks] = get[Option[Int]]("codeinstallation") ~ get[Option[String]]("identifiant") ~
    get[Option[String]]("nom") ~ get[Option[Int]]("typeinstallation") ~ get[Option[String]]("codecommune") ~
    get[Option[String]]("localisation") ~ get[Option[Long]]("codeuge") ~ get[Option[Long]]("codesousuge") ~
    get[Option[Int]]("codeproprietaire") ~ get[Option[DateTime]]("datecreation") map {
    case a ~ b ~ c ~ d ~ e ~ f ~ g ~ h ~ i ~ j => InstallationWithLinks(a, b, c, d, e, f, g, h, i, j) }
}
