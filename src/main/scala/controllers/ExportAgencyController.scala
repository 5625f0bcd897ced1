/*
 * Answers a survey export request. The message's id is validated, then SurveyDao's export survey
 * comes back as JSON text, or {"error":400} when no id can be read.
 */
package controllers

import javax.inject.Inject

import dao.itf.SurveyDao
import fr.aquasys.rabbitmq.util.LogUtil
import fr.aquasys.utils.CommonReadUtil
import play.api.libs.json.{Json, JsValue}

class ExportAgencyController @Inject()(logUtil: LogUtil, surveyDao: SurveyDao) {

  def getExportAgencySurvey(message: JsValue): String = message.validate(CommonReadUtil.idReads).fold(
    error => {
      logUtil.error(s"Error validate survey id : °$error")
      Json.obj("error" -> 400).toString()
    },
    id => Json.toJson(surveyDao.getExportAgencySurvey(id)).toString()
  )
}
