// Stand-in for the maker's data-access library (fr.aquasys.daeau): pump details (mat_pompes). Not the original code.
package fr.aquasys.daeau.materiel.domain.model.pump

import anorm._
import anorm.SqlParser._

case class Pump(id: Int, pumpType: Option[Int], maxFlow: Option[Double], operatingFlow: Option[Double])

object Pump {
  val parser: RowParser[Pump] = int("id") ~ get[Option[Int]]("typepompe") ~ get[Option[Double]]("debitmaxi") ~
    get[Option[Double]]("debitfonctionnement") map { case a ~ b ~ c ~ d => Pump(a, b, c, d) }
}
