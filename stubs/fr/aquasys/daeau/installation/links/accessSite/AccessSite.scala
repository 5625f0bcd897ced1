// Stand-in for the maker's data-access library (fr.aquasys.daeau): access site of an installation. Not the original code.
package fr.aquasys.daeau.installation.links.accessSite

import anorm._
import anorm.SqlParser._

case class AccessSite(idStation: Long, fence: Option[Boolean], fenceType: Option[Long], fenceHeight: Option[Double],
                      fenceState: Option[Long], portal: Option[Boolean], portalType: Option[Long], portalState: Option[Long],
                      panelAccessRestriction: Option[Boolean], panelState: Option[Long], keyBox: Option[Boolean],
                      typekeys: Option[Long], keyBoxState: Option[Long], closingBrand: Option[String], closingModel: Option[String])

object AccessSite {
  val parser: RowParser[AccessSite] = long("codeinstallation") ~ get[Option[Boolean]]("cloture") ~ get[Option[Long]]("typecloture") ~
    get[Option[Double]]("hauteurcloture") ~ get[Option[Long]]("etatcloture") ~ get[Option[Boolean]]("portail") ~
    get[Option[Long]]("typeportail") ~ get[Option[Long]]("etatportail") ~ get[Option[Boolean]]("panneaurestriction") ~
    get[Option[Long]]("etatpanneau") ~ get[Option[Boolean]]("boitecles") ~ get[Option[Long]]("typecles") ~
    get[Option[Long]]("etatboitecles") ~ get[Option[String]]("marquefermeture") ~ get[Option[String]]("modelefermeture") map {
    case a ~ b ~ c ~ d ~ e ~ f ~ g ~ h ~ i ~ j ~ k ~ l ~ m ~ n ~ o => AccessSite(a, b, c, d, e, f, g, h, i, j, k, l, m, n, o) }
}
