// Stand-in for the maker's data-access library (fr.aquasys.daeau): contributor linked to an installation. Not the original code.
package fr.aquasys.daeau.installation.links.contributor

import anorm._
import anorm.SqlParser._

case class InstallationContributor(idContributor: Option[Long], contributorType: Option[Int])

object InstallationContributor {
  val parser: RowParser[InstallationContributor] = get[Option[Long]]("codeintervenant") ~ get[Option[Int]]("typeintervenant") map {
    case a ~ b => InstallationContributor(a, b) }
}
