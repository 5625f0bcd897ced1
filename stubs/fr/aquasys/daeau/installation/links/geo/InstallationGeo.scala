// Stand-in for the maker's data-access library (fr.aquasys.daeau): cadastral link of an installation. Not the original code.
package fr.aquasys.daeau.installation.links.geo

import anorm._
import anorm.SqlParser._

case class InstallationGeo(parcel: Option[String], section: Option[String])

object InstallationGeo {
  val parser: RowParser[InstallationGeo] = get[Option[String]]("parcelle") ~ get[Option[String]]("section") map { case a ~ b => InstallationGeo(a, b) }
}
