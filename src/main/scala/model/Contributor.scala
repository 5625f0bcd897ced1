/*
 * A contributor id with an optional name, decoded from JSON by a macro-derived Reads.
 */
package model

import play.api.libs.json.{Json, Reads}

case class Contributor(id: Int, name: Option[String])

object Contributor {
  implicit val reads: Reads[Contributor] = Json.reads[Contributor]
}
