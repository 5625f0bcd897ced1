/*
 * Parses one equipment row into type, sensor type, depth, inner and outer diameters and a comment.
 * Every column is optional, so NULLs become None.
 */
package model.piezometer

import anorm.SqlParser._
import anorm.{RowParser, ~}

case class Equipment(stationType: Option[String], sensorType: Option[String], depth: Option[Double],
                     internalDiameter: Option[Double], externalDiameter: Option[Double], comment: Option[String])

object Equipment {
  /** Reads a row of ouvrages_piezo. */
  val parser: RowParser[Equipment] = {
    // stationType is filled from typeouvrage, and sensorType from typecapteur.
    get[Option[String]]("typeouvrage") ~ get[Option[String]]("typecapteur") ~ get[Option[Double]]("profondeur") ~
      get[Option[Double]]("diametreinterieur") ~ get[Option[Double]]("diametreexterieur") ~
      get[Option[String]]("commentaire") map {
      case stationType ~ sensorType ~ depth ~ internalDiameter ~ externalDiameter ~ comment =>
        Equipment(stationType, sensorType, depth, internalDiameter, externalDiameter, comment)
    }
  }
}
