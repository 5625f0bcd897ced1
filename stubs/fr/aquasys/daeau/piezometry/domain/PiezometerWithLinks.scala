// Stand-in for the maker's data-access library (fr.aquasys.daeau): piezometer links. Not the original code.
package fr.aquasys.daeau.piezometry.domain

import anorm._
import fr.aquasys.daeau.station.links.{StationAquiferLink, StationHydroEntityLink, StationNetworkLink, StationWatermassLink}
import fr.aquasys.daeau.station.links.altimetrySystem.AltimetrySystem
import fr.aquasys.daeau.station.links.landmark.Landmark
import fr.aquasys.daeau.station.links.locations.StationLocation
import org.joda.time.DateTime

case class PiezometerContributorLink(idContributor: Option[Int], contributorType: Option[Int], startDate: Option[DateTime],
                                     internalReference: Option[String])
case class PiezometerMeasureMethodLink(startDate: Option[DateTime], endDate: Option[DateTime], method: Option[Int],
                                       periodicity: Option[Int], comment: Option[String], depth: Option[Double])
case class PiezometerGeoLink(ignMap: Option[String], parcel: Option[String], section: Option[String])
case class PiezometerUsageLink(startDate: Option[DateTime], usageCode: Option[Int], descriptive: Option[String])
case class PiezometerAccessibilityLink(startDate: Option[DateTime], codeCondition: Option[Int], description: Option[String])
case class PiezometerLithologyLink(lithologyType: Option[Int])

object PiezometerLinks {
  val contributor: RowParser[PiezometerContributorLink] =
    Macro.parser[PiezometerContributorLink]("codeintervenant", "typeintervenant", "datedebut", "referenceinterne")
  val measureMethod: RowParser[PiezometerMeasureMethodLink] =
    Macro.parser[PiezometerMeasureMethodLink]("datedebut", "datefin", "methode", "periodicite", "commentaire", "profondeur")
  val geo: RowParser[PiezometerGeoLink] = Macro.parser[PiezometerGeoLink]("carteign", "parcelle", "section")
  val usage: RowParser[PiezometerUsageLink] = Macro.parser[PiezometerUsageLink]("datedebut", "codeusage", "description")
  val accessibility: RowParser[PiezometerAccessibilityLink] =
    Macro.parser[PiezometerAccessibilityLink]("datedebut", "codecondition", "description")
  val lithology: RowParser[PiezometerLithologyLink] = Macro.parser[PiezometerLithologyLink]("codelithologie")
}

case class PiezometerWithLinks(link_contributors: Option[Seq[PiezometerContributorLink]],
                               link_watermasses: Option[Seq[StationWatermassLink]],
                               link_aquifers: Option[Seq[StationAquiferLink]],
                               link_measureMethod: Option[Seq[PiezometerMeasureMethodLink]],
                               link_altimetrySystems: Option[Seq[AltimetrySystem]],
                               link_geo: Option[Seq[PiezometerGeoLink]],
                               link_usages: Option[Seq[PiezometerUsageLink]],
                               link_accessibilities: Option[Seq[PiezometerAccessibilityLink]],
                               link_networks: Option[Seq[StationNetworkLink]],
                               link_hydroEntity: Option[Seq[StationHydroEntityLink]],
                               link_landmarks: Option[Seq[Landmark]],
                               link_lithologicType: Option[Seq[PiezometerLithologyLink]],
                               link_locations: Option[Seq[StationLocation]])
