/*
 * Declares equipment-description lookup by station code, bound by default to
 * AnormEquipmentDescriptionDao.
 */
package dao.itf

import model.piezometer.EquipmentDescription

import com.google.inject.ImplementedBy

@ImplementedBy(classOf[dao.AnormEquipmentDescriptionDao])
trait EquipmentDescriptionDao {
  def getByStation(codePiezo: Double): Seq[EquipmentDescription]

}
