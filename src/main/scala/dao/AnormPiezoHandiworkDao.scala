/*
 * Looks up the one OUVRAGES_PIEZO row for a piezometer code and parses it into an Equipment
 * through the injected Play database.
 */
package dao

import javax.inject.Inject

import anorm._
import dao.itf.PiezoHandiworkDao
import fr.aquasys.rabbitmq.util.LogUtil
import model.piezometer.Equipment
import play.api.db.Database

class AnormPiezoHandiworkDao @Inject()(implicit logUtil: LogUtil, database: Database) extends PiezoHandiworkDao {

  override def getByStation(idPiezometer: Double): Option[Equipment] = database.withConnection { implicit c =>
    // singleOpt gives None when no row matches and fails when more than one row comes back.
    SQL"SELECT * FROM OUVRAGES_PIEZO WHERE CodePiezometre=$idPiezometer;".as(Equipment.parser.singleOpt)
  }

}
