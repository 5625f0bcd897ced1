/*
 * Fetches a contributor by id through a RabbitMQ RPC request, blocking until the reply arrives.
 */
package dao.rpc

import javax.inject._

import fr.aquasys.rabbitmq.api.Producer
import fr.aquasys.rabbitmq.api.constant.ReferencialRouting
import fr.aquasys.rabbitmq.util.LogUtil
import model.Contributor
import play.api.libs.json.Json

import scala.concurrent.Await
import scala.concurrent.duration._
import scala.util.Try

@Singleton
class ContributorDao @Inject()(implicit logUtil: LogUtil) extends Producer {

  def getContributor(id: Int) : Option[Contributor] = {
    // Waits up to five minutes; a timeout or any non-fatal failure inside the Try becomes None.
    Try{
      Await.result(
        this.sendRPC[Contributor](ReferencialRouting.CONTRIBUTOR_READ_ID, Json.obj("id" -> id).toString()), 5 minutes)
    }.toOption
  }
}
