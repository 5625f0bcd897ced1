package util

object ThresholdUtil {
  /** The type as stored in analyses_seuils_titres.champ. */
  def getThresholdType(thresholdType: Option[String]): Option[String] = thresholdType
}
