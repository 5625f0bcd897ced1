// Stand-in for the maker's data-access library (fr.aquasys.daeau): laboratory or producer of an EDILABO sample. Not the original code.
package fr.aquasys.daeau.contributor.domain

import play.api.libs.json.{Json, Writes}

case class ContributorEDILABO(code: Double, name: Option[String], siret: Option[String])

object ContributorEDILABO {
  implicit val writes: Writes[ContributorEDILABO] = Json.writes[ContributorEDILABO]
}
