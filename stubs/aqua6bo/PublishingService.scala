// Stand-in for the social-network publishing service at $AQUA6BO_URL: stores each posted image in a directory and answers the stored post's id. Not the original code.
package aqua6bo

import java.io.File
import java.net.{InetSocketAddress, URL}
import java.nio.file.Files
import java.util.{Base64, UUID}

import com.sun.net.httpserver.{HttpExchange, HttpServer}
import play.api.libs.json.Json

import scala.util.Try

object PublishingService {
  // POST $AQUA6BO_URL/services/socialnetwork/facebook/{pageId}/message with {"image": base64, "imageFormat": ext, ...}
  def start(port: Int, directory: File): HttpServer = {
    val server = HttpServer.create(new InetSocketAddress("localhost", port), 0)
    server.createContext("/services/socialnetwork/facebook/", (exchange: HttpExchange) => {
      val answer = Try {
        val body = Json.parse(exchange.getRequestBody)
        val image = Base64.getDecoder.decode((body \ "image").as[String])
        val id = UUID.randomUUID.toString
        Files.write(new File(directory, s"$id.${(body \ "imageFormat").as[String]}").toPath, image)
        Json.obj("id" -> id)
      }.getOrElse(Json.obj("code" -> 400, "error" -> "Unreadable request"))
      val bytes = answer.toString.getBytes("UTF-8")
      exchange.sendResponseHeaders(if (answer.keys("id")) 200 else 400, bytes.length)
      exchange.getResponseBody.write(bytes)
      exchange.close()
    })
    server.start()
    server
  }

  // Listens on the port of $AQUA6BO_URL and stores the images in the directory given as argument.
  def main(args: Array[String]): Unit = start(new URL(sys.env("AQUA6BO_URL")).getPort, new File(args(0)))
}
