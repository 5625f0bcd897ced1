// Stand-in for the maker's data-access library (fr.aquasys.daeau): pluviometers, their events and measures. Not the original code.
package fr.aquasys.daeau.pluviometry.itf

import anorm._
import com.google.inject.ImplementedBy
import fr.aquasys.daeau.pluviometry.model.Pluviometer
import fr.aquasys.daeau.pluviometry.model.chronic.PluvioChronicMeasure
import fr.aquasys.daeau.station.model.{StationEvent, StationSql}
import javax.inject.Inject
import org.joda.time.DateTime
import play.api.db.Database

@ImplementedBy(classOf[AnormPluviometerDao])
trait PluviometerDao {
  def get(id: Int): Option[Pluviometer]
  def getPluviometerIdByFileName(fileName: String): Option[Int]
  def getInternalReference(id: Int): Option[String]
}

class AnormPluviometerDao @Inject()(database: Database) extends PluviometerDao {
  def get(id: Int): Option[Pluviometer] = database.withConnection { implicit c =>
    SQL"select * from pluviometres where codepluviometre = $id".as(Pluviometer.parser.singleOpt)
  }

  def getPluviometerIdByFileName(fileName: String): Option[Int] = database.withConnection { implicit c =>
    StationSql.idByFileName("pluviometres", "codepluviometre", "code", fileName)
  }

  def getInternalReference(id: Int): Option[String] = database.withConnection { implicit c =>
    StationSql.internalReference("pluviometres", "codepluviometre", id)
  }
}

@ImplementedBy(classOf[AnormPluviometryEventDao])
trait PluviometryEventDao {
  def addTechnicalEvent(id: Int, comment: String): Int
}

class AnormPluviometryEventDao @Inject()(database: Database) extends PluviometryEventDao {
  def addTechnicalEvent(id: Int, comment: String): Int =
    database.withConnection { implicit c => StationEvent.addTechnical("pluviometry", id, comment) }
}

@ImplementedBy(classOf[AnormPluvioChronicDao])
trait PluvioChronicDao {
  def getMeasures(stationId: Int, typeId: Int, startDate: Option[DateTime], endDate: Option[DateTime]): Seq[PluvioChronicMeasure]
}

class AnormPluvioChronicDao @Inject()(database: Database) extends PluvioChronicDao {
  def getMeasures(stationId: Int, typeId: Int, startDate: Option[DateTime], endDate: Option[DateTime]): Seq[PluvioChronicMeasure] =
    database.withConnection { implicit c =>
      StationSql.measures("pluviometres_mesures", "codepluviometre", stationId, typeId, startDate, endDate, PluvioChronicMeasure.parser)
    }
}
