/*
 * Declares threshold lookup by id and parameter thresholds by type, defaulting to
 * AnormThresholdDao.
 */
package dao.itf

import com.google.inject.ImplementedBy
import model.{ParameterThreshold, Threshold}

@ImplementedBy(classOf[dao.AnormThresholdDao])
trait ThresholdDao {
  def get(id: Integer): Option[Threshold]

  def findParameterThresholds(typeId: Int): Seq[ParameterThreshold]
}
