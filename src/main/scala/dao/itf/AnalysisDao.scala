/*
 * Declares analysis lookups keyed by codeBss and numPrelevement; Guice binds AnormAnalysisDao
 * unless configured otherwise.
 */
package dao.itf

import model.searchAnalysis.Analysis
import quesu.model.AnalysisFull

import com.google.inject.ImplementedBy

@ImplementedBy(classOf[dao.AnormAnalysisDao])
trait AnalysisDao {
    def find(codeBss: String, numPrelevement: Int, listParam: Option[Seq[Int]], groupParam: Option[String], selectParam: Option[String]): Seq[Analysis]
    def getAnalyses(codeBss: String, numPrelevement: Int): Seq[AnalysisFull]
}
