// Stand-in for the maker's data-access library (fr.aquasys.daeau): piezometers, their events and measures. Not the original code.
package fr.aquasys.daeau.piezometry.itf

import anorm._
import anorm.SqlParser._
import com.google.inject.ImplementedBy
import fr.aquasys.daeau.piezometry.domain.{PiezometerLinks, PiezometerWithLinks}
import fr.aquasys.daeau.piezometry.model.{Piezometer, PiezometerScale}
import fr.aquasys.daeau.piezometry.model.measure.PiezometerChronicRawMeasure
import fr.aquasys.daeau.station.links.StationLinks
import fr.aquasys.daeau.station.links.altimetrySystem.AltimetrySystem
import fr.aquasys.daeau.station.links.landmark.Landmark
import fr.aquasys.daeau.station.links.locations.StationLocation
import fr.aquasys.daeau.station.model.{StationEvent, StationSql}
import javax.inject.Inject
import org.joda.time.DateTime
import play.api.db.Database

@ImplementedBy(classOf[AnormPiezometerDaeau])
trait PiezometerDaeau {
  def find(id: Int): Option[Piezometer]
  def getWithLinks(id: Int): Option[PiezometerWithLinks]
  def getPiezometerScaleByBSS(code: String): Option[PiezometerScale]
  def getPiezometerIdByFileName(fileName: String): Option[Int]
  def getInternalReference(id: Int): Option[String]
}

class AnormPiezometerDaeau @Inject()(database: Database) extends PiezometerDaeau {
  def find(id: Int): Option[Piezometer] = database.withConnection { implicit c =>
    SQL"select * from piezometres where codepiezometre = $id".as(Piezometer.parser.singleOpt)
  }

  def getWithLinks(id: Int): Option[PiezometerWithLinks] = find(id).map(_ => database.withConnection { implicit c =>
    def station[T](table: String, parser: RowParser[T]) =
      Some(SQL"select * from #$table where typestation = 'piezometry' and codestation = $id".as(parser.*))
    PiezometerWithLinks(
      Some(SQL"select * from lien_piezo_intervenants where codepiezometre = $id".as(PiezometerLinks.contributor.*)),
      Some(SQL"select code_me from lien_piezo_masse_eau where codepiezometre = $id".as(StationLinks.watermass.*)),
      station("lien_stations_aquiferes", StationLinks.aquifer),
      Some(SQL"select * from lien_piezo_modes_mesures where codepiezometre = $id".as(PiezometerLinks.measureMethod.*)),
      station("stations_systemes_altimetriques", AltimetrySystem.parser),
      Some(SQL"select * from lien_piezo_info_geo where codepiezometre = $id".as(PiezometerLinks.geo.*)),
      Some(SQL"select * from lien_piezo_usages where codepiezometre = $id".as(PiezometerLinks.usage.*)),
      Some(SQL"select * from lien_piezo_accessibilites where codepiezometre = $id".as(PiezometerLinks.accessibility.*)),
      Some(SQL"select * from lien_piezo_reseaux where codepiezometre = $id".as(StationLinks.network.*)),
      station("lien_stations_entites_hydro", StationLinks.hydroEntity),
      station("stations_reperes", Landmark.parser),
      Some(SQL"select * from lien_piezo_lithologie where codepiezometre = $id".as(PiezometerLinks.lithology.*)),
      station("stations_localisations", StationLocation.parser))
  })

  def getPiezometerScaleByBSS(code: String): Option[PiezometerScale] = database.withConnection { implicit c =>
    SQL"""select max(m.valeur) filter (where m.datemesure >= date_trunc('year', now())) as maxyear,
          min(m.valeur) filter (where m.datemesure >= date_trunc('year', now())) as minyear,
          max(m.valeur) as maxtotal, min(m.valeur) as mintotal
          from piezometres p join piezometres_mesures m on m.codepiezometre = p.codepiezometre
          where p.codebss = $code group by p.codepiezometre limit 1"""
      .as(Macro.parser[PiezometerScale]("maxyear", "minyear", "maxtotal", "mintotal").singleOpt)
  }

  def getPiezometerIdByFileName(fileName: String): Option[Int] = database.withConnection { implicit c =>
    StationSql.idByFileName("piezometres", "codepiezometre", "codebss", fileName)
  }

  def getInternalReference(id: Int): Option[String] = database.withConnection { implicit c =>
    StationSql.internalReference("piezometres", "codepiezometre", id)
  }
}

@ImplementedBy(classOf[AnormPiezometryEventDao])
trait PiezometryEventDao {
  def getEvents(id: Int): Seq[StationEvent]
  def addTechnicalEvent(id: Int, comment: String): Int
}

class AnormPiezometryEventDao @Inject()(database: Database) extends PiezometryEventDao {
  def getEvents(id: Int): Seq[StationEvent] = database.withConnection { implicit c => StationEvent.find("piezometry", id) }
  def addTechnicalEvent(id: Int, comment: String): Int =
    database.withConnection { implicit c => StationEvent.addTechnical("piezometry", id, comment) }
}

@ImplementedBy(classOf[AnormPiezometerMeasureDao])
trait PiezometerMeasureDao {
  def getPiezometerMeasuresFromType(stationId: Int, typeId: Int, startDate: Option[DateTime],
                                    endDate: Option[DateTime]): Seq[PiezometerChronicRawMeasure]
  def getAnnualAverage(stationId: Int, typeId: Int): Option[Double]
}

class AnormPiezometerMeasureDao @Inject()(database: Database) extends PiezometerMeasureDao {
  def getPiezometerMeasuresFromType(stationId: Int, typeId: Int, startDate: Option[DateTime],
                                    endDate: Option[DateTime]): Seq[PiezometerChronicRawMeasure] =
    database.withConnection { implicit c =>
      StationSql.measures("piezometres_mesures", "codepiezometre", stationId, typeId, startDate, endDate, PiezometerChronicRawMeasure.parser)
    }

  // Mean of the yearly means; type -1 takes every type.
  def getAnnualAverage(stationId: Int, typeId: Int): Option[Double] = database.withConnection { implicit c =>
    SQL"""select avg(v) from (select avg(valeur) as v from piezometres_mesures
          where codepiezometre = $stationId and ($typeId = -1 or typemesure = $typeId)
          group by extract(year from datemesure)) y""".as(get[Option[Double]](1).single)
  }
}
