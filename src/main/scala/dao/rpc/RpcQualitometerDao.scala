/*
 * Fetches a qualitometer for a user by a blocking RabbitMQ RPC call.
 */
package dao.rpc

import javax.inject._

import fr.aquasys.rabbitmq.api.Producer
import fr.aquasys.rabbitmq.api.constant.QualityRouting
import fr.aquasys.rabbitmq.util.LogUtil
import model.Qualitometer
import play.api.libs.json.Json

import scala.concurrent.Await
import scala.concurrent.duration._

@Singleton
class RpcQualitometerDao @Inject()(implicit logUtil: LogUtil) extends Producer {

  def getWithId(user: String, id: Int): Qualitometer = {
    // Waits at most one minute; timeouts and failed replies propagate as exceptions to the caller.
    Await.result(this
      .sendRPC[Qualitometer](QualityRouting.QUALITOMETER_ID_READ, Json.obj("user" -> user, "id" -> id).toString()), 1 minutes)
  }
}
