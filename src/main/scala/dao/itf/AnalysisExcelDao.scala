/*
 * Queries analyses of a codebss station by parameter list, by parameters from a start date, or by
 * selection code. Guice binds AnormAnalysisExcelDao by default.
 */
package dao.itf

import com.google.inject.ImplementedBy
import model.AnalysisExcel
import org.joda.time.DateTime

@ImplementedBy(classOf[dao.AnormAnalysisExcelDao])
trait AnalysisExcelDao {
  def getAnalysisByParams(codebss: String, params: Seq[String]): Seq[AnalysisExcel]

  def getAnalysisByParamsAndDate(codebss: String, params: Seq[String], startDate: DateTime): Seq[AnalysisExcel]

  def getAnalysisBySelection(codebss: String, selectionCode: String): Seq[AnalysisExcel]
}
