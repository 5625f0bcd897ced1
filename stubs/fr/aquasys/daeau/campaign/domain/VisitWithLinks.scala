// Stand-in for the maker's data-access library (fr.aquasys.daeau): campaign and visit of an installation. Not the original code.
package fr.aquasys.daeau.campaign.domain

import anorm._
import anorm.SqlParser._
import fr.aquasys.daeau.campaign.links.visit.action.VisitActionWithLinks
import org.joda.time.DateTime

case class Campaign(name: Option[String], campaignType: Option[Int])

case class VisitWithLinks(idCampaign: Long, idVisit: Long, visitDate: Option[DateTime], campaignType: Option[Long],
                          technicianLogin: Option[String], otherTechnicians: Option[String], participants: Option[String],
                          comments: Option[String], link_actions: Option[Seq[VisitActionWithLinks]] = None)

object VisitWithLinks {
  val parser: RowParser[VisitWithLinks] = long("idcampagne") ~ long("idvisite") ~ get[Option[DateTime]]("datevisite") ~
    get[Option[Long]]("typecampagne") ~ get[Option[String]]("logintechnicien") ~ get[Option[String]]("autrestechniciens") ~
    get[Option[String]]("participants") ~ get[Option[String]]("commentaires") map {
    case a ~ b ~ c ~ d ~ e ~ f ~ g ~ h => VisitWithLinks(a, b, c, d, e, f, g, h) }
}
