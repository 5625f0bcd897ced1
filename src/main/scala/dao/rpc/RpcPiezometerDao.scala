/*
 * Fetches a piezometer for a user through a blocking RabbitMQ RPC call on the piezometer-read
 * route.
 */
package dao.rpc

import javax.inject._

import fr.aquasys.rabbitmq.api.Producer
import fr.aquasys.rabbitmq.api.constant.StationRouting
import fr.aquasys.rabbitmq.util.LogUtil
import model.piezometer.Piezometer
import play.api.libs.json.Json

import scala.concurrent.Await
import scala.concurrent.duration._

@Singleton
class RpcPiezometerDao @Inject()(implicit logUtil: LogUtil) extends Producer {

  def getWithId(user: String, idPiezometer: Int) : Piezometer = {
       // Blocks the calling thread up to one minute; a timeout or failed reply is thrown, not
       // caught.
       Await.result(this
         .sendRPC[Piezometer](StationRouting.STATION_PIEZOMETER_ID_READ, Json.obj("user" -> user, "id" -> idPiezometer).toString()),
         1 minutes)
  }
}
