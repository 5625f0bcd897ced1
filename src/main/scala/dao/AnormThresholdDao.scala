/*
 * Reads a threshold header by code and every parameter threshold of a threshold type, parsing rows
 * with the model parsers.
 */
package dao

import javax.inject.Inject

import anorm._
import dao.itf.ThresholdDao
import model.{ParameterThreshold, Threshold}
import play.api.db.Database

class AnormThresholdDao @Inject() (implicit db : Database) extends ThresholdDao {

  override def get(id : Integer) : Option[Threshold] = db.withConnection{ implicit c =>
    SQL"select * from analyses_seuils_titres where code = $id ".as(Threshold.parser.singleOpt)
  }

  /**
   * Empty Seq when no analyses_seuils row has that typeseuil.
   */
  override def findParameterThresholds(typeId : Int): Seq[ParameterThreshold] = db.withConnection{ implicit c =>
    SQL"select * from analyses_seuils where typeseuil=$typeId".as(ParameterThreshold.parser.*)
  }

}
