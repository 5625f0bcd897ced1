// Stand-in for the maker's data-access library (fr.aquasys.daeau): campaign and visit access (campagnes, campagnes_visites). Not the original code.
package fr.aquasys.daeau.campaign.itf

import anorm._
import anorm.SqlParser._
import com.google.inject.ImplementedBy
import fr.aquasys.daeau.campaign.domain.{Campaign, VisitWithLinks}
import fr.aquasys.daeau.campaign.links.visit.action.{VisitActionDocument, VisitActionWithLinks}
import javax.inject.Inject
import play.api.db.Database

@ImplementedBy(classOf[AnormCampaignDao])
trait CampaignDao {
  def get(id: Long, user: String): Option[Campaign]
}

class AnormCampaignDao @Inject()(database: Database) extends CampaignDao {
  def get(id: Long, user: String): Option[Campaign] = database.withConnection { implicit c =>
    SQL"select nom, typecampagne from campagnes where id = $id".as((SqlParser.get[Option[String]]("nom") ~ SqlParser.get[Option[Int]]("typecampagne") map {
      case a ~ b => Campaign(a, b) }).singleOpt)
  }
}

@ImplementedBy(classOf[AnormVisitDao])
trait VisitDao {
  def getVisitWithoutCreate(idCampaign: Long, idInstallation: Int): Option[VisitWithLinks]
}

class AnormVisitDao @Inject()(database: Database) extends VisitDao {
  def getVisitWithoutCreate(idCampaign: Long, idInstallation: Int): Option[VisitWithLinks] = database.withConnection { implicit c =>
    SQL"""select v.*, c.typecampagne from campagnes_visites v join campagnes c on c.id = v.idcampagne
          where v.idcampagne = $idCampaign and v.codeinstallation = $idInstallation""".as(VisitWithLinks.parser.singleOpt).map(v =>
      v.copy(link_actions = Some(SQL"select * from campagnes_visites_actions where idvisite = ${v.idVisit}".as(VisitActionWithLinks.parser.*).map(a =>
        a.copy(link_documents = Some(SQL"select nom from campagnes_visites_actions_documents where idvisite = ${v.idVisit} and idaction = ${a.idAction}"
          .as(get[Option[String]]("nom").map(VisitActionDocument).*)))))))
  }
}
