/*
 * A qualitometer id with an optional code, decoded from JSON by a macro-derived Reads.
 */
package model

import play.api.libs.json.{Json, Reads}

case class Qualitometer(id: Double, code: Option[String])

object Qualitometer {
  implicit val reads: Reads[Qualitometer] = Json.reads[Qualitometer]
}
