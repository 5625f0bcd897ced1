// Stand-in for the maker's data-access library (fr.aquasys.daeau): hydrometric stations, their events and measures. Not the original code.
package fr.aquasys.daeau.hydrometry.itf

import anorm._
import com.google.inject.ImplementedBy
import fr.aquasys.daeau.hydrometry.model.{HydroStation, HydrologicalMeasure}
import fr.aquasys.daeau.station.model.{StationEvent, StationSql}
import javax.inject.Inject
import org.joda.time.DateTime
import play.api.db.Database

@ImplementedBy(classOf[AnormHydrologicalStationDao])
trait HydrologicalStationDao {
  def get(id: Double): Option[HydroStation]
  def getHydrometerIdByFileName(fileName: String): Option[Int]
  def getInternalReference(id: Int): Option[String]
}

class AnormHydrologicalStationDao @Inject()(database: Database) extends HydrologicalStationDao {
  def get(id: Double): Option[HydroStation] = database.withConnection { implicit c =>
    SQL"select * from hydrometres where codehydrometre = $id".as(HydroStation.parser.singleOpt)
  }

  def getHydrometerIdByFileName(fileName: String): Option[Int] = database.withConnection { implicit c =>
    StationSql.idByFileName("hydrometres", "codehydrometre", "code", fileName)
  }

  def getInternalReference(id: Int): Option[String] = database.withConnection { implicit c =>
    StationSql.internalReference("hydrometres", "codehydrometre", id)
  }
}

@ImplementedBy(classOf[AnormHydrometryEventDao])
trait HydrometryEventDao {
  def addTechnicalEvent(id: Int, comment: String): Int
}

class AnormHydrometryEventDao @Inject()(database: Database) extends HydrometryEventDao {
  def addTechnicalEvent(id: Int, comment: String): Int =
    database.withConnection { implicit c => StationEvent.addTechnical("hydrometry", id, comment) }
}

@ImplementedBy(classOf[AnormHydrometryMeasureDao])
trait HydrometryMeasureDao {
  def getBruteMeasures(stationId: String, startDate: Option[DateTime], endDate: Option[DateTime]): Seq[HydrologicalMeasure]
  def getHydrologicalMeasuresFromType(stationId: Int, typeId: Int, startDate: Option[DateTime],
                                      endDate: Option[DateTime]): Seq[HydrologicalMeasure]
}

class AnormHydrometryMeasureDao @Inject()(database: Database) extends HydrometryMeasureDao {
  // Every type of measure of the station.
  def getBruteMeasures(stationId: String, startDate: Option[DateTime], endDate: Option[DateTime]): Seq[HydrologicalMeasure] =
    getHydrologicalMeasuresFromType(stationId.toInt, -1, startDate, endDate)

  def getHydrologicalMeasuresFromType(stationId: Int, typeId: Int, startDate: Option[DateTime],
                                      endDate: Option[DateTime]): Seq[HydrologicalMeasure] = database.withConnection { implicit c =>
    StationSql.measures("hydrometres_mesures", "codehydrometre", stationId, typeId, startDate, endDate, HydrologicalMeasure.parser)
  }
}
