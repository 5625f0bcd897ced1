/*
 * Declares a non-optional linked-station lookup by codebss, defaulting to AnormLinkedStationDao.
 */
package dao.itf

import com.google.inject.ImplementedBy
import model.LinkedStation

@ImplementedBy(classOf[dao.AnormLinkedStationDao])
trait LinkedStationDao {

  def getLinkedStation(codebss: String): LinkedStation
}
