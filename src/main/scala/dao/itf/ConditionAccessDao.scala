/*
 * Declares accessibility-mode lookup per station; Guice defaults it to AnormConditionAccessDao.
 */
package dao.itf

import model.piezometer.AccessibilityMode

import com.google.inject.ImplementedBy

@ImplementedBy(classOf[dao.AnormConditionAccessDao])
trait ConditionAccessDao {
  def getByStation(codePiezo: Double): Seq[AccessibilityMode]

}
