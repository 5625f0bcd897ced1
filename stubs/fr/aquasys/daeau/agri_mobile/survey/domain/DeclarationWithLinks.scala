// Stand-in for the maker's data-access library (fr.aquasys.daeau): declaration of an exploitation for a survey. Not the original code.
package fr.aquasys.daeau.agri_mobile.survey.domain

import anorm._
import anorm.SqlParser._
import org.joda.time.DateTime

case class DeclarationWithLinks(idDeclaration: Long, idContributor: Long, idExploitation: Option[Long], idSurvey: Long,
                                statusCode: Option[Int], updateDate: Option[DateTime], updateLogin: Option[String], comment: Option[String])

object DeclarationWithLinks {
  val parser: RowParser[DeclarationWithLinks] = long("id") ~ long("codeintervenant") ~ get[Option[Long]]("codeexploitation") ~
    long("enqueteid") ~ get[Option[Int]]("statut") ~ get[Option[DateTime]]("datemaj") ~ get[Option[String]]("loginmaj") ~
    get[Option[String]]("commentaire") map { case a ~ b ~ c ~ d ~ e ~ f ~ g ~ h => DeclarationWithLinks(a, b, c, d, e, f, g, h) }
}
