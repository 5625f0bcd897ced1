/*
 * Fills a MapOfBookmarks with text values drawn from a station's optional related records, keyed
 * by BookmarksEnum names. buildStationBookmarks works through each supplied list in a fixed order
 * and writes to the map in one of three ways: one key per item (campaigns, locations,
 * contributors), a value built up under one key (lithologies, events), or the fields of one chosen
 * item (the lowest-id report, the first and last crepins entry by startLevel). Each Option
 * argument that is None is skipped and leaves the map untouched. A separate helper asks getPic to
 * scan a directory for image names that match tag fragments, and stores the first match under each
 * photo key.
 */
package model.bookmark

import java.io.File
import java.util.Calendar

import fr.aquasys.daeau.referentials.contact.Contact
import model._
import model.piezometer.{AccessibilityMode, Equipment, EquipmentDescription, MeasurementMode}
import org.joda.time.format.DateTimeFormat

class StationBookmarkBuilder {

  /**
   * Prints event dates and contributor start and end dates as day/month/year text.
   */
  private val formatter = DateTimeFormat.forPattern("dd/MM/YYYY")
  val now = Calendar.getInstance()
  private val yearFormatter = DateTimeFormat.forPattern("yyyy")

  /**
   * Every argument after the map defaults to None, so callers pass only the lists they hold. All
   * results are written into mapOfBookmarks in place.
   */
  def buildStationBookmarks(mapOfBookmarks: MapOfBookmarks,
                            listOfAltimetrySystems: Option[Seq[AltimetrySystem]] = None,
                            contact: Option[Contact] = None,
                            listOfLocations: Option[Seq[Location]] = None,
                            listOfLithologies: Option[Seq[Lithology]] = None,
                            listOfNetworks: Option[Seq[PiezometerNetworkLink]] = None,
                            listOfLandMarks: Option[Seq[PiezometerLandmark]] = None,
                            listOfContributors: Option[Seq[PiezometerContributorLink]] = None,
                            listOfMeasurements: Option[Seq[MeasurementMode]] = None,
                            equipment: Option[Equipment] = None,
                            waterMass: Option[WaterMassLinkPiezometer] = None,
                            aquifer: Option[PiezometerAquiferLink] = None,
                            listOfReports: Option[Seq[Report]] = None,
                            listOfGeneralReports: Option[Seq[Report]] = None,
                            listOfAccessibilities: Option[Seq[AccessibilityMode]] = None,
                            listOfEquipmentDescriptions: Option[Seq[EquipmentDescription]] = None,
                            listOfUsages: Option[Seq[WaterUsageLinkPiezo]] = None,
                            listOfCampaigns: Option[Seq[Campaign]] = None,
                            listOfEvents: Option[Seq[Event]] = None,
                            listOfCrepins: Option[Seq[Crepins]] = None) = {

    var lastRepere = 0.0
    val value = mapOfBookmarks.getValue(BookmarksEnum.COORDONNEE_REPERE.toString)
    if (value != "")
      lastRepere = value.toDouble

    // Each lithology id goes to concat under the single LITHOLOGIE key, in list order.
    listOfLithologies match {
      case Some(lithologies) =>
        for (l <- lithologies) {
          mapOfBookmarks.concat(BookmarksEnum.LITHOLOGIE, l.id)
        }
      case None =>
    }

    listOfReports match {
      case Some(reports) =>
        // The nonEmpty guard is needed because head throws on an empty list. Sorting by ascending
        // id picks the smallest id: for ids 7, 3 and 5, report 3 fills all four bulletin keys.
        if (reports.nonEmpty) {
          val sortedList = reports.sortWith(_.id < _.id)
          mapOfBookmarks.addValue(BookmarksEnum.TITRE_BULLETIN, sortedList.head.title)
          mapOfBookmarks.addValue(BookmarksEnum.COMMENT_BULLETIN, sortedList.head.content)
          mapOfBookmarks.addValue(BookmarksEnum.AUTEUR_BULLETIN, sortedList.head.author)
          mapOfBookmarks.addValue(BookmarksEnum.DATE_BULLETIN, sortedList.head.publicationDate)
        }
      case None =>
    }

    listOfGeneralReports match {
      case Some(reports) =>
        // Same selection as the reports above, but written to the general-bulletin keys.
        if (reports.nonEmpty) {
          val sortedList = reports.sortWith(_.id < _.id)
          mapOfBookmarks.addValue(BookmarksEnum.TITRE_G_BULLETIN, sortedList.head.title)
          mapOfBookmarks.addValue(BookmarksEnum.COMMENT_G_BULLETIN, sortedList.head.content)
          mapOfBookmarks.addValue(BookmarksEnum.AUTEUR_G_BULLETIN, sortedList.head.author)
          mapOfBookmarks.addValue(BookmarksEnum.DATE_G_BULLETIN, sortedList.head.publicationDate)
        }
      case None =>
    }

    listOfCampaigns match {
      case Some(campaigns) =>
        for (c <- campaigns) {
          // Each campaign gets its own key: the CAMPAGNE text with the id appended, so id 12 gives
          // that text followed by 12, marked with "X". Two campaigns with the same id write the
          // same key.
          mapOfBookmarks.addValue(BookmarksEnum.CAMPAGNE.toString + c.id, "X")
        }
      case None =>
    }

    listOfEvents match {
      case Some(events) =>
        for (e <- events) {
          // An event with a null comment is skipped entirely, date included. A kept event becomes
          // its formatted date, " - ", and then the comment, passed to concat under EVENEMENTS.
          if (e.comment != null) {
            val event = formatter.print(e.eventDate) + " - " + e.comment
            mapOfBookmarks.concat(BookmarksEnum.EVENEMENTS, event)
          }
        }
      case None =>
    }

    listOfCrepins match {
      case Some(crepins) =>
        if (crepins.nonEmpty) {
          // After an ascending sort on startLevel, head fills the _H_ keys and last fills the _F_
          // keys. With a single entry, both sets come from that entry. An aquifer key is written
          // only when the aquifer is non-null, so any earlier value under it stays.
          val sortedList = crepins.sortWith(_.startLevel < _.startLevel)
          mapOfBookmarks.addValue(BookmarksEnum.CREP_H_PROF_DEBUT, sortedList.head.startLevel)
          mapOfBookmarks.addValue(BookmarksEnum.CREP_H_PROF_FIN, sortedList.head.endLevel)
          mapOfBookmarks.addValue(BookmarksEnum.CREP_H_TOIT_AQUI, sortedList.head.roof)
          mapOfBookmarks.addValue(BookmarksEnum.CREP_H_FOND_AQUI, sortedList.head.basement)
          if (sortedList.head.aquifer != null)
            mapOfBookmarks.addValue(BookmarksEnum.CREP_H_AQUIFERE, sortedList.head.aquifer)
          mapOfBookmarks.addValue(BookmarksEnum.CREP_F_PROF_DEBUT, sortedList.last.startLevel)
          mapOfBookmarks.addValue(BookmarksEnum.CREP_F_PROF_FIN, sortedList.last.endLevel)
          mapOfBookmarks.addValue(BookmarksEnum.CREP_F_TOIT_AQUI, sortedList.last.roof)
          mapOfBookmarks.addValue(BookmarksEnum.CREP_F_FOND_AQUI, sortedList.last.basement)
          if (sortedList.last.aquifer != null)
            mapOfBookmarks.addValue(BookmarksEnum.CREP_F_AQUIFERE, sortedList.last.aquifer)
        }
      case None =>
    }

    listOfLocations match {
      case Some(locations) =>
        for (l <- locations) {
          // A location with no projection is skipped. With projection p, the keys are the X or Y
          // key text plus "_" plus p, so each projection gets its own pair. Two locations sharing
          // a projection write the same keys.
          l.projection match {
            case Some(p) =>
              mapOfBookmarks.addValue(BookmarksEnum.COORDONNEE_X_.toString + "_" + p, l.x)
              mapOfBookmarks.addValue(BookmarksEnum.COORDONNEE_Y_.toString + "_" + p, l.y)
            case None =>
          }
        }
      case None =>
    }

    listOfContributors match {
      case Some(contributors) =>
        for (c <- contributors) {
          // A contributor without idContributor is skipped. Every key is suffixed with
          // contributorType, so each type has its own set of keys.
          c.idContributor match {
            case Some(id) =>
              // Built from the id alone, with its other constructor arguments null. Its siret and
              // name are read below.
              var contributor = new Contributors(id.toInt, null, null, null)
              mapOfBookmarks.addValue(BookmarksEnum.C_.toString + c.contributorType, id)
              // The writes are nested: DEB_ needs a startDate, while FIN_, REF_, SIRET_ and
              // INTER_NOM_ need both dates. A contributor with only an endDate gets just the C_
              // key.
              c.startDate match {
                case Some(d) =>
                  mapOfBookmarks.addValue(BookmarksEnum.DEB_.toString + c.contributorType, formatter.print(d))
                  c.endDate match {
                    case Some(d1) =>
                      mapOfBookmarks.addValue(BookmarksEnum.FIN_.toString + c.contributorType, formatter.print(d1))
                      mapOfBookmarks.addValue(BookmarksEnum.REF_.toString + c.contributorType, c.internalReference)
                      mapOfBookmarks.addValue(BookmarksEnum.SIRET_.toString + c.contributorType, contributor.siret)
                      mapOfBookmarks.addValue(BookmarksEnum.INTER_NOM_.toString + c.contributorType, contributor.name)
                    case None =>
                  }
                case None =>
              }
            case None =>
          }
        }
      case None =>
        null
    }
  }

