/*
 * Parses a row naming the production unit and the installation linked to a station, each as an
 * optional code and name. A row whose columns are all NULL still yields a LinkedStation of four
 * Nones.
 */
package model

import anorm.SqlParser._
import anorm.{RowParser, ~}

case class LinkedStation(productionUnitCode: Option[String], productionUnitName: Option[String],
                         installationCode: Option[String], installationName: Option[String])

object LinkedStation {
  val parser: RowParser[LinkedStation] = {
    get[Option[String]]("uniteproductioncode") ~ get[Option[String]]("uniteproductionnom") ~
      get[Option[String]]("installationcode") ~ get[Option[String]]("installationnom") map {
      case productionUnitCode ~ productionUnitName ~ installationCode ~ installationName =>
        LinkedStation(productionUnitCode, productionUnitName, installationCode, installationName)
    }
  }
}
