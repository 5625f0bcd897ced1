// Stand-in for the maker's data-access library (fr.aquasys.daeau): counter details (mat_comptages). Not the original code.
package fr.aquasys.daeau.materiel.domain.model.counter

import anorm._
import anorm.SqlParser._

case class Counter(id: Int, brand: Option[String], readingCoefficient: Option[Int], installationYear: Option[Int], revisionYear: Option[Int])

object Counter {
  // mat_comptages.codeinstallation holds the counter's materiel id.
  val parser: RowParser[Counter] = int("codeinstallation") ~ get[Option[String]]("marque") ~ get[Option[Int]]("coefflecture") ~
    get[Option[Int]]("anneepose") ~ get[Option[Int]]("anneerevision") map { case a ~ b ~ c ~ d ~ e => Counter(a, b, c, d, e) }
}
