/*
 * Builds a label, start date and description record from a database row read from the libelle,
 * datedebut and description columns.
 */
package model

import anorm.SqlParser._
import anorm.~
import org.joda.time.DateTime

case class WaterUsageLinkPiezo (
                            label:Option[String],
                            startDate: DateTime,
                            description: Option[String]
                          )

object WaterUsageLinkPiezo{

  /**
   * datedebut is non-optional, so a null there fails the row, unlike the two optional columns.
   */
  val parser = get[Option[String]]("libelle") ~
      get[DateTime]("datedebut") ~
      get[Option[String]]("description") map {
      case label ~ startDate ~ description => WaterUsageLinkPiezo(label,  startDate, description)
    }
}
