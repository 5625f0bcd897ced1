/*
 * Declares optional flow-export data lookup per piezometer; Guice defaults to
 * AnormInstallationBoreholeDao.
 */
package dao.itf

import com.google.inject.ImplementedBy
import domain.FlowExportDataOutput

@ImplementedBy(classOf[dao.AnormInstallationBoreholeDao])
trait InstallationBoreholeDao {
  def getFlowExportData(idPiezo: Double): Option[FlowExportDataOutput]
}
