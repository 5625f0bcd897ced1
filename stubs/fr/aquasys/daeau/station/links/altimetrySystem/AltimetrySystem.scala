// Stand-in for the maker's data-access library (fr.aquasys.daeau): altimetry systems of a station. Not the original code.
package fr.aquasys.daeau.station.links.altimetrySystem

import anorm._
import com.google.inject.ImplementedBy
import javax.inject.Inject
import org.joda.time.DateTime
import play.api.db.Database

case class AltimetrySystem(startDate: Option[DateTime], natureCode: Option[Int], altitude: Option[Double], comment: Option[String])

object AltimetrySystem {
  val parser: RowParser[AltimetrySystem] = Macro.parser[AltimetrySystem]("datedebut", "codenature", "altitude", "commentaire")
}

@ImplementedBy(classOf[AnormStationAltimetrySystemDao])
trait StationAltimetrySystemDao {
  def getAltimetrySystems(stationType: String, id: Double): Seq[AltimetrySystem]
}

class AnormStationAltimetrySystemDao @Inject()(database: Database) extends StationAltimetrySystemDao {
  def getAltimetrySystems(stationType: String, id: Double): Seq[AltimetrySystem] = database.withConnection { implicit c =>
    SQL"select * from stations_systemes_altimetriques where typestation = $stationType and codestation = $id".as(AltimetrySystem.parser.*)
  }
}
