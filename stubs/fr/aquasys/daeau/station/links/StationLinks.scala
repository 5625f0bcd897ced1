// Stand-in for the maker's data-access library (fr.aquasys.daeau): links shared by piezometers and qualitometers. Not the original code.
package fr.aquasys.daeau.station.links

import anorm._
import org.joda.time.DateTime

case class StationNetworkLink(idNetwork: Option[Int], startDate: Option[DateTime])
case class StationWatermassLink(watermassCode: String)
case class StationAquiferLink(aquiferCode: Option[Int], comment: Option[String])
case class StationHydroEntityLink(hydrologicalEntity: Option[String])

object StationLinks {
  val network: RowParser[StationNetworkLink] = Macro.parser[StationNetworkLink]("codereseau", "datedebut")
  val watermass: RowParser[StationWatermassLink] = Macro.parser[StationWatermassLink]("code_me")
  val aquifer: RowParser[StationAquiferLink] = Macro.parser[StationAquiferLink]("codeaquifere", "commentaire")
  val hydroEntity: RowParser[StationHydroEntityLink] = Macro.parser[StationHydroEntityLink]("entitehydro")
}
