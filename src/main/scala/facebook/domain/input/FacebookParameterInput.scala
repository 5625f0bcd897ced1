package facebook.domain.input

import play.api.libs.functional.syntax._
import play.api.libs.json._

case class FacebookParameterInput(directory: String, stationType: String)

object FacebookParameterInput {
  implicit val reads: Reads[FacebookParameterInput] = Json.reads[FacebookParameterInput]

  // The publishing service's answer: the post id, or an error code and message ({"error": message} alone from FacebookDao).
  val resultPublish: Reads[(Option[String], Option[Int], Option[String])] =
    ((__ \ "id").readNullable[String] and (__ \ "code").readNullable[Int] and (__ \ "error").readNullable[String]).tupled
}
