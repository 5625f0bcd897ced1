/*
 * Listens on the export job routing key and passes each message, read as a JobInput, to
 * FacebookController.execute. A message that is not a JobInput makes as throw.
 */
package controllers

import facebook.controllers.FacebookController
import fr.aquasys.rabbitmq.api.Model
import fr.aquasys.rabbitmq.api.constant.ExportRouting
import fr.aquasys.rabbitmq.domain.JobInput
import javax.inject.Inject
import play.api.libs.json.JsValue

class ExportJobController @Inject()(facebookController: FacebookController) extends Model {
  override def getRoutingKey(): String = ExportRouting.EXPORT_JOB

  override def execute(routingKey: String, message: JsValue): Unit = facebookController.execute(message.as[JobInput])
}
