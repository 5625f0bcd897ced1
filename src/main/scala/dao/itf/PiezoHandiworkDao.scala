/*
 * Declares optional equipment lookup for one piezometer, with Guice defaulting to
 * AnormPiezoHandiworkDao.
 */
package dao.itf

import model.piezometer.Equipment

import com.google.inject.ImplementedBy

@ImplementedBy(classOf[dao.AnormPiezoHandiworkDao])
trait PiezoHandiworkDao {

  def getByStation(idPiezometer: Double): Option[Equipment]

}
