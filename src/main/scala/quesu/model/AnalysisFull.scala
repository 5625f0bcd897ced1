package quesu.model

import anorm.SqlParser._
import anorm.{RowParser, ~}
import model.searchAnalysis.Analysis

/**
 * A row of a station's analyses table: the columns of Analysis plus the qualitometer and the support.
 */
case class AnalysisFull(analysis: Analysis, qualitometer: Option[Double], support: Option[String])

object AnalysisFull {
  val parser: RowParser[AnalysisFull] =
    Analysis.parser ~ get[Option[Double]]("codequalitometre") ~ get[Option[String]]("codesupport") map {
      case analysis ~ qualitometer ~ support => AnalysisFull(analysis, qualitometer, support)
    }
}
