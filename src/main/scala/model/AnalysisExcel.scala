/*
 * Turns one row of an analysis export query into an AnalysisExcel record. The record holds a
 * sample's start date, parameter, unit, result, the remark, qualification and status codes with
 * their labels, four thresholds, group labels and the support code. The parser reads every column
 * as optional, so a row full of NULLs still parses, and it maps the ~ chain onto the constructor
 * by position.
 */
package model

import anorm.SqlParser._
import anorm.{RowParser, ~}
import org.joda.time.DateTime

/**
 * Thresholds are held as text here, unlike the Double thresholds of ParameterThreshold.
 */
case class AnalysisExcel(startDate: Option[DateTime], parameterLabel: Option[String], unitLabel: Option[String],
                         result: Option[Double], remarkCode: Option[String], qualification: Option[Int],
                         status: Option[Int], remarkLabel: Option[String], qualificationLabel: Option[String],
                         statusLabel: Option[String], threshold1: Option[String], threshold2: Option[String],
                         threshold3: Option[String], threshold4: Option[String], parameterCode: Option[String],
                         unitCode: Option[String], symbolUnit: Option[String], methodCode: Option[String],
                         parameterGroupLabel: Option[String], parameterUnderGroupLabel: Option[String],
                         supportCode: Option[String])

object AnalysisExcel {

  /**
   * Reads the column aliases of the AnormAnalysisExcelDao queries (names match case-insensitively).
   */
  val parser: RowParser[AnalysisExcel] = {
    // datedebut is read as a Joda DateTime, so the column must convert to one. resultat is a
    // Double, while the qualification and status codes are Int.
    get[Option[DateTime]]("datedebut") ~ get[Option[String]]("nomparametre") ~ get[Option[String]]("nomunite") ~
      get[Option[Double]]("resultat") ~ get[Option[String]]("coderemarque") ~ get[Option[Int]]("codequalification") ~
      get[Option[Int]]("codestatut") ~ get[Option[String]]("nomremarque") ~ get[Option[String]]("nomqualification") ~
      get[Option[String]]("nomstatut") ~ get[Option[String]]("seuil1") ~ get[Option[String]]("seuil2") ~
      get[Option[String]]("seuil3") ~ get[Option[String]]("seuil4") ~ get[Option[String]]("codeparametre") ~
      get[Option[String]]("codeunite") ~ get[Option[String]]("symboleunite") ~ get[Option[String]]("codemethode") ~
      get[Option[String]]("nomgroupeparametre") ~ get[Option[String]]("nomsousgroupeparametre") ~
      get[Option[String]]("codesupport") map {
      // The pattern's order must match the getters above and the constructor's parameter order.
      // Same-typed neighbours such as threshold1 to threshold4 would be swapped silently if
      // reordered.
      case startDate ~ parameterLabel ~ unitLabel ~ result ~ remarkCode ~ qualification ~ status ~ remarkLabel ~
        qualificationLabel ~ statusLabel ~ threshold1 ~ threshold2 ~ threshold3 ~ threshold4 ~ parameterCode ~
        unitCode ~ symbolUnit ~ methodCode ~ parameterGroupLabel ~ parameterUnderGroupLabel ~ supportCode =>
        AnalysisExcel(startDate, parameterLabel, unitLabel, result, remarkCode, qualification, status, remarkLabel,
          qualificationLabel, statusLabel, threshold1, threshold2, threshold3, threshold4, parameterCode, unitCode,
          symbolUnit, methodCode, parameterGroupLabel, parameterUnderGroupLabel, supportCode)
    }
  }
}
