/*
 * Parses an equipment description row. Unlike the other fields, datedebut is required, so a NULL
 * start date makes the row fail to parse.
 */
package model.piezometer

import anorm.SqlParser._
import anorm.{RowParser, ~}
import org.joda.time.DateTime

case class EquipmentDescription(description: Option[String], label: Option[String], adjustingType: Option[Int],
                                startDate: DateTime)

object EquipmentDescription {
  val parser: RowParser[EquipmentDescription] = {
    get[Option[String]]("description") ~ get[Option[String]]("libelle") ~ get[Option[Int]]("typeamenagement") ~
      get[DateTime]("datedebut") map {
      case description ~ label ~ adjustingType ~ startDate => EquipmentDescription(description, label, adjustingType, startDate)
    }
  }
}
