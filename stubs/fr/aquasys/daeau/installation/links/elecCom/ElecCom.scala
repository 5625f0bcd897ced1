// Stand-in for the maker's data-access library (fr.aquasys.daeau): electricity and communication of an installation. Not the original code.
package fr.aquasys.daeau.installation.links.elecCom

import anorm._
import anorm.SqlParser._

case class ElecCom(idStation: Long, electricity: Option[Boolean], telecom: Option[Boolean], comment: Option[String])

object ElecCom {
  val parser: RowParser[ElecCom] = long("codeinstallation") ~ get[Option[Boolean]]("electricite") ~ get[Option[Boolean]]("telecom") ~
    get[Option[String]]("commentaire") map { case a ~ b ~ c ~ d => ElecCom(a, b, c, d) }
}
