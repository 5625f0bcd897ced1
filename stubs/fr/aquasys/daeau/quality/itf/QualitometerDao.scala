// Stand-in for the maker's data-access library (fr.aquasys.daeau): qualitometers, events, operations, analyses, users. Not the original code.
package fr.aquasys.daeau.quality.itf

import anorm._
import com.google.inject.ImplementedBy
import fr.aquasys.daeau.quality.domain.QualitometerWithLinks
import fr.aquasys.daeau.quality.domain.input.SearchAnalysisInput
import fr.aquasys.daeau.quality.model.{AnalysisResult, Qualitometer, QualitometerLight, QualitometerOperation}
import fr.aquasys.daeau.station.links.StationLinks
import fr.aquasys.daeau.station.links.altimetrySystem.AltimetrySystem
import fr.aquasys.daeau.station.links.locations.StationLocation
import fr.aquasys.daeau.station.model.{StationEvent, StationSql}
import javax.inject.Inject
import org.joda.time.DateTime
import play.api.db.Database

@ImplementedBy(classOf[AnormQualitometerDao])
trait QualitometerDao {
  def get(id: Int): Option[Qualitometer]
  def getAllLight(ids: Seq[Int]): Seq[QualitometerLight]
  def getWithLinks(id: Int): Option[QualitometerWithLinks]
  def getQualitometerIdByFileName(fileName: String): Option[Int]
  def getInternalReference(id: Int): Option[String]
}

class AnormQualitometerDao @Inject()(database: Database) extends QualitometerDao {
  def get(id: Int): Option[Qualitometer] = database.withConnection { implicit c =>
    SQL"select * from qualitometres where codequalitometre = $id".as(Qualitometer.parser.singleOpt)
  }

  def getAllLight(ids: Seq[Int]): Seq[QualitometerLight] = if (ids.isEmpty) Nil else database.withConnection { implicit c =>
    SQL"select * from qualitometres where codequalitometre in ($ids) order by codebss".as(QualitometerLight.parser.*)
  }

  def getWithLinks(id: Int): Option[QualitometerWithLinks] = database.withConnection { implicit c =>
    def station[T](table: String, parser: RowParser[T]) =
      Some(SQL"select * from #$table where typestation = 'quality' and codestation = $id".as(parser.*))
    SQL"select bassinversant, typefr, typequalitometre, riviere from qualitometres where codequalitometre = $id"
      .as(Macro.parser[(Option[Double], Option[Double], Option[Double], Option[String])]("bassinversant", "typefr",
        "typequalitometre", "riviere").singleOpt)
      .map { case (watershed, frType, qualitometerType, river) => QualitometerWithLinks(watershed, frType, qualitometerType, river,
        Some(SQL"select code_me from lien_qualito_masse_eau where codequalitometre = $id".as(StationLinks.watermass.*)),
        station("stations_systemes_altimetriques", AltimetrySystem.parser),
        Some(SQL"select codereseau, datedebut from lien_qualito_reseaux where codequalitometre = $id".as(StationLinks.network.*)),
        station("lien_stations_entites_hydro", StationLinks.hydroEntity),
        station("lien_stations_aquiferes", StationLinks.aquifer),
        station("stations_localisations", StationLocation.parser))
      }
  }

  def getQualitometerIdByFileName(fileName: String): Option[Int] = database.withConnection { implicit c =>
    StationSql.idByFileName("qualitometres", "codequalitometre", "codebss", fileName)
  }

  def getInternalReference(id: Int): Option[String] = database.withConnection { implicit c =>
    StationSql.internalReference("qualitometres", "codequalitometre", id)
  }
}

@ImplementedBy(classOf[AnormQualitometerEventDao])
trait QualitometerEventDao {
  def find(id: Int): Seq[StationEvent]
}

class AnormQualitometerEventDao @Inject()(database: Database) extends QualitometerEventDao {
  def find(id: Int): Seq[StationEvent] = database.withConnection { implicit c => StationEvent.find("quality", id) }
}

@ImplementedBy(classOf[AnormQualityEventDao])
trait QualityEventDao {
  def addTechnicalEvent(id: Int, comment: String): Int
}

class AnormQualityEventDao @Inject()(database: Database) extends QualityEventDao {
  def addTechnicalEvent(id: Int, comment: String): Int =
    database.withConnection { implicit c => StationEvent.addTechnical("quality", id, comment) }
}

@ImplementedBy(classOf[AnormQualitometerOperationDao])
trait QualitometerOperationDao {
  def find(id: Double): Seq[QualitometerOperation]
}

class AnormQualitometerOperationDao @Inject()(database: Database) extends QualitometerOperationDao {
  def find(id: Double): Seq[QualitometerOperation] = database.withConnection { implicit c =>
    SQL"select datedebut from qualitometres_points_operations where codequalitometre = $id"
      .as(SqlParser.get[Option[DateTime]]("datedebut").map(QualitometerOperation(_)).*)
  }
}

@ImplementedBy(classOf[AnormAnalysisDao])
trait AnalysisDao {
  def searchAnalysis(criteria: SearchAnalysisInput, qualitometers: Seq[QualitometerLight]): Seq[AnalysisResult]
}

class AnormAnalysisDao @Inject()(database: Database) extends AnalysisDao {
  // Reads each station's analyses table (analyses_<code>), kept to the selected parameters when there is a selection.
  def searchAnalysis(criteria: SearchAnalysisInput, qualitometers: Seq[QualitometerLight]): Seq[AnalysisResult] =
    database.withConnection { implicit c =>
      val selection = criteria.selectionResults.getOrElse(Nil)
      qualitometers.flatMap { q =>
        val table = "\"" + ("analyses_" + q.code).map(ch => if (ch >= 'A' && ch <= 'Z') (ch + 32).toChar else ch).replace("\"", "\"\"") + "\""
        (if (selection.isEmpty) SQL"select * from #$table order by dateanalyse"
         else SQL"select * from #$table where codeparametre in ($selection) order by dateanalyse").as(AnalysisResult.parser(q).*)
      }
    }
}

@ImplementedBy(classOf[AnormUserDao])
trait UserDao

class AnormUserDao @Inject()() extends UserDao
