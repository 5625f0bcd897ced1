/*
 * Reads the contributor links of a qualitometer; Guice binds AnormContributorLinkDao by default.
 */
package dao.itf

import com.google.inject.ImplementedBy
import model.ContributorLink

@ImplementedBy(classOf[dao.AnormContributorLinkDao])
trait ContributorLinkDao {
  def getByStationQualito(idQualito: Int): Seq[ContributorLink]
}
