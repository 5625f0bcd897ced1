/*
 * Fills a bookmark map with the data of one quality-monitoring station, for use in an exported
 * document. getMarkers first runs its referential and link lookups: Sandre codes, station links,
 * watersheds, linked stations, contributors, contributor links and events. It then writes each
 * group of bookmarks in turn, deriving labels from Sandre codes, DAO records and sorted link
 * lists. getStationType and getPicturesUrl are helpers that getMarkers calls to build the
 * station-type label and the two picture URLs. The class keeps no state of its own, so every call
 * works only through the DAOs and the map it is given.
 */
package model.bookmark

import java.io.File

import dao.itf.{ContributorLinkDao, LinkedStationDao, QualitometerPointDao}
import fr.aquasys.daeau.quality.domain.QualitometerWithLinks
import fr.aquasys.daeau.quality.itf.{QualitometerDao, QualitometerEventDao, QualitometerOperationDao}
import fr.aquasys.daeau.referentials.aquifer.itf.AquiferDao
import fr.aquasys.daeau.referentials.city.itf.CityDao
import fr.aquasys.daeau.referentials.contact.ContactDao
import fr.aquasys.daeau.referentials.contributor.itf.ContributorsDao
import fr.aquasys.daeau.referentials.network.dao.NetworkDao
import fr.aquasys.daeau.referentials.sandreCode.dao.SandreCodeDao
import fr.aquasys.daeau.referentials.watermass.itf.WatermassDao
import fr.aquasys.daeau.referentials.watershed.itf.WatershedDao
import fr.aquasys.daeau.station.links.contributor.StationContributorDao
import fr.aquasys.daeau.station.links.locations.StationLocation
import fr.aquasys.rabbitmq.util.LogUtil
import fr.aquasys.utils.{DateUtil, ReferentialUtil}
import javax.inject.Inject
import model.bookmark.BookmarksEnum._
import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormat
import util.{ExportFileUtils, FolderUtil}

/**
 * Every dependency is an injected DAO or the logger. They are marked implicit so they stay in
 * implicit scope inside the class body.
 */
