// Stand-in for the maker's data-access library (fr.aquasys.daeau): location of a station. Not the original code.
package fr.aquasys.daeau.station.links.locations

import anorm._

case class StationLocation(z: Option[Double])

object StationLocation {
  val parser: RowParser[StationLocation] = SqlParser.get[Option[Double]]("z").map(StationLocation(_))
}
