/*
 * Station is read from JSON as an id and an optional code, and QualitoPiezo pairs two optional
 * stations.
 */
package model

import play.api.libs.json.{Json, Reads}

case class Station(id: Double, code: Option[String])

object Station {
  implicit val reads: Reads[Station] = Json.reads[Station]
}

case class QualitoPiezo(qualitometer: Option[Station], piezometer: Option[Station])
