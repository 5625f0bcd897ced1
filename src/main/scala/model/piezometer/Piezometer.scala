/*
 * A piezometer id with an optional code, decoded from JSON by a macro-derived Reads.
 */
package model.piezometer

import play.api.libs.json.{Json, Reads}

case class Piezometer(id: Double, code: Option[String])

object Piezometer {
  implicit val reads: Reads[Piezometer] = Json.reads[Piezometer]
}
