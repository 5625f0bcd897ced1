/*
 * Returns AEP models through getAEP; Guice binds AnormAEPDao by default.
 */
package dao.itf

import com.google.inject.ImplementedBy
import model.AEPModel

@ImplementedBy(classOf[dao.AnormAEPDao])
trait AEPDao {
  def getAEP(): Seq[AEPModel]
}
