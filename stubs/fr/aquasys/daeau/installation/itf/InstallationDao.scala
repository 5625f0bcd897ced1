// Stand-in for the maker's data-access library (fr.aquasys.daeau): installation access (aep_installations and its links). Not the original code.
package fr.aquasys.daeau.installation.itf

import anorm._
import anorm.SqlParser._
import com.google.inject.ImplementedBy
import fr.aquasys.daeau.installation.domain.{InstallationType, InstallationWithLinks}
import fr.aquasys.daeau.installation.links.accessCasing.AccessCasing
import fr.aquasys.daeau.installation.links.accessSite.AccessSite
import fr.aquasys.daeau.installation.links.contributor.InstallationContributor
import fr.aquasys.daeau.installation.links.elecCom.ElecCom
import fr.aquasys.daeau.installation.links.geo.InstallationGeo
import fr.aquasys.daeau.installation.links.keyPossessor.KeyPossessor
import fr.aquasys.daeau.installation.links.staffSafety.StaffSafety
import javax.inject.Inject
import play.api.db.Database

@ImplementedBy(classOf[AnormInstallationDao])
trait InstallationDao {
  def get(id: Int): Option[InstallationWithLinks]
  def getWithLinks(id: Int): Option[InstallationWithLinks]
  def getInstallationTypes(): Seq[InstallationType]
}

class AnormInstallationDao @Inject()(database: Database) extends InstallationDao {
  def get(id: Int): Option[InstallationWithLinks] = database.withConnection { implicit c =>
    SQL"select * from aep_installations where codeinstallation = $id".as(InstallationWithLinks.parser.singleOpt)
  }

  def getWithLinks(id: Int): Option[InstallationWithLinks] = get(id).map(i => database.withConnection { implicit c =>
    i.copy(
      link_geo = Some(SQL"select * from lien_installations_info_geo where codeinstallation = $id".as(InstallationGeo.parser.*)),
      link_contributors = Some(SQL"select * from lien_installations_intervenants where codeinstallation = $id".as(InstallationContributor.parser.*)),
      link_accessSites = Some(SQL"select * from inst_acces_sites where codeinstallation = $id".as(AccessSite.parser.*)),
      link_keyPossessors = Some(SQL"select codeintervenant from inst_detenteurs_cles where codeinstallation = $id".as(SqlParser.get[Option[Long]]("codeintervenant").map(KeyPossessor).*)),
      link_accessCasings = Some(SQL"select * from inst_acces_regards where codeinstallation = $id".as(AccessCasing.parser.*)),
      link_elecComs = Some(SQL"select * from inst_elec_coms where codeinstallation = $id".as(ElecCom.parser.*)),
      link_staffSafeties = Some(SQL"select * from inst_securites where codeinstallation = $id".as(StaffSafety.parser.*)))
  })

  def getInstallationTypes(): Seq[InstallationType] = database.withConnection { implicit c =>
    SQL"select typeinstallation, libelle from aep_installations_types".as((int("typeinstallation") ~ str("libelle") map {
      case a ~ b => InstallationType(a, b) }).*)
  }
}
