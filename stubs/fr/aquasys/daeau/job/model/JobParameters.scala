// Stand-in for the maker's data-access library (fr.aquasys.daeau): job message parameters and job log states. Not the original code.
package fr.aquasys.daeau.job.model

import play.api.libs.json.{Json, Reads}

case class JobParameters(jobExecutionId: Long)

object JobParameters {
  implicit val reads: Reads[JobParameters] = Json.reads[JobParameters]
}

object JobState {
  val INFO = "INFO"
  val ERROR = "ERROR"
  val SUCCESS = "SUCCESS"
  val NOTHING_TO_DO = "NOTHING_TO_DO"
}
