// Stand-in for the maker's messaging library (fr.aquasys.rabbitmq): logging and error replies written to the Play application log. Not the original code.
package fr.aquasys.rabbitmq.util

import javax.inject.{Inject, Singleton}
import play.api.Logger
import play.api.libs.json.Json

@Singleton
class LogUtil @Inject()() {
  def error(message: String): Unit = Logger.error(message)
  def debug(message: String): Unit = Logger.debug(message)
  def info(message: String): Unit = Logger.info(message)
  def printError(e: Throwable): Unit = Logger.error(e.toString, e)
}

object JobLogUtil {
  val INFO = "INFO"
  val WARNING = "WARNING"
  val ERROR = "ERROR"

  def log(jobExecutionId: Long, state: String, message: String, value: String): Unit =
    Logger.info(s"job $jobExecutionId [$state] $message${if (value.isEmpty) "" else s" ($value)"}")
}

object ErrorUtil {
  def getJsonError(logUtil: LogUtil, message: String, code: Int): String = {
    logUtil.error(message)
    Json.obj("error" -> code, "message" -> message).toString
  }
}
