// Stand-in for the maker's data-access library (fr.aquasys.daeau): action noted during a visit, and its documents. Not the original code.
package fr.aquasys.daeau.campaign.links.visit.action

import anorm._
import anorm.SqlParser._
import org.joda.time.DateTime

case class VisitActionDocument(name: Option[String])

case class VisitActionWithLinks(idAction: Option[Long], localisation: Option[Long], interventionType: Option[Long], responsible: Option[Long],
                                category: Option[Long], risk: Option[Long], equipmentType: Option[Long], deadline: Option[Int],
                                comment: Option[String], commentCorrection: Option[String], correctionDate: Option[DateTime],
                                link_documents: Option[Seq[VisitActionDocument]] = None)

object VisitActionWithLinks {
  val parser: RowParser[VisitActionWithLinks] = get[Option[Long]]("idaction") ~ get[Option[Long]]("localisation") ~
    get[Option[Long]]("typeintervention") ~ get[Option[Long]]("responsable") ~ get[Option[Long]]("categorie") ~
    get[Option[Long]]("risque") ~ get[Option[Long]]("typeequipement") ~ get[Option[Int]]("echeance") ~
    get[Option[String]]("commentaire") ~ get[Option[String]]("commentairecorrection") ~ get[Option[DateTime]]("datecorrection") map {
    case a ~ b ~ c ~ d ~ e ~ f ~ g ~ h ~ i ~ j ~ k => VisitActionWithLinks(a, b, c, d, e, f, g, h, i, j, k) }
}