  /**
   * For each photo key, asks getPic for a file in dirname whose name contains one of the tag
   * fragments and does not end with an excluded suffix. A match is stored as dirname joined
   * directly to the file name. The directory is listed again on every call.
   */
  private def buildPictures(mapOfBookmarks: MapOfBookmarks) = {
    val dirname = "d:/"
    var picture = getPic(dirname, List("_site", "_A", " site", " A"),
      List("_271", "_231", "_101", "_131", "_031"))

    if (picture != "") {
      mapOfBookmarks.addValue(BookmarksEnum.PHOTO_SITE, dirname + picture)
    }

    picture = getPic(dirname, List("_repere", "_R", " repere", " R"),
      List("_271", "_231", "_101", "_131", "_031"))
    if (picture != "") {
      mapOfBookmarks.addValue(BookmarksEnum.PHOTO_REPERE, dirname + picture)
    }

    picture = getPic(dirname, List("_carte", "_S", " carte", " S"),
      List("_271", "_231", "_101", "_131", "_031"))
    if (picture != "") {
      mapOfBookmarks.addValue(BookmarksEnum.PHOTO_CARTE, dirname + picture)
    }

    // From here on, the exclusion list also carries the _IBD, _IBGDCE and _IBMR suffixes.
    picture = getPic(dirname, List("_amont", "_AM", " amont", " AM"),
      List("_271", "_231", "_101", "_131", "_031", "_IBD", "_IBGDCE", "_IBMR"))
    if (picture != "") {
      mapOfBookmarks.addValue(BookmarksEnum.PHOTO_AMONT, dirname + picture)
    }

    picture = getPic(dirname, List("_aval", "_AV", " aval", " AV"),
      List("_271", "_231", "_101", "_131", "_031", "_IBD", "_IBGDCE", "_IBMR"))
    if (picture != "") {
      mapOfBookmarks.addValue(BookmarksEnum.PHOTO_AVAL, dirname + picture)
    }

    picture = getPic(dirname, List("_coupe", "_C", " coupe", " C"),
      List("_271", "_231", "_101", "_131", "_031", "_IBD", "_IBGDCE", "_IBMR"))
    if (picture != "") {
      mapOfBookmarks.addValue(BookmarksEnum.PHOTO_COUPE, dirname + picture)
    }

    // The "_P" fragment also matches names containing "_PA", "_P1" and so on. One file can
    // therefore fill both PHOTO_P and a lettered key below.
    picture = getPic(dirname, List("_station", "_P", " station", " P"),
      List("_271", "_231", "_101", "_131", "_031", "_IBD", "_IBGDCE", "_IBMR"))
    if (picture != "") {
      mapOfBookmarks.addValue(BookmarksEnum.PHOTO_P, dirname + picture)
    }

    // The lettered keys append a letter, A to E, to the PHOTO_P key text. Each letter has its own
    // fragments, such as "_PA", "_P1" or "_photo_1".
    picture = getPic(dirname, List("_PA", "_P1", "_photo_1"),
      List("_271", "_231", "_101", "_131", "_031", "_IBD", "_IBGDCE", "_IBMR"))
    if (picture != "") {
      mapOfBookmarks.addValue(BookmarksEnum.PHOTO_P.toString + "A", dirname + picture)
    }

    picture = getPic(dirname, List("_PB", "_P2", "_photo_2"),
      List("_271", "_231", "_101", "_131", "_031", "_IBD", "_IBGDCE", "_IBMR"))
    if (picture != "") {
      mapOfBookmarks.addValue(BookmarksEnum.PHOTO_P.toString + "B", dirname + picture)
    }

    picture = getPic(dirname, List("_PC", "_P3", "_photo_3"),
      List("_271", "_231", "_101", "_131", "_031", "_IBD", "_IBGDCE", "_IBMR"))
    if (picture != "") {
      mapOfBookmarks.addValue(BookmarksEnum.PHOTO_P.toString + "C", dirname + picture)
    }

    picture = getPic(dirname, List("_PD", "_P4", "_photo_4"),
      List("_271", "_231", "_101", "_131", "_031", "_IBD", "_IBGDCE", "_IBMR"))
    if (picture != "") {
      mapOfBookmarks.addValue(BookmarksEnum.PHOTO_P.toString + "D", dirname + picture)
    }

    picture = getPic(dirname, List("_PE", "_P5", "_photo_5"),
      List("_271", "_231", "_101", "_131", "_031", "_IBD", "_IBGDCE", "_IBMR"))
    if (picture != "") {
      mapOfBookmarks.addValue(BookmarksEnum.PHOTO_P.toString + "E", dirname + picture)
    }
  }

  /**
   * Returns the name of the first regular file in dirname that matches, or "" when nothing
   * matches. Callers test for "" before writing.
   */
  def getPic(dirname: String, contentType: List[String], excludeContent: List[String]) = {
    val dir = new File(dirname)
    // File.listFiles returns null when the path is missing or not a directory; Option turns that
    // into an empty array. The fragment test uses contains anywhere in the name, while the
    // exclusion test uses endsWith on the full name.
    val files = Option(dir.listFiles).getOrElse(Array[File]()).filter(_.isFile).toList.filter {
      file =>
        contentType.exists(file.getName.contains(_)) && !excludeContent.exists(file.getName.endsWith(_))
    }
    // listFiles gives no guaranteed order, so when several files match, the one picked depends on
    // what the filesystem returns first.
    if (files.nonEmpty) files.head.getName else ""
  }
}
