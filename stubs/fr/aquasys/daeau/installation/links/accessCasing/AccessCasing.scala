// Stand-in for the maker's data-access library (fr.aquasys.daeau): access point (casing) of an installation. Not the original code.
package fr.aquasys.daeau.installation.links.accessCasing

import anorm._
import anorm.SqlParser._

case class AccessCasing(idStation: Long, accessType: Option[Long], state: Option[Long], comment: Option[String])

object AccessCasing {
  val parser: RowParser[AccessCasing] = long("codeinstallation") ~ get[Option[Long]]("typeacces") ~ get[Option[Long]]("etat") ~
    get[Option[String]]("commentaire") map { case a ~ b ~ c ~ d => AccessCasing(a, b, c, d) }
}
