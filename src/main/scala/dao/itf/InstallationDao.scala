/*
 * Declares retrieval of installation export data as nested ExportedData sequences, defaulting to
 * AnormInstallationDao.
 */
package dao.itf

import com.google.inject.ImplementedBy
import fr.aquasys.daeau.export.ExportedData

@ImplementedBy(classOf[dao.AnormInstallationDao])
trait InstallationDao {
  def getInstallationsDataFull():Seq[Seq[ExportedData]]
}
