/*
 * Declares reads and inserts of qualitometer points, optionally filtered by support; Guice binds
 * AnormQualitometerPointDao by default.
 */
package dao.itf

import com.google.inject.ImplementedBy
import model.QualitometerPoint

@ImplementedBy(classOf[dao.AnormQualitometerPointDao])
trait QualitometerPointDao {
  def get(id: Double, support: Option[String]): Option[QualitometerPoint]
  def find(idQualito: Double, support: Option[String]): Option[List[QualitometerPoint]]
  /**
   * Procedure syntax makes this batch insert return Unit, unlike the single-point overload.
   */
  def insert (qualitometerPoints: Seq[QualitometerPoint], idqualito: Double)
  def insert (qualitometerPoint: QualitometerPoint, idqualito: Double): Option[QualitometerPoint]
}
