/*
 * Parses a parameter's threshold row: an optional parameter code, a unit code and up to four
 * numeric thresholds, each None when its column is NULL.
 */
package model

import anorm.SqlParser._
import anorm.{RowParser, ~}

case class ParameterThreshold(parameterCode: Option[String], unit: Option[String], threshold1: Option[Double],
                              threshold2: Option[Double], threshold3: Option[Double], threshold4: Option[Double])

object ParameterThreshold {
  /**
   * Columns are found by name but bound by position, so seuil1 to seuil4 must keep the same order
   * in the chain and in the pattern.
   */
  val parser: RowParser[ParameterThreshold] = {
    get[Option[String]]("codeparametre") ~ get[Option[String]]("codeunite") ~ get[Option[Double]]("seuil1") ~
      get[Option[Double]]("seuil2") ~ get[Option[Double]]("seuil3") ~ get[Option[Double]]("seuil4") map {
      case parameterCode ~ unit ~ threshold1 ~ threshold2 ~ threshold3 ~ threshold4 =>
        ParameterThreshold(parameterCode, unit, threshold1, threshold2, threshold3, threshold4)
    }
  }
}
