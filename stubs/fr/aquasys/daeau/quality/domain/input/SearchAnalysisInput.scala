// Stand-in for the maker's data-access library (fr.aquasys.daeau): criteria of an analysis search. Not the original code.
package fr.aquasys.daeau.quality.domain.input

import play.api.libs.json.{Format, Json}

case class SearchAnalysisInput(stations: Seq[Int], selectionResults: Option[Seq[String]], threshold: Option[Int])

object SearchAnalysisInput {
  implicit val format: Format[SearchAnalysisInput] = Json.format[SearchAnalysisInput]
}
