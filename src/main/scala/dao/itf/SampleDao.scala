/*
 * Declares sample retrieval between optional dates and a code-point lookup, defaulting to
 * AnormSampleDao via Guice.
 */
package dao.itf

import org.joda.time.DateTime
import model.SampleEdilabo
import com.google.inject.ImplementedBy

@ImplementedBy(classOf[dao.AnormSampleDao])
trait SampleDao {
  def getByDate(id: Double, startDate: Option[DateTime], endDate: Option[DateTime]): Seq[SampleEdilabo]
  def getcodePoint(id: Int, prev: Int): Option[Double]
}
