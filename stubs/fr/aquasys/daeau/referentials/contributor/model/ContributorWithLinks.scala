// Stand-in for the maker's data-access library (fr.aquasys.daeau): contributor (intervenant). Not the original code.
package fr.aquasys.daeau.referentials.contributor.model

import anorm._

case class ContributorWithLinks(id: Int, name: Option[String], siret: Option[String], sandre: Option[String],
                                mnemonique: Option[String], legalRepresentative: Option[Long], structureType: Option[Int])

object ContributorWithLinks {
  val parser: RowParser[ContributorWithLinks] = Macro.parser[ContributorWithLinks]("codeintervenant", "nom", "siret",
    "codesandre", "mnemonique", "representantlegal", "typestructure")
}
