// Stand-in for the maker's data-access library (fr.aquasys.daeau): qualitometer with its links. Not the original code.
package fr.aquasys.daeau.quality.domain

import fr.aquasys.daeau.station.links.{StationAquiferLink, StationHydroEntityLink, StationNetworkLink, StationWatermassLink}
import fr.aquasys.daeau.station.links.altimetrySystem.AltimetrySystem
import fr.aquasys.daeau.station.links.locations.StationLocation

case class QualitometerWithLinks(watershed: Option[Double], frType: Option[Double], qualitometerType: Option[Double],
                                 river: Option[String],
                                 link_watermasses: Option[Seq[StationWatermassLink]],
                                 link_altimetrySystems: Option[Seq[AltimetrySystem]],
                                 link_networks: Option[Seq[StationNetworkLink]],
                                 link_hydroEntity: Option[Seq[StationHydroEntityLink]],
                                 link_aquifers: Option[Seq[StationAquiferLink]],
                                 link_locations: Option[Seq[StationLocation]])
