// Stand-in for the maker's messaging library (fr.aquasys.rabbitmq): exchange names and the shared broker connection. Not the original code.
package fr.aquasys.rabbitmq.api

import com.rabbitmq.client.{Connection, ConnectionFactory}

object RoutingStore {
  val RPC_EXCHANGE = "rpc_exchange"
  val JOB_EXCHANGE = "job_exchange"

  lazy val connection: Connection = {
    val factory = new ConnectionFactory()
    factory.setHost(sys.env.getOrElse("RABBITMQ_HOST", "localhost"))
    factory.setPort(sys.env.getOrElse("RABBITMQ_PORT", "5672").toInt)
    factory.newConnection()
  }
}