class QualitoBookmarkBuilder @Inject()(implicit logUtil: LogUtil, cityDao: CityDao,
                                       aquiferDao: AquiferDao, contactDao: ContactDao,
                                       qualitometerPointDao: QualitometerPointDao, qualitometerDao: QualitometerDao,
                                       watershedDao: WatershedDao, sandreCodeDao: SandreCodeDao,
                                       contributorsDao: ContributorsDao, linkedStationDao: LinkedStationDao,
                                       networkDao: NetworkDao, contributorLinkDao: ContributorLinkDao,
                                       stationContributorDao: StationContributorDao,
                                       watermassDao: WatermassDao, qualitometerEventDao: QualitometerEventDao,
                                       qualitometerOperationDao: QualitometerOperationDao) {

  /**
   * Returns nothing and writes only into mapOfBookmarks. Keys whose source value is absent are
   * skipped or written with an Option, so a station with few fields gives a sparse map rather than
   * an error.
   */
  def getMarkers(mapOfBookmarks: MapOfBookmarks, q: domain.modelExport.StationModelExport):Unit = {

    // Pattern with two-digit day, two-digit month and four-digit year. It is reused for the
    // edition, creation and closing dates.
    val formatter = DateTimeFormat.forPattern("dd/MM/yyyy")
    // All Sandre codes are loaded once here. Every later getSandreLabel call searches this same
    // list, so no code table is queried again.
    val sandreCodes = sandreCodeDao.getAll
    val qualitoWL = qualitometerDao.getWithLinks(q.id.toInt)
    // A None watershed code gives None. A code whose record or name is missing gives Some(""),
    // which is why the label checks further down still write an empty label in that case.
    val lbv = q.watershed.map(watershedDao.get(_).flatMap(_.name).getOrElse(""))
    val lbv2 = q.watershed2.map(watershedDao.get(_).flatMap(_.name).getOrElse(""))
    val lbv3 = q.watershed3.map(watershedDao.get(_).flatMap(_.name).getOrElse(""))
    val lbv4 = q.watershed4.map(watershedDao.get(_).flatMap(_.name).getOrElse(""))
    logUtil.debug("Watershed loading completed")

    logUtil.debug("Qualitometer point on Fish Support (41) loading completed")

    val linkedStation = linkedStationDao.getLinkedStation(q.code)
    logUtil.debug("Qualitometer Linked station loading completed")

    // The three single-contributor lookups differ only in the contact-type string. Their results
    // are used only at the end of getMarkers.
    val linkedContributorOperator = stationContributorDao.getQualitoContributorByStationIdAndContactType(q.id, "EXPLOITANT")
    val linkedContributorAuthority = stationContributorDao.getQualitoContributorByStationIdAndContactType(q.id, "MAITRE D")
    val linkedContributorOwner = stationContributorDao.getQualitoContributorByStationIdAndContactType(q.id, "PROPRIÉTAIRE")
    val linkedContributorProducers = stationContributorDao.getQualitoContributorProducersByStationIdAndBSS(q.id, q.code)
    val qualitoContributorLink = contributorLinkDao.getByStationQualito(q.id.toInt)
    val eventList = qualitometerEventDao.find(q.id.toInt)

    // The edition date is the moment getMarkers runs, not a date taken from the station.
    mapOfBookmarks.addValue(DATE_EDITION, formatter.print(new DateTime()))

    // Each picture bookmark holds a URL string, or "" when the environment or the matching file is
    // missing (see getPicturesUrl).
    mapOfBookmarks.addValue(PHOTO_CARTE, getPicturesUrl(BookmarksEnum.PHOTO_CARTE, q.code))
    mapOfBookmarks.addValue(PHOTO_SITE, getPicturesUrl(BookmarksEnum.PHOTO_SITE, q.code))
    logUtil.debug("Qualitometer pictures loading completed")

    mapOfBookmarks.addValue(CODE_INTER, q.internQualitoCode)
    mapOfBookmarks.addValue(CODE_QUALITO, q.id.toInt)
    mapOfBookmarks.addValue(CODE_BSS, q.code)
    mapOfBookmarks.addValue(CODE_STATION, q.code)
    mapOfBookmarks.addValue(DESIGNATION, q.designation)
    mapOfBookmarks.addValue(NOM_QUALITO, q.name)
    mapOfBookmarks.addValue(NOM_STATION, q.name)
    logUtil.debug("Qualitometer station codes, name, id loading completed")

    // NATURE_OUVRAGE is written whenever a nature code exists, even if the label lookup finds
    // nothing. Projection, state and Strahler work differently and skip the label when it is
    // empty.
    if(q.nature.isDefined) {
      mapOfBookmarks.addValue(C_NATURE, q.nature.get.toInt)
      mapOfBookmarks.addValue(NATURE_OUVRAGE, ReferentialUtil.getSandreLabel("PIEZOMETRES.CODENATURE", q.nature.get.toLong, sandreCodes))
    }
    logUtil.debug("Qualitometer nature loading completed")

    // Both dates are written as Options, so an absent date reaches the map as None rather than as
    // a formatted string.
    mapOfBookmarks.addValue(DATE_CREATION, q.creation.map(formatter.print(_)))
    mapOfBookmarks.addValue(DATE_FERMETURE, q.close.map(formatter.print(_)))
    logUtil.debug("Qualitometer dates loading completed")

    mapOfBookmarks.addValue(COORDONNEE_X, q.xCoordinate)
    mapOfBookmarks.addValue(COORDONNEE_Y, q.yCoordinate)
    logUtil.debug("Qualitometer coordinates loading completed")

    // The key is built from the bookmark name, an underscore and the projection code. For
    // projection 26 it ends in "_26". With no projection, mkString gives "", so the key ends in a
    // bare underscore.
    mapOfBookmarks.addValue(COORDONNEE_X_ + "_" + q.projection.map(_.toInt).mkString, q.xCoordinate)
    mapOfBookmarks.addValue(COORDONNEE_Y_ + "_" + q.projection.map(_.toInt).mkString, q.yCoordinate)
    mapOfBookmarks.addValue(COORDONNEE_REPERE, q.altitude)
    logUtil.debug("Qualitometer coordinates with projection loading completed")

    if(q.projection.isDefined) {
      mapOfBookmarks.addValue(C_PROJECTION, q.projection.get.toInt)
      val sandreTypeProjection = ReferentialUtil.getSandreLabel("PIEZOMETRES.TYPEPROJECTION", q.projection.get.toLong, sandreCodes)
      if(sandreTypeProjection != "")
        mapOfBookmarks.addValue(TYPE_PROJECTION, sandreTypeProjection)
    }
    logUtil.debug("Qualitometer projection loading completed")

    // With a field-mode code set, MODE_GISEMENT is written either way. Both branches store the
    // label itself, which is "" when the code has no Sandre entry.
    if(q.fieldMode.isDefined) {
      mapOfBookmarks.addValue(C_MODE_GIST, q.fieldMode.get.toInt)
      val sandreFieldMode = ReferentialUtil.getSandreLabel("PIEZOMETRES.MODEGISEMENT", q.fieldMode.get.toLong, sandreCodes)
      if(sandreFieldMode == "")
        mapOfBookmarks.addValue(MODE_GISEMENT, "")
      else
        mapOfBookmarks.addValue(MODE_GISEMENT, sandreFieldMode)
    }

    logUtil.debug("Qualitometer gisement mode loading completed")

    // Each event is passed to concat on its own, formatted as "[type] - date - comment". The date
    // comes from DateUtil.getFullDate, which combines the event date and hour.
    if(eventList.nonEmpty) {
      eventList.foreach{c =>
          val eventDate = DateUtil.getFullDate(c.date, c.eventHour)
          val eventInfos =  "[" + c.eventType + "] - " + eventDate + " - " + c.comment
          mapOfBookmarks.concat(BookmarksEnum.EVENEMENTS, eventInfos)
      }
    }
    logUtil.debug("Qualitometer events loading completed")
    
    // The same comment goes to two keys: through concat for COMMENTAIRE and through addValue for
    // COMMENTAIRE_QUALITO.
    mapOfBookmarks.concat(COMMENTAIRE, q.comment)
    mapOfBookmarks.addValue(COMMENTAIRE_QUALITO, q.comment)
    logUtil.debug("Qualitometer comments loading completed")

    mapOfBookmarks.addValue(C_COMMUNE, q.townCode)
    mapOfBookmarks.addValue(ADRESSE, q.address)
    mapOfBookmarks.addValue(LOCALISATION, q.location)
    logUtil.debug("Qualitometer localisation loading completed")

    mapOfBookmarks.addValue(CODE_INTER, q.internQualitoCode)
    mapOfBookmarks.addValue(C_PAYS, q.countryCode)
    logUtil.debug("Qualitometer country code loading completed")

    mapOfBookmarks.addValue(C_BASSIN_VERSANT, q.watershed)
    mapOfBookmarks.addValue(C_BASSIN_VERSANT2, q.watershed2)
    mapOfBookmarks.addValue(C_BASSIN_VERSANT3, q.watershed3)
    mapOfBookmarks.addValue(C_BASSIN_VERSANT4, q.watershed4)
    logUtil.debug("Qualitometer watershed code loading completed")

    // lbv is defined exactly when q.watershed is, because it was built with map, so this amounts
    // to a check on the code alone. A code with no stored name still writes Some("").
    if(q.watershed.isDefined && lbv.isDefined)
      mapOfBookmarks.addValue(L_BASSIN_VERSANT, lbv)
    if(q.watershed2.isDefined && lbv2.isDefined)
      mapOfBookmarks.addValue(L_BASSIN_VERSANT2, lbv2)
    if(q.watershed3.isDefined && lbv3.isDefined)
      mapOfBookmarks.addValue(L_BASSIN_VERSANT3, lbv3)
    if(q.watershed4.isDefined && lbv4.isDefined)
      mapOfBookmarks.addValue(L_BASSIN_VERSANT4, lbv4)
    mapOfBookmarks.addValue(SUP_BASSIN, q.watershedSurfaceArea)
    logUtil.debug("Qualitometer watershed label loading completed")

    // CODE_ETAT receives the Option itself. ETAT is written only when the Sandre table gives a
    // non-empty label.
    if(q.stateCode.isDefined){
      mapOfBookmarks.addValue(CODE_ETAT, q.stateCode)
      val sandreEtat = ReferentialUtil.getSandreLabel("QUALITOMETRES.CODEETAT", q.stateCode.get.toLong, sandreCodes)
      if(sandreEtat != "")
        mapOfBookmarks.addValue(ETAT, sandreEtat)
    }
    logUtil.debug("Qualitometer state loading completed")

    mapOfBookmarks.addValue(PROF_DEBUT, q.startDepth)
    mapOfBookmarks.addValue(PROF_FIN, q.endDepth)
    mapOfBookmarks.addValue(PROF_RECOMMANDEE, q.recommendDepth)
    logUtil.debug("Qualitometer depth loading completed")

    mapOfBookmarks.addValue(RIVIERE, q.river)
    mapOfBookmarks.addValue(FINALITE, q.finality)
    mapOfBookmarks.addValue(C_HER_NIVEAU1, q.her1)
    mapOfBookmarks.addValue(C_HER_NIVEAU2, q.her2)
    mapOfBookmarks.addValue(HER_NIVEAU1, q.her1)
    mapOfBookmarks.addValue(HER_NIVEAU2, q.her2)
    logUtil.debug("Qualitometer HER and Finality loading completed")

    mapOfBookmarks.addValue(PK, q.pk)

    // C_RANG_STRAHLER, VALEUR_STRAHLER and the rank label are all tied to a present rank. A
    // Strahler value stored without a rank is never written.
    if(q.strahlerRank.isDefined) {
      mapOfBookmarks.addValue(C_RANG_STRAHLER, q.strahlerRank)
      mapOfBookmarks.addValue(VALEUR_STRAHLER, q.strahlerValue)
      val sandreStrahler = ReferentialUtil.getSandreLabel("QUALITOMETRES.RANG_STRAHLER", q.strahlerRank.get.toLong, sandreCodes)
      if(sandreStrahler != "")
        mapOfBookmarks.addValue(RANG_STRAHLER, sandreStrahler)
    }
    logUtil.debug("Qualitometer Strahler loading completed")

    mapOfBookmarks.addValue(PENTE, q.slope)
    mapOfBookmarks.addValue(C_TYPE_FR, q.frType)
    if(q.qualitometerType.isDefined)
      mapOfBookmarks.addValue(TYPE_QUALITO, q.qualitometerType.get.toInt)
    mapOfBookmarks.addValue(NIV_TYPOLOGIQUE_THEO, q.niveautypologiquetheo)
    mapOfBookmarks.addValue(C_CALCIUM, q.calciumClass)
    mapOfBookmarks.addValue(C_CTX_PISCICOLE, q.fishCode)

    // The contact's fields are copied only when the code resolves to a stored contact.
    // VILLE_CONTACT additionally needs the contact's city code to resolve to a city.
    if(q.contactCode.isDefined) {
      mapOfBookmarks.addValue(C_CONTACT, q.contactCode.get.toInt)
      val contact = contactDao.get(q.contactCode.get.toInt)
      if(contact.isDefined) {
        val c = contact.get
        mapOfBookmarks.addValue(NOM_CONTACT, c.name)
        mapOfBookmarks.addValue(COMMENT_CONTACT, c.comment)
        mapOfBookmarks.addValue(ADRESSE_CONTACT, c.address)
        mapOfBookmarks.addValue(TEL_CONTACT, c.phoneTel)
        mapOfBookmarks.addValue(BUREAU_CONTACT, c.desktopTel)
        mapOfBookmarks.addValue(PORTABLE_CONTACT, c.mobile)
        mapOfBookmarks.addValue(EMAIL_CONTACT, c.email)
        if(c.cityCode.isDefined) {
          val cityContact = cityDao.get(c.cityCode.get)
          cityContact match {
            case Some(city) =>
              mapOfBookmarks.addValue(VILLE_CONTACT, city.name)
            case None =>
          }
        }
      }
    }
    logUtil.debug("Qualitometer contact loading completed")

    q.townCode match {
      case Some(t) =>
        // The department is the first two characters of the town code, so 75056 gives 75. A town
        // code shorter than two characters makes substring throw StringIndexOutOfBoundsException.
        val dep = t.substring(0,2)
        mapOfBookmarks.addValue(DEPARTEMENT, dep)
        cityDao.get(q.townCode.get) match {
          case Some(city) =>
            mapOfBookmarks.addValue(COMMUNE, city.name)
          case _ =>
        }
      case _ =>
    }
    logUtil.debug("Qualitometer city loading completed")
    // Everything in this block needs the station with its links. When getWithLinks returns None,
    // no operation, aquifer, water-mass, hydro, altitude, point or network keys are written, and
    // neither is C_CODE_HYDRO.
    qualitoWL match {
      case Some(qualito: QualitometerWithLinks) =>
        val linkedWaterMass = qualito.link_watermasses.getOrElse(Seq())
        // Link lists are sorted by start date, and a missing date counts as 0 ms, so undated
        // entries come first. Each head used below is therefore the undated or earliest entry.
        val altimetryList = qualito.link_altimetrySystems.getOrElse(Seq()).sortBy { x => x.startDate.map(_.getMillis).getOrElse(0L) }
        val linkedNetworks = qualito.link_networks.getOrElse(Seq()).sortBy { x => x.startDate.map(_.getMillis).getOrElse(0L) }
        val hydroEntity = qualito.link_hydroEntity.getOrElse(Seq())
        val aquifer = qualito.link_aquifers.getOrElse(Seq()).headOption
        val operations = qualitometerOperationDao.find(q.id).sortBy { x => x.dateStart.map(_.getMillis).getOrElse(0L) }
        // The point lookup returns an optional sequence, and a None result is treated as an empty
        // one. Only the earliest-starting point for support code "031" is kept, and the next line
        // does the same for code "41".
        val qPoint_water = qualitometerPointDao.find(q.id, Option("031")).getOrElse(Seq()).sortBy { x => x.start.map(_.getMillis).getOrElse(0L) }.headOption
        val qPoint_fish = qualitometerPointDao.find(q.id, Option("41")).getOrElse(Seq()).sortBy { x => x.start.map(_.getMillis).getOrElse(0L) }.headOption

        if(operations.nonEmpty) {
          // Operations are sorted ascending, so the head is the earliest and the last is the
          // latest. An undated operation sorts first, which makes OP_MIN null through orNull.
          mapOfBookmarks.addValue(OP_MIN, operations.head.dateStart.orNull)
          mapOfBookmarks.addValue(OP_MAX, operations.last.dateStart.orNull)
          mapOfBookmarks.addValue(OP_NB, operations.length)
        }

        aquifer match {
          case Some(a) =>
            mapOfBookmarks.addValue(C_AQUIFERE, a.aquiferCode)
            mapOfBookmarks.addValue(COMMENT_AQUIFERE, a.comment)
            // Only the first aquifer link is used. Its aquiferCode must be present here, since get
            // on None throws NoSuchElementException.
            val completeAquifer = aquiferDao.getAquifer(a.aquiferCode.get.toString)
            if(completeAquifer.isDefined) {
              val aq = completeAquifer.get
              mapOfBookmarks.addValue(AQUIFERE, aq.name.getOrElse(""))
              mapOfBookmarks.addValue(C_MARGAT_AQUIFERE, aq.margatCode.getOrElse(""))
            }
          case _ =>
        }

        // Only the first water-mass link is used. Its label and European code are written only if
        // the water-mass record exists.
        if(linkedWaterMass.nonEmpty) {
          mapOfBookmarks.addValue(CODE_MASSE_EAU, linkedWaterMass.head.watermassCode)
          watermassDao.get(linkedWaterMass.head.watermassCode) match {
            case Some(w) =>
              mapOfBookmarks.addValue(LIBELLE_MASSE_EAU, w.label)
              mapOfBookmarks.addValue(CODE_MASSE_EAU_EU, w.europeanCode)
            case _ =>
          }
        }

        mapOfBookmarks.addValue(C_CODE_HYDRO, q.hydroCode)
        if(hydroEntity.nonEmpty) {
          mapOfBookmarks.addValue(ENTITE_HYDRO, hydroEntity.head.hydrologicalEntity.getOrElse("").toString)
        }

        if(altimetryList.nonEmpty) {
          // Z has three fallbacks, tried only when at least one altimetry link exists. It takes
          // the earliest altimetry altitude, then the first stored location that has a z, then the
          // station's own altitude.
          altimetryList.head.altitude match {
            case Some(t) =>
              mapOfBookmarks.addValue(COORDONNEE_Z, t.toString)
            case _ =>
              val loc: Option[StationLocation] = qualito.link_locations.getOrElse(Seq()).find(x => x.z.isDefined)
              loc match{
                case Some(l) => mapOfBookmarks.addValue(COORDONNEE_Z, l.z.toString)
                case _ => q.altitude match {
                  case Some(a) => mapOfBookmarks.addValue(COORDONNEE_Z, a)
                  case _ =>
                }
              }
          }
          logUtil.debug("Qualitometer coordinates altitude loading completed")
        }

        // The water-support and fish-support blocks copy the same point fields into parallel key
        // sets, with _EAU and _POI suffixes.
        if(qPoint_water.isDefined) {
          val p = qPoint_water.get
          mapOfBookmarks.addValue(PROF_RECOMMANDEE_EAU, p.recommendedDepth)
          mapOfBookmarks.addValue(PROF_FIN_EAU, p.endDepth)
          mapOfBookmarks.addValue(PROF_DEBUT_EAU, p.startDepth)
          mapOfBookmarks.addValue(X_EAU, p.xWater)
          mapOfBookmarks.addValue(Y_EAU, p.yWater)
          mapOfBookmarks.addValue(COMMENTAIRE_EAU, p.comment)
          mapOfBookmarks.addValue(X_AMONT_EAU, p.xUphill)
          mapOfBookmarks.addValue(Y_AMONT_EAU, p.yUphill)
          mapOfBookmarks.addValue(X_AVAL_EAU, p.xDownstream)
          mapOfBookmarks.addValue(Y_AVAL_EAU, p.yDownstream)
          mapOfBookmarks.addValue(LARGEUR_EAU, p.flowWidth)
          mapOfBookmarks.addValue(LONGUEUR_EAU, p.totalLength)
          mapOfBookmarks.addValue(RECOM_EAU, p.recommendation)
          mapOfBookmarks.addValue(OBJET_EAU, p.mainItem)
        }
        logUtil.debug("Qualitometer point on Water Support (031) attributes loading completed")

        if(qPoint_fish.isDefined) {
          val p = qPoint_fish.get
          mapOfBookmarks.addValue(PROF_RECOMMANDEE_POI, p.recommendedDepth)
          mapOfBookmarks.addValue(PROF_FIN_POI, p.endDepth)
          mapOfBookmarks.addValue(PROF_DEBUT_POI, p.startDepth)
          mapOfBookmarks.addValue(X_POI, p.xWater)
          mapOfBookmarks.addValue(Y_POI, p.yWater)
          mapOfBookmarks.addValue(COMMENTAIRE_POI, p.comment)
          mapOfBookmarks.addValue(X_AMONT_POI, p.xUphill)
          mapOfBookmarks.addValue(Y_AMONT_POI, p.yUphill)
          mapOfBookmarks.addValue(X_AVAL_POI, p.xDownstream)
          mapOfBookmarks.addValue(Y_AVAL_POI, p.yDownstream)
          mapOfBookmarks.addValue(LARGEUR_POI, p.flowWidth)
          mapOfBookmarks.addValue(LONGUEUR_POI, p.totalLength)
          mapOfBookmarks.addValue(RECOM_POI, p.recommendation)
          mapOfBookmarks.addValue(OBJET_POI, p.mainItem)
        }
        logUtil.debug("Qualitometer point on Fish Support (031) attributes loading completed")

        if(linkedNetworks.nonEmpty) {
          // Network links without an id are dropped here. The order of completeNetworkList comes
          // from getByIds, so its head is not necessarily the earliest-starting network; with no
          // stored network, C_RESEAU and RESEAU are not written.
          val IdsNetworkList = linkedNetworks.flatMap { p => p.idNetwork }
          val completeNetworkList = networkDao.getByIds(IdsNetworkList)
          completeNetworkList
            .foreach{c =>
              mapOfBookmarks.concat(LISTE_RESEAUX, c.name.getOrElse(""))
            }
          completeNetworkList.headOption.foreach { currentNetwork =>
            mapOfBookmarks.addValue(C_RESEAU, currentNetwork.code)
            currentNetwork.name match{
              case Some(c) =>
                mapOfBookmarks.addValue(RESEAU, c)
              case _ =>
            }
          }
          // The three lists are comma-joined in getByIds order. A network with no name or mnemonic
          // adds an empty item, so the joined text can contain ",,".
          mapOfBookmarks.addValue(L_RESEAUX, completeNetworkList.map(_.name.getOrElse("")).mkString(","))
          mapOfBookmarks.addValue(M_RESEAUX, completeNetworkList.map(_.mnemonic.getOrElse("")).mkString(","))
          mapOfBookmarks.addValue(C_RESEAUX, completeNetworkList.map(_.code).mkString(","))
        }

      case _ =>
    }

    if(qualitoContributorLink.nonEmpty) {
      // Link names are joined with commas in link order, before any contributor is resolved.
      val contributors = qualitoContributorLink.map(_.nameContributor).mkString(",")
      mapOfBookmarks.addValue(INTER_NOM_, contributors)
      qualitoContributorLink.foreach {
        c =>
          // Both idContributor and contributorType must be present on every link, because get on
          // None throws NoSuchElementException.
          val contributor = contributorsDao.getWithId(c.idContributor.get.toInt)
          val cType = ReferentialUtil.getSandreLabel("LIEN_PIEZO_INTERVENANTS.TYPEINTERVENANT", c.contributorType.get.toLong, sandreCodes)
          if(contributor.isDefined) {
            if (cType != "") {
              val ct = contributor.get
              // The SIRET is preferred over the Sandre code, and the mnemonic over the name. When
              // both options are empty, the fallback text is the bookmark name itself.
              val contributorCode = if (ct.siret.isDefined) ct.siret else ct.sandre
              val contributorName = if (ct.mnemonique.isDefined) ct.mnemonique else ct.name
              // The Sandre label is matched in lower case. Manager links go through concat for all
              // three keys, while co-manager links overwrite the reference and code through
              // addValue. Any other type is ignored.
              cType.toLowerCase match {
                case "gestionnaire" =>
                  mapOfBookmarks.concat(REF_GESTIONNAIRE, c.internalReference)
                  mapOfBookmarks.concat(C_GESTIONNAIRE, contributorCode.getOrElse("C_GESTIONNAIRE"))
                  mapOfBookmarks.concat(GESTIONNAIRE, contributorName.getOrElse("GESTIONNAIRE"))
                case "cogestionnaire" =>
                  mapOfBookmarks.addValue(REF_COGESTIONNAIRE, c.internalReference)
                  mapOfBookmarks.addValue(C_COGESTIONNAIRE, contributorCode.getOrElse("C_COGESTIONNAIRE"))
                  mapOfBookmarks.concat(COGESTIONNAIRE, contributorName.getOrElse("COGESTIONNAIRE"))
                case "maître d'ouvrage" =>
                  mapOfBookmarks.addValue(NOM_EXPLOITANT, ct.name)
                  logUtil.debug("Qualitometer exploitant loading completed")
                case _ =>
              }
            }
          }
      }
      logUtil.debug("Qualitometer contributors loading completed")
    }

    if(linkedContributorProducers.nonEmpty){
      // Producer names are comma-joined, and a missing name adds an empty item.
      val producers = linkedContributorProducers.map(_.name.getOrElse("")).mkString(",")
      mapOfBookmarks.addValue(PRODUCTEURS_NOM, producers)
    }
    // A missing type code defaults to 0, so TYPE_STATION becomes "Point eau souterraine [0]".
    val typeCode = if(q.typeCode.isDefined) q.typeCode.get.toInt else 0
    mapOfBookmarks.addValue(TYPE_STATION, getStationType(typeCode))
    logUtil.debug("Qualitometer station type loading completed")

    // The production unit text is name followed by the code in brackets. A missing name gives
    // "[code]". Nothing is written without a code, and installations below follow the same rule.
    if(linkedStation.productionUnitCode.isDefined) {
      mapOfBookmarks.addValue(UNITE_PROD, linkedStation.productionUnitName.getOrElse("")+
        "["+linkedStation.productionUnitCode.getOrElse("")+"]")
    }
    logUtil.debug("Qualitometer Unit Production loading completed")

    if(linkedStation.installationCode.isDefined) {
      mapOfBookmarks.addValue(INSTALLATION, linkedStation.installationName.getOrElse("")+
        "["+linkedStation.installationCode.getOrElse("")+"]")
    }

    if(linkedContributorOperator.isDefined) {
      val op = linkedContributorOperator.get
      mapOfBookmarks.addValue(REF_CONTRAT, op.internalReference)
      mapOfBookmarks.addValue(EXPLOITANT, op.name)
      mapOfBookmarks.addValue(EXPLOITANT_NOM, op.name)
      mapOfBookmarks.addValue(EXPLOITANT_SIRET, op.siret)
    }

    if(linkedContributorAuthority.isDefined) {
      val ma = linkedContributorAuthority.get
      mapOfBookmarks.addValue(MAITRE_OUVRAGE_NOM, ma.name)
      mapOfBookmarks.addValue(MAITRE_OUVRAGE_SIRET, ma.siret)
    }

    if(linkedContributorOwner.isDefined) {
      val ow = linkedContributorOwner.get
      mapOfBookmarks.addValue(PROPRIETAIRE_NOM, ow.name)
      mapOfBookmarks.addValue(PROPRIETAIRE_SIRET, ow.siret)
    }
    logUtil.debug("Qualitometer installation loading completed")
  }

  /**
   * Maps codes 0 to 11 to a label with the code appended in brackets, so 3 gives "Grand cours
   * d'eau [3]". Any other code gives "".
   */
  def getStationType(typeCode: Int): String = {
    typeCode match{
      case 0 => "Point eau souterraine [" + typeCode + "]"
      case 1 => "Cours d'eau [" + typeCode + "]"
      case 2 => "Plan d'eau [" + typeCode + "]"
      case 3 => "Grand cours d'eau [" + typeCode + "]"
      case 4 => "Milieu marin [" + typeCode + "]"
      case 5 => "Autre cours d'eau et ravines [" + typeCode + "]"
      case 6 => "Source [" + typeCode + "]"
      case 7 => "Eau distribuée [" + typeCode + "]"
      case 8 => "Eau traitée [" + typeCode + "]"
      case 9 => "Unité de distribution [" + typeCode + "]"
      case 10 => "Unité de production[" + typeCode + "]"
      case 11 => "Réservoir [" + typeCode + "]"
      case _ => ""
    }
  }

  /**
   * Both environment variables must be set, or the result is "". The URL is the base URL, then the
   * last segment of the picture directory, a separator and the first matching file name.
   */
  def getPicturesUrl(value: BookmarksEnum.Value, stationCode: String): String = {
    (sys.env.get(ExportFileUtils.dirPicturesEnv), sys.env.get(ExportFileUtils.urlPictures)) match {
      case (Some(pictureDir), Some(url)) =>
        // For a directory path such as "/", split returns an empty array, so the directory segment
        // becomes "".
        val namePictureDir = if(pictureDir.split(File.separator).nonEmpty) pictureDir.split(File.separator).last else ""
        val allfiles = FolderUtil.getListOfFilesWithExtensions(new File(pictureDir), ExportFileUtils.picturesExtensions)
        val stationFiles = FolderUtil.getListOfFilesWithExpression(allfiles, stationCode)
        // Files are first filtered by picture extension and then by station code. After that,
        // PHOTO_CARTE keeps files matching the map suffix and PHOTO_SITE those matching the site
        // suffix. Any other bookmark value gives no file and so "".
        val files: Seq[File] = {
          if(value == BookmarksEnum.PHOTO_CARTE)
            FolderUtil.getListOfFilesWithExpression(stationFiles, ExportFileUtils.map_suffix)
          else if(value == BookmarksEnum.PHOTO_SITE)
            FolderUtil.getListOfFilesWithExpression(stationFiles, ExportFileUtils.site_suffix)
          else
            Seq()
        }
        if(files.nonEmpty)
          url + namePictureDir + File.separator + files(0).getName
        else
          ""
      case (_, _) =>  ""
    }
  }

}
