/*
 * Fills a MapOfBookmarks with the values a piezometer export template needs, keyed by
 * BookmarksEnum entries. getMarkers first loads referential and station-linked data from many
 * DAOs. It then writes values group by group: identity, Sandre labels, location, contact, flows,
 * equipment, management, distribution and production units, and the latest CMS article. It ends
 * with the links carried by PiezometerWithLinks. Single values go in through addValue, while
 * list-like keys such as events, landmark history, contributors and networks grow through repeated
 * concat calls. getMarkers calls getPicturesUrl to resolve the map and site photo URLs from two
 * environment variables.
 */
package model.bookmark

import java.io.File
import java.util.Calendar
import javax.inject.Inject

import dao.itf.{EquipmentDescriptionDao, InstallationBoreholeDao, PiezoHandiworkDao}
import domain.modelExport.StationModelExport
import fr.aquasys.daeau.cms.itf.CmsDao
import fr.aquasys.daeau.distribution_unit.itf.DistributionUnitDao
import fr.aquasys.daeau.installation.itf.InstallationDao
import fr.aquasys.daeau.piezometry.domain.PiezometerWithLinks
import fr.aquasys.daeau.piezometry.itf.{PiezometerDaeau, PiezometryEventDao}
import fr.aquasys.daeau.production_unit.itf.ProductionUnitDao
import fr.aquasys.daeau.referentials.aquifer.itf.AquiferDao
import fr.aquasys.daeau.referentials.city.itf.CityDao
import fr.aquasys.daeau.referentials.city.model.CityWithLinks
import fr.aquasys.daeau.referentials.contact.ContactDao
import fr.aquasys.daeau.referentials.contributor.itf.ContributorsDao
import fr.aquasys.daeau.referentials.managementUnits.itf.ManagementUnitsDao
import fr.aquasys.daeau.referentials.managementUnits.model.ManagementUnitWithLinks
import fr.aquasys.daeau.referentials.network.dao.NetworkDao
import fr.aquasys.daeau.referentials.sandreCode.dao.SandreCodeDao
import fr.aquasys.daeau.referentials.watermass.itf.WatermassDao
import fr.aquasys.daeau.referentials.watershed.itf.WatershedDao
import fr.aquasys.daeau.station.links.altimetrySystem.AltimetrySystem
import fr.aquasys.daeau.station.links.locations.StationLocation
import fr.aquasys.daeau.station.links.stationlink.StationLinkDao
import fr.aquasys.rabbitmq.util.LogUtil
import fr.aquasys.utils.{DateUtil, PiezometryUtils, ReferentialUtil}
import model.piezometer.Equipment
import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormat
import util.{ExportFileUtils, FolderUtil}

/**
 * The builder holds no state of its own beyond its injected collaborators, so each getMarkers call
 * reads fresh data from the DAOs and writes only into the map it is given.
 */
