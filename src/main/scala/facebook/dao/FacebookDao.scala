/*
 * Posts an image to a Facebook page through an HTTP service whose base URL comes from the
 * AQUA6BO_URL environment variable, then returns the parsed JSON reply. postFacebook uses
 * getParams to build the query string and turns any failure into a JSON error object.
 */
package facebook.dao

import javax.inject.Inject

import fr.aquasys.rabbitmq.api.Producer
import fr.aquasys.rabbitmq.util.LogUtil
import play.api.libs.json.{JsValue, Json}
import play.api.libs.ws.WSClient

import scala.concurrent.Await
import scala.concurrent.duration._

class FacebookDao @Inject()(implicit logUtil: LogUtil, ws: WSClient) extends Producer {

  val FACEBOOK_ENDPOINT = System.getenv("AQUA6BO_URL") + "/services/socialnetwork/facebook"

  def getParams(params: Map[String, String]): String = {
    // For example, Map("a" -> "1", "b" -> "2") gives "?a=1&b=2".
    if(params.nonEmpty) "?" + params.map(o => o._1 + "=" + o._2).mkString("&")
    else ""
  }

  def postFacebook(image: String, format: String, params: Map[String, String] = Map(), pageId: String,
                   userToken: String): JsValue = {
    try {
      val applicationToken = System.getenv("APPLICATION_TOKEN")
      val url = FACEBOOK_ENDPOINT + s"/$pageId/message" + getParams(params)
      // Blocks the calling thread for up to 60 seconds; a timeout throws and is handled by the
      // catch below.
      val res = Await.result(
        ws.url(url)
          .withHeaders("Authorization" -> applicationToken)
          .post(
            Json.obj(
              "message" -> "",
              "image" -> image,
              "imageFormat" -> format,
              "userToken" -> userToken
            )
          ), 60 seconds
      )
      Json.parse(res.body)
    }
    catch {
      // A failure, including a reply body that is not JSON, is logged and returned as {"error":
      // message}.
      case e: Exception => logUtil.error(e.getMessage)
        Json.obj("error" -> e.getMessage)
    }

  }

}
