package domain.edition.agri.declaration

import ai.x.play.json.Jsonx
import domain.edition.agri.declaration.samplingPoint.useFull.EditionVariousUse
import play.api.libs.json.Format
import util.StringUtil

/** The uses of a sampling point; the empty edition holds one blank entry. */
case class EditionUse(link_variousUses: Option[Seq[EditionVariousUse]] = None)

/** The volume read on a sampling point's counters. */
case class EditionUseRealSummary(idInstallation: Option[Long], code: Option[String], realVolume: Option[String], realVolumeDb: Option[Double]) {
  def this(point: EditionSamplingPoint, volume: Double) =
    this(point.idInstallation, point.code, StringUtil.getThousandFormat(Some(volume)), Some(volume))
}

/** The volume requested for a sampling point's uses. */
case class EditionUseRequestedSummary(idInstallation: Option[Long], code: Option[String], requestedVolume: Option[String],
                                      requestedVolumeDb: Option[Double]) {
  def this(point: EditionSamplingPoint, volume: Double) =
    this(point.idInstallation, point.code, StringUtil.getThousandFormat(Some(volume)), Some(volume))
}

object EditionUse {
  implicit val format: Format[EditionUse] = Jsonx.formatCaseClass[EditionUse]
}

object EditionUseRealSummary {
  implicit val format: Format[EditionUseRealSummary] = Jsonx.formatCaseClass[EditionUseRealSummary]
}

object EditionUseRequestedSummary {
  implicit val format: Format[EditionUseRequestedSummary] = Jsonx.formatCaseClass[EditionUseRequestedSummary]
}
