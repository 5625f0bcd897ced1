// Stand-in for the maker's utility library (fr.aquasys.utils): station chronicles, per day by mode, and piezometer depths. Not the original code.
package fr.aquasys.utils

import fr.aquasys.daeau.hydrometry.itf.HydrometryMeasureDao
import fr.aquasys.daeau.hydrometry.model.HydrologicalMeasure
import fr.aquasys.daeau.piezometry.itf.PiezometerMeasureDao
import fr.aquasys.daeau.piezometry.model.measure.PiezometerChronicRawMeasure
import fr.aquasys.daeau.pluviometry.itf.PluvioChronicDao
import fr.aquasys.daeau.pluviometry.model.chronic.PluvioChronicMeasure
import fr.aquasys.daeau.station.links.altimetrySystem.AltimetrySystem
import fr.aquasys.daeau.station.links.landmark.Landmark
import org.joda.time.DateTime

private[utils] object Daily {
  // One measure per day with the mode's MAX, MIN, AVERAGE or SUM of its values; other modes keep the measures.
  def apply[M](measures: Seq[M], mode: Option[String])(date: M => DateTime, value: M => Option[Double])(rebuild: (M, DateTime, Double) => M): Seq[M] = {
    val reduce: Option[Seq[Double] => Double] = mode.collect {
      case m if m.endsWith("MAX") => _.max
      case m if m.endsWith("MIN") => _.min
      case m if m.endsWith("AVERAGE") => v => v.sum / v.size
      case "SUM" => _.sum
    }
    reduce.fold(measures)(r => measures.filter(value(_).isDefined).groupBy(date(_).withTimeAtStartOfDay).toSeq
      .sortBy(_._1.getMillis).map { case (day, ms) => rebuild(ms.head, day, r(ms.flatMap(value(_)))) })
  }
}

object PiezometryUtils {
  def getPiezoMeasures(id: Int, dataType: Int, startDate: Option[DateTime], endDate: Option[DateTime], validOnly: Option[Boolean], mode: Option[String])
                      (implicit piezometerMeasureDao: PiezometerMeasureDao): Seq[PiezometerChronicRawMeasure] =
    Daily(piezometerMeasureDao.getPiezometerMeasuresFromType(id, dataType, startDate, endDate), mode)(_.date, _.value)((m, d, v) => m.copy(date = d, value = Some(v)))

  // The system in force at the landmark's start: the latest one starting on or before it.
  def getLandmarkSysAlti(landmark: Landmark, systems: Seq[AltimetrySystem]): Option[AltimetrySystem] =
    systems.filter(s => s.startDate.forall(d => landmark.startDate.forall(!d.isAfter(_)))).sortBy(_.startDate.map(_.getMillis)).lastOption

  // Depth below the latest landmark (its height plus its system's altitude) of a measure's level; throws when one is missing.
  def getDepthFromLastLandmark(measure: PiezometerChronicRawMeasure, landmarks: Seq[Landmark], refAltis: Seq[AltimetrySystem]): Double = {
    val landmark = landmarks.maxBy(_.startDate.map(_.getMillis))
    landmark.height.get + getLandmarkSysAlti(landmark, refAltis).flatMap(_.altitude).get - measure.value.get
  }
}

object HydrometryUtils {
  def getHydroMeasures(id: Int, dataType: Int, startDate: Option[DateTime], endDate: Option[DateTime], mode: Option[String])
                      (implicit hydrometryMeasureDao: HydrometryMeasureDao): Seq[HydrologicalMeasure] =
    Daily(hydrometryMeasureDao.getHydrologicalMeasuresFromType(id, dataType, startDate, endDate), mode)(
      m => m.creationDate.withMillisOfDay(m.hour.getMillisOfDay), _.value)((m, d, v) => m.copy(creationDate = d, hour = d, value = Some(v)))
}

object PluviometryUtils {
  def getPluvioMeasures(id: Int, dataType: Int, startDate: Option[DateTime], endDate: Option[DateTime], validOnly: Option[Boolean], mode: Option[String])
                       (implicit pluvioChronicDao: PluvioChronicDao): Seq[PluvioChronicMeasure] =
    Daily(pluvioChronicDao.getMeasures(id, dataType, startDate, endDate), mode)(_.date, _.value)((m, d, v) => m.copy(date = d, value = Some(v)))
}
