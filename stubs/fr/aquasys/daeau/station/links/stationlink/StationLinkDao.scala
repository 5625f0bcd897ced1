// Stand-in for the maker's data-access library (fr.aquasys.daeau): stations linked to a station (lien_stations). Not the original code.
package fr.aquasys.daeau.station.links.stationlink

import anorm._
import com.google.inject.ImplementedBy
import javax.inject.Inject
import play.api.db.Database

case class StationLink(code: String)

@ImplementedBy(classOf[AnormStationLinkDao])
trait StationLinkDao {
  def get(code: String, stationType: Int): Seq[StationLink]
}

class AnormStationLinkDao @Inject()(database: Database) extends StationLinkDao {
  // The stations of the given type linked to the station with this code.
  def get(code: String, stationType: Int): Seq[StationLink] = database.withConnection { implicit c =>
    SQL"select idstation from lien_stations where idstationliee = $code and typestation = $stationType"
      .as(SqlParser.str("idstation").map(StationLink(_)).*)
  }
}
