/*
 * Declares usage-link lookup per piezometer; Guice binds AnormUsagesDao by default.
 */
package dao.itf

import model.WaterUsageLinkPiezo

import com.google.inject.ImplementedBy

@ImplementedBy(classOf[dao.AnormUsagesDao])
trait UsagesDao {
  def getByStation(codePiezo: Double): Seq[WaterUsageLinkPiezo]
}
