// Stand-in for the maker's utility library (fr.aquasys.utils): reads of common messages. Not the original code.
package fr.aquasys.utils

import play.api.libs.json.{Reads, __}

object CommonReadUtil {
  val idReads: Reads[Long] = (__ \ "id").read[Long]
}
