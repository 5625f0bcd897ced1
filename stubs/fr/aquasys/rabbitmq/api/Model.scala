// Stand-in for the maker's messaging library (fr.aquasys.rabbitmq): job consumer started when the extending class is built. Not the original code.
package fr.aquasys.rabbitmq.api

import com.rabbitmq.client.{AMQP, DefaultConsumer, Envelope}
import play.api.Logger
import play.api.libs.json.{JsValue, Json}

import scala.util.Try

trait Model {
  def getRoutingKey(): String
  def execute(routingKey: String, message: JsValue): Unit

  locally {
    val key = getRoutingKey()
    val channel = RoutingStore.connection.createChannel()
    channel.exchangeDeclare(RoutingStore.JOB_EXCHANGE, "direct")
    channel.queueDeclare(key, false, false, false, null)
    channel.queueBind(key, RoutingStore.JOB_EXCHANGE, key)
    channel.basicConsume(key, false, new DefaultConsumer(channel) {
      override def handleDelivery(tag: String, envelope: Envelope, props: AMQP.BasicProperties, body: Array[Byte]): Unit = {
        Try(execute(envelope.getRoutingKey, Json.parse(body))).failed.foreach(e => Logger.error(s"Job $key failed", e))
        channel.basicAck(envelope.getDeliveryTag, false)
      }
    })
  }
}
