// Stand-in for the maker's messaging library (fr.aquasys.rabbitmq): RPC consumer started when the extending class is built. Not the original code.
package fr.aquasys.rabbitmq.api

import com.rabbitmq.client.{AMQP, DefaultConsumer, Envelope}
import play.api.Logger
import play.api.libs.json.{JsValue, Json}

import scala.util.{Failure, Success, Try}

trait RPC {
  def initRPC(): (String, String, Seq[(JsValue => String, String, Option[Class[_]])])

  locally {
    val (queue, exchange, handlers) = initRPC()
    val byKey = handlers.map(h => h._2 -> h._1).toMap
    val channel = RoutingStore.connection.createChannel()
    channel.exchangeDeclare(exchange, "direct")
    channel.queueDeclare(queue, false, false, false, null)
    byKey.keys.foreach(channel.queueBind(queue, exchange, _))
    channel.basicConsume(queue, false, new DefaultConsumer(channel) {
      override def handleDelivery(tag: String, envelope: Envelope, props: AMQP.BasicProperties, body: Array[Byte]): Unit = {
        val reply = Try(byKey(envelope.getRoutingKey)(Json.parse(body))) match {
          case Success(r) => r
          case Failure(e) =>
            Logger.error(s"RPC ${envelope.getRoutingKey} failed", e)
            Json.obj("error" -> 500).toString
        }
        if (props.getReplyTo != null)
          channel.basicPublish("", props.getReplyTo,
            new AMQP.BasicProperties.Builder().correlationId(props.getCorrelationId).build(), reply.getBytes("UTF-8"))
        channel.basicAck(envelope.getDeliveryTag, false)
      }
    })
  }
}
