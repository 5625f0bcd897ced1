/*
 * Declares plain data holders for station details: a projected location, a dated piezometer
 * contributor link, reports, campaigns, events, Crepins level ranges and contributors, plus
 * several empty classes.
 */
package model

import org.joda.time.DateTime

// Station link types read by model.bookmark.StationBookmarkBuilder.
class AltimetrySystem
class PiezometerNetworkLink
class PiezometerLandmark
class WaterMassLinkPiezometer
class PiezometerAquiferLink

case class Location(projection: Option[Int], x: Option[Double], y: Option[Double])

case class PiezometerContributorLink(idContributor: Option[Double], contributorType: Int, startDate: Option[DateTime],
                                     endDate: Option[DateTime], internalReference: Option[String])

/**
 * Unlike the case classes here, Contributors is a plain class, so two instances compare by
 * reference, not by field values.
 */
class Contributors(val id: Int, val siret: String, val name: String, val mnemonic: String)

case class Report(id: Int, title: Option[String], content: Option[String], author: Option[String],
                  publicationDate: Option[String])

case class Campaign(id: Int)

case class Event(comment: String, eventDate: DateTime)

case class Crepins(startLevel: Double, endLevel: Double, roof: Option[Double], basement: Option[Double], aquifer: String)
