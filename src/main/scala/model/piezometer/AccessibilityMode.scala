/*
 * Parses an accessibility mode row into an optional description, condition code, label and start
 * date, with the date read as a Joda DateTime.
 */
package model.piezometer

import anorm.SqlParser._
import anorm.{RowParser, ~}
import org.joda.time.DateTime

case class AccessibilityMode(description: Option[String], conditionCode: Option[Int], label: Option[String],
                             startDate: Option[DateTime])

object AccessibilityMode {
  val parser: RowParser[AccessibilityMode] = {
    get[Option[String]]("description") ~ get[Option[Int]]("codecondition") ~ get[Option[String]]("libelle") ~
      get[Option[DateTime]]("datedebut") map {
      case description ~ conditionCode ~ label ~ startDate => AccessibilityMode(description, conditionCode, label, startDate)
    }
  }
}
