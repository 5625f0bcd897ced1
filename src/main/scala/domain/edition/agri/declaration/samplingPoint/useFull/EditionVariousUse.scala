/*
 * Holds one usage line of a declaration edition: an optional id, name, period, display-formatted
 * volume and raw volume. The secondary constructor fills it from a provisional usage, and the
 * companion supplies the implicit Play JSON format.
 */
package domain.edition.agri.declaration.samplingPoint.useFull

import ai.x.play.json.Jsonx
import fr.aquasys.daeau.agri_mobile.links.declaration.installation.usage.InstallationUsageProvisionalWithLinks
import fr.aquasys.daeau.referentials.agri.itf.AgriculturalUseDao
import util.StringUtil

/**
 * requestedVolume is the thousand-formatted text of requestedVolumeDb, and both come from the same
 * provisional value.
 */
case class EditionVariousUse(idUsage: Option[Long] = None,
                             usageName: Option[String] = None,
                             usagePeriod: Option[String] = None,
                             requestedVolume: Option[String] = None,
                             requestedVolumeDb: Option[Double] = None) {

  // Builds the edition line from a provisional usage; the usage name comes from the referential usage with the same id
  def this (usageProvisional: InstallationUsageProvisionalWithLinks, periodes: String)(implicit usageDao: AgriculturalUseDao) =
    // The referential list is loaded on every call, and `.get` throws NoSuchElementException when
    // no referential usage matches the id.
    this(usageProvisional.idProvisionalUsage,
      usageDao.getAll.find(u => u.idUsage == usageProvisional.idUsage).get.description,
      Some(periodes),
      StringUtil.getThousandFormat(usageProvisional.requestedYearVolume),
      usageProvisional.requestedYearVolume
    )

}

object EditionVariousUse {
  /**
   * Implicit, so Play JSON reads and writes this class wherever the companion is in scope.
   */
  implicit val format = Jsonx.formatCaseClass[EditionVariousUse]
}
