/*
 * Lists the model file names of a station type given in the message, as a JSON array of strings.
 */
package controllers

import java.io.File
import javax.inject.Inject

import fr.aquasys.rabbitmq.util.LogUtil
import play.api.libs.json.{Json, JsValue, Reads, __}

class ExportModelController @Inject()(logUtil: LogUtil) {

  val stationTypeReads: Reads[String] = (__ \ "stationType").read[String]

  /** Names of the model files of one station type ($MODELS_DIRECTORY/<stationType>/), as ExportFileUtils.getModelFile reads them. */
  def getModelFilesByType(message: JsValue): String = message.validate(stationTypeReads).fold(
    error => {
      logUtil.error(s"Error validate station type : °$error")
      Json.obj("error" -> 400).toString()
    },
    stationType => {
      // An unset MODELS_DIRECTORY, or a folder listFiles cannot read (it returns null), both give
      // an empty list, so the answer is [].
      val files = sys.env.get("MODELS_DIRECTORY").flatMap(dir => Option(new File(dir, stationType).listFiles)).toList.flatten
      // Subfolders are dropped; only plain files are named.
      Json.toJson(files.filter(_.isFile).map(_.getName)).toString()
    }
  )
}
