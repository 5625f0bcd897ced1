/*
 * Declares agency export rows for one survey, defaulting to AnormSurveyDao.
 */
package dao.itf

import domain.agence.ExportAgencySurvey

import com.google.inject.ImplementedBy

@ImplementedBy(classOf[dao.AnormSurveyDao])
trait SurveyDao {
  def getExportAgencySurvey(idSurvey: Long): Seq[ExportAgencySurvey]
}
