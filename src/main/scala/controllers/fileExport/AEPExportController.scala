/*
 * Answers an export message with a JSON string: the input is checked as ModelExportInput, AEP
 * records are loaded from the DAO and turned into a spreadsheet, and the bytes are sent back
 * Base64-encoded. Invalid input yields {"error":400} and no data yields {"error":404}.
 */
package controllers.fileExport

import java.util.Base64

import dao.itf.AEPDao
import domain.modelExport.ModelExportInput
import fr.aquasys.rabbitmq.api.Producer
import fr.aquasys.rabbitmq.util.LogUtil
import javax.inject.Inject
import model.AEPModel
import model.bookmark.AepExcelBuilder
import play.api.Environment
import play.api.libs.json.{JsValue, Json}

class AEPExportController @Inject()()(implicit logUtil: LogUtil, aepDaoExport: AEPDao, environment: Environment) extends Producer {

  def export(message: JsValue): String = {
    message.validate[ModelExportInput].fold(
      errors => {
        logUtil.error(s"Error validate message for export with file model : °$errors")
        Json.obj("error" -> 400).toString
      },
      validate => {
        // The validated input is used only in the log message below, since the AEP query takes no
        // arguments.
        this.getAEP() match {
          case Some(aep) =>
            val aepExcelBuilder = new AepExcelBuilder()
            val result = aepExcelBuilder.buildDocument(aep, "aep_export.xls")
            // Base64 makes the binary workbook safe to carry as a JSON string value.
            val encodedContent = new String(Base64.getEncoder.encode(result))
            Json.obj("file" -> Json.obj("filename" -> "aep_export.xlsx", "content" -> encodedContent)).toString()
          case _ =>
            logUtil.error(s"No station found for station with id : ${validate.stationId} and type : ${validate.stationType}")
            Json.obj("error" -> 404).toString
        }
      }
    )
  }

  def getAEP(): Option[Seq[AEPModel]] = {
    // Option turns a null result from the DAO into None, which export reports as a 404.
    Option(aepDaoExport.getAEP)
  }
}