class PiezoBookmarkBuilder @Inject()(implicit logUtil: LogUtil,
                                     cityDao: CityDao,
                                     contactDao: ContactDao,
                                     watershedDao: WatershedDao,
                                     aquiferDao: AquiferDao,
                                     watermassDao: WatermassDao,
                                     networkDao: NetworkDao,
                                     contributorsDao: ContributorsDao,
                                     sandreCodeDao: SandreCodeDao,
                                     piezoHandiworkDao: PiezoHandiworkDao,
                                     piezometerDao: PiezometerDaeau,
                                     equipmentDescriptionDao: EquipmentDescriptionDao,
                                     flowDao: InstallationBoreholeDao,
                                     installationDao: InstallationDao,
                                     managementUnitsDao: ManagementUnitsDao,
                                     stationLinkDao: StationLinkDao,
                                     distributionUnitDao: DistributionUnitDao,
                                     productionUnitDao: ProductionUnitDao,
                                     cmsDao: CmsDao,
                                     piezometryEventDao: PiezometryEventDao) {

  /**
   * Writes into mapOfBookmarks for station q and returns Unit, the value of the final match. q.id
   * is converted with toInt for the piezometer, event and installation DAOs but passed unconverted
   * to the flow, equipment and handiwork DAOs.
   */
  def getMarkers(mapOfBookmarks: MapOfBookmarks,
                 q: StationModelExport) = {
    // One dd/MM/yyyy formatter is shared by every date written below, so all rendered dates look
    // alike, e.g. day 5 of month 3 prints as 05/03 followed by the four-digit year.
    val formatter = DateTimeFormat.forPattern("dd/MM/yyyy")

    // Loaded once and passed to every ReferentialUtil.getSandreLabel call below, so label lookups
    // search this list instead of querying again. Only the measurement periodicity goes back to
    // sandreCodeDao.findByCode.
    val sandreCodes = sandreCodeDao.getAll
    // When this is None, the whole final block of link-derived values (lithology, landmarks,
    // networks, contributors and the rest) is skipped.
    val piezoWL = piezometerDao.getWithLinks(q.id.toInt)

    // Each code maps to its watershed name, or to an empty string when the code is unknown or
    // unnamed, so lbv is None only when q.watershed is None.
    val lbv = q.watershed.map(c => watershedDao.get(c).flatMap(_.name).getOrElse(""))
    val lbv2 = q.watershed2.map(c => watershedDao.get(c).flatMap(_.name).getOrElse(""))
    val lbv3 = q.watershed3.map(c => watershedDao.get(c).flatMap(_.name).getOrElse(""))
    val lbv4 = q.watershed4.map(c => watershedDao.get(c).flatMap(_.name).getOrElse(""))
    logUtil.debug("Watershed loading completed")

    val piezometerScale = piezometerDao.getPiezometerScaleByBSS(q.code)
    val flowData = flowDao.getFlowExportData(q.id)
    // Option(...) turns a null result into None; a non-null list passes through even when empty,
    // which is why the empty case is checked again later.
    val equipmentDescList = Option(equipmentDescriptionDao.getByStation(q.id))
    val equipment = piezoHandiworkDao.getByStation(q.id)
    val eventList = piezometryEventDao.getEvents(q.id.toInt)

    val installationInfos = installationDao.get(q.id.toInt)
    val linkedStations = stationLinkDao.get(q.code, 6)
    val productionUnit = productionUnitDao.get(q.code)

    // sortBy is ascending, so lastOption takes the article with the latest update time. Articles
    // with no updateDate count as 0L and sort before all dated ones.
    val lastArticle = cmsDao.getAll.sortBy(_.updateDate.map(a => a.getMillis).getOrElse(0L)).lastOption

    mapOfBookmarks.addValue(BookmarksEnum.DATE_EDITION, formatter.print(new DateTime()))

    // Both pictures use the same station code. An empty string is stored when the environment is
    // not configured or no file matches.
    mapOfBookmarks.addValue(BookmarksEnum.PHOTO_CARTE, getPicturesUrl(BookmarksEnum.PHOTO_CARTE, q.code))
    mapOfBookmarks.addValue(BookmarksEnum.PHOTO_SITE, getPicturesUrl(BookmarksEnum.PHOTO_SITE, q.code))
    logUtil.debug("Piezometer pictures loading completed")

    // Several keys share one source so a template may use any of their names: CODE_BSS and
    // CODE_STATION both take q.code, and three name keys take q.name. CODE_PIEZO stores q.id as an
    // Int while CODE_QUALITO keeps it as it is.
    mapOfBookmarks.addValue(BookmarksEnum.CODE_PIEZO, q.id.toInt)
    mapOfBookmarks.addValue(BookmarksEnum.CODE_INTER, q.internQualitoCode)
    mapOfBookmarks.addValue(BookmarksEnum.CODE_QUALITO, q.id)
    mapOfBookmarks.addValue(BookmarksEnum.CODE_BSS, q.code)
    mapOfBookmarks.addValue(BookmarksEnum.CODE_STATION, q.code)
    mapOfBookmarks.addValue(BookmarksEnum.DESIGNATION, q.designation)
    mapOfBookmarks.addValue(BookmarksEnum.NOM_PIEZO, q.name)
    mapOfBookmarks.addValue(BookmarksEnum.NOM_QUALITO, q.name)
    mapOfBookmarks.addValue(BookmarksEnum.NOM_STATION, q.name)
    logUtil.debug("Piezometer station codes, name, id loading completed")

    // Writes both the raw nature code and its PIEZOMETRES.CODENATURE label. Unlike projection and
    // field mode below, the label is written even when the lookup returns an empty string.
    if (q.nature.isDefined) {
      mapOfBookmarks.addValue(BookmarksEnum.C_NATURE, q.nature.get.toInt)
      mapOfBookmarks.addValue(BookmarksEnum.NATURE_OUVRAGE, ReferentialUtil.getSandreLabel("PIEZOMETRES.CODENATURE", q.nature.get.toLong, sandreCodes))
    }
    logUtil.debug("Piezometer nature loading completed")

    // Dates are formatted inside the Option, so a missing date passes None to addValue rather than
    // an empty string.
    mapOfBookmarks.addValue(BookmarksEnum.DATE_CREATION, q.creation.map(_.toString(formatter)))
    mapOfBookmarks.addValue(BookmarksEnum.DATE_FERMETURE, q.close.map(_.toString(formatter)))
    logUtil.debug("Piezometer dates loading completed")

    mapOfBookmarks.addValue(BookmarksEnum.COORDONNEE_X, q.xCoordinate)
    mapOfBookmarks.addValue(BookmarksEnum.COORDONNEE_Y, q.yCoordinate)
    logUtil.debug("Piezometer coordinates loading completed")

    // The key is the COORDONNEE_X_ entry, then "_", then the projection as an Int; projection 26
    // gives a key ending in "_26". With no projection, mkString yields "" and the key ends in a
    // bare "_".
    mapOfBookmarks.addValue(BookmarksEnum.COORDONNEE_X_ + "_" + q.projection.map(_.toInt).mkString, q.xCoordinate)
    mapOfBookmarks.addValue(BookmarksEnum.COORDONNEE_Y_ + "_" + q.projection.map(_.toInt).mkString, q.yCoordinate)
    mapOfBookmarks.addValue(BookmarksEnum.COORDONNEE_REPERE, q.altitude)
    logUtil.debug("Piezometer coordinates with projection loading completed")

    // The label is stored only when non-empty, so a code absent from the Sandre list still sets
    // C_PROJECTION but leaves TYPE_PROJECTION unset.
    if (q.projection.isDefined) {
      mapOfBookmarks.addValue(BookmarksEnum.C_PROJECTION, q.projection.get.toInt)
      val sandreTypeProjection = ReferentialUtil.getSandreLabel("PIEZOMETRES.TYPEPROJECTION", q.projection.get.toLong, sandreCodes)
      if (sandreTypeProjection != "") {
        mapOfBookmarks.addValue(BookmarksEnum.TYPE_PROJECTION, sandreTypeProjection)
      }
    }
    logUtil.debug("Piezometer projection loading completed")

    // Same pattern as projection: the code is always written when present, the MODEGISEMENT label
    // only when the lookup finds one.
    if (q.fieldMode.isDefined) {
      mapOfBookmarks.addValue(BookmarksEnum.C_MODE_GIST, q.fieldMode.get.toInt)
      val sandreFieldMode = ReferentialUtil.getSandreLabel("PIEZOMETRES.MODEGISEMENT", q.fieldMode.get.toLong, sandreCodes)
      if (sandreFieldMode != "") {
        mapOfBookmarks.addValue(BookmarksEnum.MODE_GISEMENT, sandreFieldMode)
      }
    }
    logUtil.debug("Piezometer gisement mode loading completed")

    // COMMENTAIRE goes through concat rather than addValue, so the comment is appended to anything
    // already held under that key.
    mapOfBookmarks.concat(BookmarksEnum.COMMENTAIRE, q.comment)
    mapOfBookmarks.addValue(BookmarksEnum.C_COMMUNE, q.townCode)
    mapOfBookmarks.addValue(BookmarksEnum.ADRESSE, q.address)
    mapOfBookmarks.addValue(BookmarksEnum.LOCALISATION, q.location)
    mapOfBookmarks.addValue(BookmarksEnum.CODE_INTER, q.internQualitoCode)
    mapOfBookmarks.addValue(BookmarksEnum.C_PAYS, q.countryCode)
    logUtil.debug("Piezometer location infos loading completed")

    // The four codes are always written, even as None; the matching labels below are written only
    // for codes that are present.
    mapOfBookmarks.addValue(BookmarksEnum.C_BASSIN_VERSANT, q.watershed)
    mapOfBookmarks.addValue(BookmarksEnum.C_BASSIN_VERSANT2, q.watershed2)
    mapOfBookmarks.addValue(BookmarksEnum.C_BASSIN_VERSANT3, q.watershed3)
    mapOfBookmarks.addValue(BookmarksEnum.C_BASSIN_VERSANT4, q.watershed4)

    // lbv is derived from q.watershed, so both checks agree. A known code whose watershed has no
    // name still writes an empty label.
    if (q.watershed.isDefined && lbv.isDefined) {
      mapOfBookmarks.addValue(BookmarksEnum.L_BASSIN_VERSANT, lbv)
    }

    if (q.watershed2.isDefined && lbv2.isDefined) {
      mapOfBookmarks.addValue(BookmarksEnum.L_BASSIN_VERSANT2, lbv2)
    }

    if (q.watershed3.isDefined && lbv3.isDefined) {
      mapOfBookmarks.addValue(BookmarksEnum.L_BASSIN_VERSANT3, lbv3)
    }

    if (q.watershed4.isDefined && lbv4.isDefined) {
      mapOfBookmarks.addValue(BookmarksEnum.L_BASSIN_VERSANT4, lbv4)
    }

    mapOfBookmarks.addValue(BookmarksEnum.SUP_BASSIN, q.watershedSurfaceArea)
    logUtil.debug("Piezometer watershed infos loading completed")

    // The state label comes from the QUALITOMETRES.CODEETAT list, not a PIEZOMETRES one, and is
    // written only when non-empty.
    if (q.stateCode.isDefined) {
      mapOfBookmarks.addValue(BookmarksEnum.CODE_ETAT, q.stateCode)
      val sandreEtat = ReferentialUtil.getSandreLabel("QUALITOMETRES.CODEETAT", q.stateCode.get.toLong, sandreCodes)
      if (sandreEtat != "") {
        mapOfBookmarks.addValue(BookmarksEnum.ETAT, sandreEtat)
      }
    }

    // Each depth fills a plain key and an _EAU key with the same value, so templates using either
    // name get it.
    mapOfBookmarks.addValue(BookmarksEnum.PROF_DEBUT, q.startDepth)
    mapOfBookmarks.addValue(BookmarksEnum.PROF_DEBUT_EAU, q.startDepth)
    mapOfBookmarks.addValue(BookmarksEnum.PROF_FIN, q.endDepth)
    mapOfBookmarks.addValue(BookmarksEnum.PROF_FIN_EAU, q.endDepth)
    mapOfBookmarks.addValue(BookmarksEnum.PROF_RECOMMANDEE, q.recommendDepth)
    mapOfBookmarks.addValue(BookmarksEnum.PROF_RECOMMANDEE_EAU, q.recommendDepth)
    logUtil.debug("Piezometer depth loading completed")

    mapOfBookmarks.addValue(BookmarksEnum.RIVIERE, q.river)
    mapOfBookmarks.addValue(BookmarksEnum.FINALITE, q.finality)
    // The code keys and label keys receive the same raw HER values; no Sandre lookup turns them
    // into labels.
    mapOfBookmarks.addValue(BookmarksEnum.C_HER_NIVEAU1, q.her1)
    mapOfBookmarks.addValue(BookmarksEnum.C_HER_NIVEAU2, q.her2)
    mapOfBookmarks.addValue(BookmarksEnum.HER_NIVEAU1, q.her1)
    mapOfBookmarks.addValue(BookmarksEnum.HER_NIVEAU2, q.her2)
    logUtil.debug("Piezometer HER and Finality loading completed")

    /** ************* Qualito *************** */
    mapOfBookmarks.addValue(BookmarksEnum.PK, q.pk)

    // Rank and value are written only when a rank exists; the RANG_STRAHLER label additionally
    // needs a non-empty lookup result.
    if (q.strahlerRank.isDefined) {
      mapOfBookmarks.addValue(BookmarksEnum.C_RANG_STRAHLER, q.strahlerRank)
      mapOfBookmarks.addValue(BookmarksEnum.VALEUR_STRAHLER, q.strahlerValue)

      val sandreStrahler = ReferentialUtil.getSandreLabel("QUALITOMETRES.RANG_STRAHLER", q.strahlerRank.get.toLong, sandreCodes)
      if (sandreStrahler != "") {
        mapOfBookmarks.addValue(BookmarksEnum.RANG_STRAHLER, sandreStrahler)
      }
    }
    logUtil.debug("Piezometer Strahler loading completed")

    mapOfBookmarks.addValue(BookmarksEnum.PENTE, q.slope)
    mapOfBookmarks.addValue(BookmarksEnum.C_TYPE_FR, q.frType)
    mapOfBookmarks.addValue(BookmarksEnum.TYPE_FR, q.frType)
    mapOfBookmarks.addValue(BookmarksEnum.TYPE_QUALITO, q.qualitometerType)

    mapOfBookmarks.addValue(BookmarksEnum.NIV_TYPOLOGIQUE_THEO, q.niveautypologiquetheo)
    mapOfBookmarks.addValue(BookmarksEnum.C_CALCIUM, q.calciumClass)
    mapOfBookmarks.addValue(BookmarksEnum.C_CTX_PISCICOLE, q.fishCode)

    // q.cote goes to getSandreLabel without the toLong or toInt conversion the other codes get.
    if (q.cote.isDefined) {
      mapOfBookmarks.addValue(BookmarksEnum.C_EXP_COTE, q.cote)
      val sandreExpCote = ReferentialUtil.getSandreLabel("PIEZOMETRES.EXPRESSIONCOTE", q.cote.get, sandreCodes)
      if (sandreExpCote != "") {
        mapOfBookmarks.addValue(BookmarksEnum.EXPRESSION_COTE, sandreExpCote)
      }
    }

    // Each event appends one entry "[type] date - comment", with the date built by
    // DateUtil.getFullDate from the event date and hour. Entries follow the order getEvents
    // returns.
    if(eventList.nonEmpty) {
      eventList.foreach { c =>
        val eventDate = DateUtil.getFullDate(c.date, c.eventHour)
        val eventInfos = s"[${c.eventType}] $eventDate - ${c.comment}"
        mapOfBookmarks.concat(BookmarksEnum.EVENEMENTS, eventInfos)
      }
    }
    logUtil.debug("Piezometer events loading completed")

    // Contact details are written only when the contact exists; the code alone is still written
    // when the lookup finds nothing.
    if (q.contactCode.isDefined) {
      mapOfBookmarks.addValue(BookmarksEnum.C_CONTACT, q.contactCode.get.toInt)

      val contact = contactDao.get(q.contactCode.get.toInt)
      if (contact.isDefined) {
        mapOfBookmarks.addValue(BookmarksEnum.NOM_CONTACT, contact.get.name)
        mapOfBookmarks.addValue(BookmarksEnum.COMMENT_CONTACT, contact.get.comment)
        mapOfBookmarks.addValue(BookmarksEnum.ADRESSE_CONTACT, contact.get.address)
        mapOfBookmarks.addValue(BookmarksEnum.TEL_CONTACT, contact.get.phoneTel)
        mapOfBookmarks.addValue(BookmarksEnum.BUREAU_CONTACT, contact.get.desktopTel)
        mapOfBookmarks.addValue(BookmarksEnum.PORTABLE_CONTACT, contact.get.mobile)
        mapOfBookmarks.addValue(BookmarksEnum.EMAIL_CONTACT, contact.get.email)

        // The contact's city name is added only when its city code resolves; an unknown city code
        // writes nothing.
        if (contact.get.cityCode.isDefined) {
          cityDao.get(contact.get.cityCode.get) match {
            case Some(c: CityWithLinks) =>
              mapOfBookmarks.addValue(BookmarksEnum.VILLE_CONTACT, c.name)
            case None =>
          }
        }
      }
    }
    logUtil.debug("Piezometer contact loading completed")

    // DEPARTEMENT is the first two characters of the town code, e.g. "75056" gives "75". A town
    // code shorter than two characters makes substring throw.
    if (q.townCode.isDefined) {
      val dep = q.townCode.get.substring(0, 2)
      mapOfBookmarks.addValue(BookmarksEnum.DEPARTEMENT, dep)

      cityDao.get(q.townCode.get) match {
        case Some(c: CityWithLinks) =>
          mapOfBookmarks.addValue(BookmarksEnum.COMMUNE, c.name)
        case None =>
      }
    }
    logUtil.debug("Piezometer city loading completed")

    // Hourly and yearly flow, cementation and pump type are all skipped together when there is no
    // flow export data.
    flowData match {
      case Some(flow) =>
        mapOfBookmarks.addValue(BookmarksEnum.DEBIT_EXPLOITE, flow.hourFlow)
        mapOfBookmarks.addValue(BookmarksEnum.DEBIT_EXPLOITE_ANNEE, flow.yearFlow)
        mapOfBookmarks.addValue(BookmarksEnum.CIMENTATION_TUBAGE, flow.cementationTubing)
        mapOfBookmarks.addValue(BookmarksEnum.TYPE_POMPE, flow.pumpType)
      case _ =>
    }

    // Yearly and historic maximum and minimum levels come from the scale looked up by BSS code; no
    // scale writes none of them.
    piezometerScale match {
      case Some(scale) =>
        mapOfBookmarks.addValue(BookmarksEnum.PZ_MAX_ANNEE, scale.maxYear)
        mapOfBookmarks.addValue(BookmarksEnum.PZ_MIN_ANNEE, scale.minYear)
        mapOfBookmarks.addValue(BookmarksEnum.PZ_MAX_HISTO, scale.maxTotal)
        mapOfBookmarks.addValue(BookmarksEnum.PZ_MIN_HISTO, scale.minTotal)
      case _ =>
    }

    // Descriptions are sorted by start date ascending, so head is the earliest one, and only it
    // fills AMENAGEMENT, CLE_ACCES and TYPE_AMENAGEMENT. startDate is read with getMillis
    // directly, so every description needs one.
    equipmentDescList match {
      case Some(descriptions) =>
        // Date :
        if (descriptions.nonEmpty) {
          val sortedList = descriptions.sortBy(_.startDate.getMillis)
          mapOfBookmarks.addValue(BookmarksEnum.AMENAGEMENT, sortedList.head.description)
          mapOfBookmarks.addValue(BookmarksEnum.CLE_ACCES, sortedList.head.label)
          sortedList.head.adjustingType match {
            case Some(e) => mapOfBookmarks.addValue(BookmarksEnum.TYPE_AMENAGEMENT, e)
            case _ =>
          }
        }
      case _ =>
    }

    // The management unit code comes from the installation record with the same id. The name
    // defaults to "" when the unit exists but has none.
    if(installationInfos.isDefined) {
      val managementUnitId = installationInfos.get.managementCode
      if(managementUnitId.isDefined) {
        mapOfBookmarks.addValue(BookmarksEnum.UNITE_GESTION, managementUnitId.get)
        managementUnitsDao.getManagementUnit(managementUnitId.get.toInt)
        val managementUnit = managementUnitsDao.getManagementUnit(managementUnitId.get.toInt)
        managementUnit match {
          case Some(unit: ManagementUnitWithLinks) =>
            mapOfBookmarks.addValue(BookmarksEnum.NOM_UNITE_GESTION, unit.name.getOrElse(""))
          case _ =>
        }
      }
    }
    // Each linked station code is looked up as a distribution unit. Codes that resolve to none are
    // skipped, and each found unit appends its id and name.
    if(linkedStations.nonEmpty) {
      val distribUnitCodes = linkedStations.map(s => s.code)
      distribUnitCodes.foreach{c =>
        val udi = distributionUnitDao.get(c)
        udi match {
          case Some(u) =>
            mapOfBookmarks.concat(BookmarksEnum.UNITE_DISTRIB, u.id.toString)
            // A comma follows every name, so units A and B give "A," and "B," on two lines.
            mapOfBookmarks.concat(BookmarksEnum.NOM_UNITE_DISTRIB, u.name.getOrElse("") + ",")
          case _ =>
        }
      }
    }
    // Both dates are formatted inside the Option, so a production unit without them passes None.
    if(productionUnit.isDefined) {
      mapOfBookmarks.addValue(BookmarksEnum.DATE_SERVICE, productionUnit.get.startDate.map(_.toString(formatter)))
      mapOfBookmarks.addValue(BookmarksEnum.DATE_ARRETE, productionUnit.get.prefectoralArrestDate.map(_.toString(formatter)))
      mapOfBookmarks.addValue(BookmarksEnum.DEBIT_AUTORISE, productionUnit.get.authorizedFlow)
    }
    // lastArticle is the most recently updated article (see above). Its comment and author default
    // to "", while title and dateDebut are stored as returned.
    if(lastArticle.isDefined) {
      mapOfBookmarks.addValue(BookmarksEnum.TITRE_BULLETIN, lastArticle.get.title)
      mapOfBookmarks.addValue(BookmarksEnum.DATE_BULLETIN, lastArticle.get.dateDebut)
      mapOfBookmarks.addValue(BookmarksEnum.COMMENT_BULLETIN, lastArticle.get.comment.getOrElse(""))
      mapOfBookmarks.addValue(BookmarksEnum.AUTEUR_BULLETIN, lastArticle.get.author.getOrElse(""))
    }

    piezoWL match {
      case Some(piezo: PiezometerWithLinks) =>

        // Contributor :
        val contributors = piezo.link_contributors.getOrElse(Seq()).sortBy(_.startDate.map(_.getMillis).getOrElse(0L))

        // Watermass, aquifer, geo, hydro entity, landmarks and lithology are not sorted; their
        // first element follows the order stored in the links.
        val watermass = piezo.link_watermasses.getOrElse(Seq())
        val aquifer = piezo.link_aquifers.getOrElse(Seq()).headOption
        val measurements = piezo.link_measureMethod.getOrElse(Seq()).sortBy(_.startDate.map(_.getMillis).getOrElse(0L))
        val altimetryList = piezo.link_altimetrySystems.getOrElse(Seq()).sortBy(_.startDate.map(_.getMillis).getOrElse(0L))
        val pGeoInfo = piezo.link_geo.getOrElse(Seq()).headOption
        val usagesList = piezo.link_usages.getOrElse(Seq()).sortBy(_.startDate.map(_.getMillis).getOrElse(0L))
        val accessibilities = piezo.link_accessibilities.getOrElse(Seq()).sortBy(_.startDate.map(_.getMillis).getOrElse(0L))
        val piezometerNetworkLinkList = piezo.link_networks.getOrElse(Seq()).sortBy(_.startDate.map(_.getMillis).getOrElse(0L))
        val hydroEntity = piezo.link_hydroEntity.getOrElse(Seq())
        val landmarkList = piezo.link_landmarks.getOrElse(Seq())
        val lithology = piezo.link_lithologicType.getOrElse(Seq())

        // Lithology :
        if (lithology.nonEmpty) {
          // Only the first lithology link is used, and it must have lithologyType set since it is
          // read with get.
          mapOfBookmarks.addValue(BookmarksEnum.LITHOLOGIE, ReferentialUtil.getSandreLabel("LITHOLOGIE.CODE_LITHOLOGIE", lithology.head.lithologyType.get.toInt, sandreCodes))
        }
        // Landmarks :
        if(landmarkList.nonEmpty) {
          // Landmarks without an origin are skipped. Entries end with " || " so consecutive
          // landmarks stay separable inside HISTO_REPERES.
          landmarkList.foreach{ landmark =>
            if (landmark.origin.isDefined) {
              val origin = ReferentialUtil.getSandreLabel("REPERES.ORIGINE", landmark.origin.get.toInt, sandreCodes)
              // PiezometryUtils chooses which altimetry system, if any, pairs with this landmark.
              // A paired system without a nature code appends nothing for the landmark.
              val landmarkSysAlti = PiezometryUtils.getLandmarkSysAlti(landmark, altimetryList)
              landmarkSysAlti match {
                case Some(systemAlti: AltimetrySystem) =>
                  if (systemAlti.natureCode.isDefined) {
                    val nature = ReferentialUtil.getSandreLabel("SYSTEME_ALTIMETRIQUE.CODENATURE", systemAlti.natureCode.get.toInt, sandreCodes)
                    // The cote is the landmark height plus the system altitude, e.g. 1.5 and 120.0
                    // give "121.5"; if either is missing it is "". In this full seven-field form a
                    // missing height prints as 0.0.
                    val cote = if(landmark.height.isDefined && systemAlti.altitude.isDefined) (landmark.height.get + systemAlti.altitude.get).toString else ""
                    val landmarkInfos = s"${landmark.startDate.map(_.toString(formatter)).getOrElse("")} | " +
                      s"${landmark.endDate.map(_.toString(formatter)).getOrElse("")} | " +
                      s"$nature | " +
                      s"${systemAlti.startDate.map(_.toString(formatter)).getOrElse("")} | " +
                      s"${landmark.height.getOrElse(0.0)} | " +
                      s"$cote | " +
                      s"$origin || "

                    mapOfBookmarks.concat(BookmarksEnum.HISTO_REPERES, landmarkInfos)
                  }
                // With no paired system the shorter four-field entry is used, and a missing height
                // prints as an empty field instead of 0.0.
                case _ =>
                  val landmarkInfos = s"${landmark.startDate.map(_.toString(formatter)).getOrElse("")} | " +
                    s"${landmark.endDate.map(_.toString(formatter)).getOrElse("")} | " +
                    s"${landmark.height.getOrElse("").toString} | " +
                    s"$origin || "
                  mapOfBookmarks.concat(BookmarksEnum.HISTO_REPERES, landmarkInfos)
              }
            }
          }
        }
        logUtil.debug("Piezometer Landmarks loading completed")

        // Only the oldest accessibility by start date is considered, and only when it carries a
        // condition code; its label is added when non-empty.
        if (accessibilities.nonEmpty && accessibilities.head.codeCondition.isDefined) {
          mapOfBookmarks.addValue(BookmarksEnum.COND_ACCES, accessibilities.head.description)
          mapOfBookmarks.addValue(BookmarksEnum.C_COND_ACCES, accessibilities.head.codeCondition.get)

          val conditionLabel = ReferentialUtil.getSandreLabel("ACCESSIBILITES.TYPE_CONDITION", accessibilities.head.codeCondition.get.toLong, sandreCodes)
          if (conditionLabel != "")
            mapOfBookmarks.addValue(BookmarksEnum.L_COND_ACCES, conditionLabel)
        }

        // Same rule for usages: the first sorted usage must have a usage code before its
        // description and label are written.
        if (usagesList.nonEmpty && usagesList.head.usageCode.isDefined) {
          mapOfBookmarks.addValue(BookmarksEnum.DESC_USAGE, usagesList.head.descriptive)

          val usageLabel = ReferentialUtil.getSandreLabel("USAGES", usagesList.head.usageCode.get.toInt, sandreCodes)
          if (usageLabel != "")
            mapOfBookmarks.addValue(BookmarksEnum.LIB_USAGE, usageLabel)
        }

        // Only the first watermass link is used. Its label and European code are added only when
        // the watermass is found.
        if (watermass.nonEmpty) {
          mapOfBookmarks.addValue(BookmarksEnum.CODE_MASSE_EAU, watermass.head.watermassCode)
          watermassDao.get(watermass.head.watermassCode) match {
            case Some(w) =>
              mapOfBookmarks.addValue(BookmarksEnum.LIBELLE_MASSE_EAU, w.label)
              mapOfBookmarks.addValue(BookmarksEnum.CODE_MASSE_EAU_EU, w.europeanCode)
            case _ =>
          }
        }

        // C_CODE_HYDRO comes from the station itself, but it is still written only when piezoWL
        // exists, because it sits inside this branch.
        mapOfBookmarks.addValue(BookmarksEnum.C_CODE_HYDRO, q.hydroCode)
        if (hydroEntity.nonEmpty) {
          mapOfBookmarks.addValue(BookmarksEnum.ENTITE_HYDRO, hydroEntity.head.hydrologicalEntity.getOrElse("").toString)
        }

        // Levelling values come from the first altimetry system by start date, and only when it
        // has a nature code. ORIGINE_NIVEL is that nature code's label in the REPERES.ORIGINE
        // list.
        if (altimetryList.nonEmpty && altimetryList.head.natureCode.isDefined) {
          mapOfBookmarks.addValue(BookmarksEnum.COMMENT_NIVEL, altimetryList.head.comment)
          if (altimetryList.head.altitude != null) {
            mapOfBookmarks.addValue(BookmarksEnum.NIVELLEMENT, altimetryList.head.altitude)
            mapOfBookmarks.addValue(BookmarksEnum.ORIGINE_NIVEL, ReferentialUtil.getSandreLabel("REPERES.ORIGINE", altimetryList.head.natureCode.get.toInt, sandreCodes))
          }
        }

        // COORDONNEE_Z falls back in order: the first altimetry system's altitude, then the first
        // location with a z, then q.altitude, else nothing. With no altitude but a location z of
        // 42.0, the key gets "42.0".
        altimetryList.headOption.flatMap(_.altitude) match {
          case Some(t) => mapOfBookmarks.addValue(BookmarksEnum.COORDONNEE_Z, t.toString)
          case _ =>
            piezo.link_locations.getOrElse(Seq()).find(_.z.isDefined) match {
              case Some(l: StationLocation) => mapOfBookmarks.addValue(BookmarksEnum.COORDONNEE_Z, l.z.get.toString)
              case _ =>
                if (q.altitude.isDefined) {
                  mapOfBookmarks.addValue(BookmarksEnum.COORDONNEE_Z, q.altitude.get)
                }
            }
        }

        // Every contributor link needs idContributor and contributorType set, both read with get.
        // The lowercased type label picks the role. Unknown contributors, empty labels and other
        // roles are skipped.
        if (contributors.nonEmpty) {
          contributors.foreach { c =>
            val contributor = contributorsDao.getWithId(c.idContributor.get.toInt)
            val cType = ReferentialUtil.getSandreLabel("LIEN_PIEZO_INTERVENANTS.TYPEINTERVENANT", c.contributorType.get.toLong, sandreCodes)

            if (contributor.isDefined && cType != "") {
              // Code prefers siret over sandre, and name prefers mnemonique over name. When both
              // are missing, the key's own name is written as placeholder text.
              val contributorCode = if (contributor.get.siret.isDefined) contributor.get.siret else contributor.get.sandre
              val contributorName = if (contributor.get.mnemonique.isDefined) contributor.get.mnemonique else contributor.get.name

              cType.toLowerCase match {
                case "gestionnaire" =>
                  mapOfBookmarks.concat(BookmarksEnum.REF_GESTIONNAIRE, c.internalReference)
                  mapOfBookmarks.concat(BookmarksEnum.C_GESTIONNAIRE, contributorCode.getOrElse("C_GESTIONNAIRE"))
                  mapOfBookmarks.concat(BookmarksEnum.GESTIONNAIRE, contributorName.getOrElse("GESTIONNAIRE"))
                // Co-manager reference and code use addValue while the name uses concat. Manager
                // values all use concat, so several managers accumulate.
                case "cogestionnaire" =>
                  mapOfBookmarks.addValue(BookmarksEnum.REF_COGESTIONNAIRE, c.internalReference)
                  mapOfBookmarks.addValue(BookmarksEnum.C_COGESTIONNAIRE, contributorCode.getOrElse("C_COGESTIONNAIRE"))
                  mapOfBookmarks.concat(BookmarksEnum.COGESTIONNAIRE, contributorName.getOrElse("COGESTIONNAIRE"))
                case _ =>
              }
            }
          }
        }

        // The outer check already ensures method is Some, so the None branch does not run. Dates,
        // comment, depth and static-level date are written only when a periodicity exists.
        if (measurements.nonEmpty && measurements.head.method.isDefined) {
          measurements.head.method match {
            case Some(m) =>
              mapOfBookmarks.addValue(BookmarksEnum.C_METHODE, m.toInt)
              mapOfBookmarks.addValue(BookmarksEnum.METHODE, ReferentialUtil.getSandreLabel("MODES_MESURES.METHODE", measurements.head.method.get.toLong, sandreCodes))

              measurements.head.periodicity match {
                case Some(p) =>
                  mapOfBookmarks.addValue(BookmarksEnum.C_PERIODICITE, p)
                  // The periodicity text is the comment of the Sandre entry found by code, not its
                  // label, and defaults to "".
                  val periodicite = sandreCodeDao.findByCode("MODES_MESURES.PERIODICITE", p)
                  if (periodicite.isDefined) {
                    mapOfBookmarks.addValue(BookmarksEnum.PERIODICITE, periodicite.get.comment.getOrElse(""))
                  }
                  mapOfBookmarks.addValue(BookmarksEnum.DEB_MESURE, measurements.head.startDate)
                  mapOfBookmarks.addValue(BookmarksEnum.FIN_MESURE, measurements.head.endDate)
                  mapOfBookmarks.addValue(BookmarksEnum.COM_MESURE, measurements.head.comment)
                  mapOfBookmarks.addValue(BookmarksEnum.PROF_NAPPE, measurements.head.depth)
                  mapOfBookmarks.addValue(BookmarksEnum.DATE_NIV_STATIQUE, measurements.head.startDate)
                case _ => None
              }
            case _ => None
          }
        }

        // Only the first aquifer link is used. Its aquiferCode must be set, since the lookup reads
        // it with get.
        aquifer match {
          case Some(a) =>
            mapOfBookmarks.addValue(BookmarksEnum.C_AQUIFERE, a.aquiferCode)
            mapOfBookmarks.addValue(BookmarksEnum.COMMENT_AQUIFERE, a.comment)

            val completeAquifer = aquiferDao.getAquifer(a.aquiferCode.get.toString)
            if (completeAquifer.isDefined) {
              mapOfBookmarks.addValue(BookmarksEnum.AQUIFERE, completeAquifer.get.name.getOrElse(""))
              mapOfBookmarks.addValue(BookmarksEnum.C_MARGAT_AQUIFERE, completeAquifer.get.margatCode.getOrElse(""))
            }
          case _ =>
        }

        // The equipment was loaded at the start but is written only here, so a station without
        // PiezometerWithLinks gets no equipment keys.
        equipment match {
          case Some(e: Equipment) =>
            mapOfBookmarks.addValue(BookmarksEnum.TYPE_STATION, e.stationType)
            mapOfBookmarks.addValue(BookmarksEnum.TYPE_CAPTEUR, e.sensorType)
            mapOfBookmarks.addValue(BookmarksEnum.PROFONDEUR, e.depth)
            mapOfBookmarks.addValue(BookmarksEnum.DIAM_INTERNE, e.internalDiameter)
            mapOfBookmarks.addValue(BookmarksEnum.DIAM_EXTERNE, e.externalDiameter)
            mapOfBookmarks.addValue(BookmarksEnum.COM_OUVRAGE, e.comment)
          case _ =>
        }

        // The IGN map defaults to "", while parcel and section are passed as they are.
        pGeoInfo match {
          case Some(p) =>
            mapOfBookmarks.addValue(BookmarksEnum.CARTE_IGN, p.ignMap.getOrElse(""))
            mapOfBookmarks.addValue(BookmarksEnum.PARCELLE, p.parcel)
            mapOfBookmarks.addValue(BookmarksEnum.SECTION, p.section)

          case _ => None
        }

        if (piezometerNetworkLinkList.nonEmpty) {
          // C_RESEAU comes from the first link after sorting. RESEAU is the name of the first
          // network getByIds returns, and is not written when it returns none.
          val IdsPiezoNetworkList = piezometerNetworkLinkList.flatMap(p => p.idNetwork)
          val completePiezoNetworkList = networkDao.getByIds(IdsPiezoNetworkList)
          if(piezometerNetworkLinkList.head.idNetwork.isDefined)
            mapOfBookmarks.addValue(BookmarksEnum.C_RESEAU, piezometerNetworkLinkList.head.idNetwork.get)

          completePiezoNetworkList.headOption.foreach { currentNetwork =>
            currentNetwork.name match {
              case Some(c: String) =>
                mapOfBookmarks.addValue(BookmarksEnum.RESEAU, c)
              case _ =>
            }
          }

          // Set when any current network has a dce value. After the loop, a single "DCE" is
          // appended however many such networks there are.
          var dceNetwork = false

          // The four lists follow getByIds order, and a missing part becomes "" so positions stay
          // aligned: names Some("N1") and None give "N1,".
          mapOfBookmarks.addValue(BookmarksEnum.C_RESEAUX, completePiezoNetworkList.map(n => n.code).mkString(","))
          mapOfBookmarks.addValue(BookmarksEnum.L_RESEAUX, completePiezoNetworkList.map(n => n.name.getOrElse("")).mkString(","))
          mapOfBookmarks.addValue(BookmarksEnum.M_RESEAUX, completePiezoNetworkList.map(n => n.mnemonic.getOrElse("")).mkString(","))
          mapOfBookmarks.addValue(BookmarksEnum.COM_RESEAUX, completePiezoNetworkList.map(n => n.comment.getOrElse("")).mkString(","))

          // A network counts as current when now.before(datemaj) holds. It is then listed, flagged
          // with NET_<code> = "X" and checked for dce. Otherwise it goes to HISTO_RESEAUX. A
          // network with no datemaj is listed as current but gets no NET_ flag and no DCE check.
          completePiezoNetworkList.foreach { n =>
            val now = Calendar.getInstance()

            if(n.datemaj.isDefined) {
              if (now.before(n.datemaj.get)) {
                mapOfBookmarks.concat(BookmarksEnum.LISTE_RESEAUX, n.name)
                mapOfBookmarks.addValue(BookmarksEnum.NET_.toString + n.code, "X")
                if (n.dce.isDefined)
                  dceNetwork = true
              } else {
                mapOfBookmarks.concat(BookmarksEnum.HISTO_RESEAUX, n.name)
              }
            } else {
              mapOfBookmarks.concat(BookmarksEnum.LISTE_RESEAUX, n.name)
            }
          }

          if(dceNetwork)
            mapOfBookmarks.concat(BookmarksEnum.DCE, "DCE")
        }

      case _ =>
    }

  }

  /**
   * Returns "" unless both environment variables are set. Files in the picture directory are
   * filtered by picture extension, then by the station code, then by the map or site suffix. Any
   * other bookmark value matches no file.
   */
  def getPicturesUrl(value: BookmarksEnum.Value, stationCode: String) = {
    (sys.env.get(ExportFileUtils.dirPicturesEnv), sys.env.get(ExportFileUtils.urlPictures)) match {
      case (Some(pictureDir), Some(url)) =>
        // Keeps only the last path segment of the directory. A path made only of separators splits
        // to an empty array and gives "".
        val namePictureDir = if(pictureDir.split(File.separator).nonEmpty) pictureDir.split(File.separator).last else ""

        val allfiles = FolderUtil.getListOfFilesWithExtensions(new File(pictureDir), ExportFileUtils.picturesExtensions)
        val stationFiles = FolderUtil.getListOfFilesWithExpression(allfiles, stationCode)

        val listOfFilesWithExpression = if(value == BookmarksEnum.PHOTO_CARTE) {
          FolderUtil.getListOfFilesWithExpression(stationFiles, ExportFileUtils.map_suffix)
        } else if(value == BookmarksEnum.PHOTO_SITE) {
          FolderUtil.getListOfFilesWithExpression(stationFiles, ExportFileUtils.site_suffix)
        } else {
          Seq()
        }
        if(listOfFilesWithExpression.nonEmpty) {
          // The first matching file is used. url is joined directly with the directory segment, a
          // separator and the file name, so url must already end with whatever separator the
          // address needs.
          url concat namePictureDir + File.separator + listOfFilesWithExpression(0).getName
        } else {
          ""
        }
      case _ => ""
    }

  }

}
