// Stand-in for the maker's data-access library (fr.aquasys.daeau): survey (agri_enquetes). Not the original code.
package fr.aquasys.daeau.agri_mobile.survey.model

import anorm._
import anorm.SqlParser._
import org.joda.time.DateTime

case class Survey(year: Option[Int], endDate: Option[DateTime])

object Survey {
  val parser: RowParser[Survey] = get[Option[Int]]("annee") ~ get[Option[DateTime]]("datelimite") map { case a ~ b => Survey(a, b) }
}
