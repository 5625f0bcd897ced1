// Stand-in for the maker's data-access library (fr.aquasys.daeau): landmarks of a station. Not the original code.
package fr.aquasys.daeau.station.links.landmark

import anorm._
import com.google.inject.ImplementedBy
import javax.inject.Inject
import org.joda.time.DateTime
import play.api.db.Database

case class Landmark(startDate: Option[DateTime], endDate: Option[DateTime], origin: Option[Int], height: Option[Double])

object Landmark {
  val parser: RowParser[Landmark] = Macro.parser[Landmark]("datedebut", "datefin", "origine", "hauteur")
}

@ImplementedBy(classOf[AnormStationLandmarkDao])
trait StationLandmarkDao {
  def getLandmarks(stationType: String, id: Double): Seq[Landmark]
}

class AnormStationLandmarkDao @Inject()(database: Database) extends StationLandmarkDao {
  def getLandmarks(stationType: String, id: Double): Seq[Landmark] = database.withConnection { implicit c =>
    SQL"select * from stations_reperes where typestation = $stationType and codestation = $id".as(Landmark.parser.*)
  }
}
