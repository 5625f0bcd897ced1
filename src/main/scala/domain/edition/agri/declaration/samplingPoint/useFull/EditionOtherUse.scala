/*
 * Holds one usage entry for editing, built from a provisional installation usage plus a period
 * label, and serialized to JSON.
 */
package domain.edition.agri.declaration.samplingPoint.useFull

import ai.x.play.json.Jsonx
import fr.aquasys.daeau.agri_mobile.links.declaration.installation.usage.InstallationUsageProvisionalWithLinks
import fr.aquasys.daeau.referentials.agri.itf.AgriculturalUseDao
import util.StringUtil

/**
 * The volume is kept twice: requestedVolume holds the text from StringUtil.getThousandFormat, and
 * requestedVolumeDb holds the raw number.
 */
case class EditionOtherUse(idUsage: Option[Long] = None,
                           usageName: Option[String] = None,
                           usagePeriod: Option[String] = None,
                           requestedVolume: Option[String] = None,
                           requestedVolumeDb: Option[Double] = None) {

  // The usage name comes from the referential entry matching the provisional usage
  def this(usageProvisional: InstallationUsageProvisionalWithLinks,
           periodes: String
          )(implicit usageDao: AgriculturalUseDao) =
    // The full referential list is fetched on every construction, and .get throws when no entry
    // has the provisional usage's idUsage.
    this(usageProvisional.idProvisionalUsage,
      usageDao.getAll.find(u => u.idUsage == usageProvisional.idUsage).get.description,
      Some(periodes),
      StringUtil.getThousandFormat(usageProvisional.requestedYearVolume),
      usageProvisional.requestedYearVolume
  )
}

object EditionOtherUse{
  /**
   * Derived from the constructor fields, so the JSON keys follow the field names.
   */
  implicit val format = Jsonx.formatAuto[EditionOtherUse]
}
