// Stand-in for the maker's messaging library (fr.aquasys.rabbitmq): RPC call through the broker. Not the original code.
package fr.aquasys.rabbitmq.api

import java.util.UUID

import com.rabbitmq.client.{AMQP, DefaultConsumer, Envelope}
import play.api.libs.json.{Json, Reads}

import scala.concurrent.{Future, Promise}
import scala.util.Try

trait Producer {
  def sendRPC[T](routingKey: String, body: String)(implicit reads: Reads[T]): Future[T] = {
    val channel = RoutingStore.connection.createChannel()
    val replyQueue = channel.queueDeclare().getQueue
    val correlationId = UUID.randomUUID.toString
    val result = Promise[T]()
    channel.basicConsume(replyQueue, true, new DefaultConsumer(channel) {
      override def handleDelivery(tag: String, envelope: Envelope, props: AMQP.BasicProperties, reply: Array[Byte]): Unit =
        if (props.getCorrelationId == correlationId) {
          result.complete(Try(Json.parse(reply).as[T]))
          channel.close()
        }
    })
    channel.exchangeDeclare(RoutingStore.RPC_EXCHANGE, "direct")
    channel.basicPublish(RoutingStore.RPC_EXCHANGE, routingKey,
      new AMQP.BasicProperties.Builder().replyTo(replyQueue).correlationId(correlationId).build(), body.getBytes("UTF-8"))
    result.future
  }
}
