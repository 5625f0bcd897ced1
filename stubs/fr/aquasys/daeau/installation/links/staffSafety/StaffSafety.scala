// Stand-in for the maker's data-access library (fr.aquasys.daeau): staff safety equipment of an installation. Not the original code.
package fr.aquasys.daeau.installation.links.staffSafety

import anorm._
import anorm.SqlParser._

case class StaffSafety(idStation: Long, safetyType: Option[Long], state: Option[Long], comment: Option[String])

object StaffSafety {
  val parser: RowParser[StaffSafety] = long("codeinstallation") ~ get[Option[Long]]("typesecurite") ~ get[Option[Long]]("etat") ~
    get[Option[String]]("commentaire") map { case a ~ b ~ c ~ d => StaffSafety(a, b, c, d) }
}
