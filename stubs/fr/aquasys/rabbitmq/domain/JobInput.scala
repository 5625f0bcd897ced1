// Stand-in for the maker's messaging library (fr.aquasys.rabbitmq): a job message. Not the original code.
package fr.aquasys.rabbitmq.domain

import play.api.libs.json.{Json, Reads}

case class JobInput(jobExecutionId: Long, parameters: Option[Seq[String]])

object JobInput {
  implicit val reads: Reads[JobInput] = Json.reads[JobInput]
}
