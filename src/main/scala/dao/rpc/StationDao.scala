/*
 * Fetches a station by code through RabbitMQ RPC, once as a qualitometer and once as a piezometer,
 * blocking on each reply.
 */
package dao.rpc

import fr.aquasys.rabbitmq.api.Producer
import fr.aquasys.rabbitmq.api.constant.{QualityRouting, StationRouting}
import fr.aquasys.rabbitmq.util.LogUtil
import javax.inject.{Inject, Singleton}
import model.{QualitoPiezo, Station}
import play.api.libs.json.Json

import scala.concurrent.Await
import scala.util.Try
import scala.concurrent.duration._

@Singleton
class StationDao @Inject() (implicit logUtil: LogUtil) extends Producer {

  def getQualitometer(code: String) : Option[Station] = {
    // Any exception, including the five-minute timeout, becomes None.
    Try{Await.result(sendRPC[Station](QualityRouting.QUALITOMETER_READ, Json.obj("code" -> code).toString()), 5.minutes)}.toOption
  }

  def getPiezometer(code: String) : Option[Station] = {
    Try{Await.result(sendRPC[Station](StationRouting.STATION_PIEZOMETER_READ, Json.obj("code" -> code).toString()), 5.minutes)}.toOption
  }

  /**
   * The two lookups run one after the other, so this may block up to ten minutes, and either half
   * can be None.
   */
  def getQualitoPiezo(code: String): QualitoPiezo = {
    new QualitoPiezo(getQualitometer(code), getPiezometer(code))
  }
}
