/*
 * Builds the data behind a blank agricultural declaration PDF from a declaration id.
 * getEmptyDeclaration loads the declaration, its exploitation and its survey, then hands them to
 * createEmptyDeclaration. That method resolves the operator and legal representative and fills an
 * EditionDeclaration through the helpers below them, one per section (sampling points, works,
 * storages, equipment, owners, users). Where a source list is empty, most helpers return a single
 * blank element so that the section still appears on the form. Data is read through the injected
 * DAOs and through raw Anorm SQL on the injected Database.
 */
package controllers.fileExport

import javax.inject.Inject

import anorm.SqlParser.scalar
import anorm._
import domain.edition.agri.EditionDeclaration
import domain.edition.agri.declaration.samplingPoint._
import domain.edition.agri.declaration._
import fr.aquasys.daeau.agri_mobile.exploitation.ExploitationDao
import fr.aquasys.daeau.agri_mobile.exploitation.domain.ExploitationWithLinks
import fr.aquasys.daeau.agri_mobile.links.exploitation.contributors.ExploitationContributor
import fr.aquasys.daeau.agri_mobile.links.exploitation.samplingPoint.sampleCasing.SampleCasing
import fr.aquasys.daeau.agri_mobile.links.exploitation.samplingPoint.sampleTank.SampleTankWithLinks
import fr.aquasys.daeau.agri_mobile.links.exploitation.samplingPoint.sample.InstallationSample
import fr.aquasys.daeau.agri_mobile.survey.domain.DeclarationWithLinks
import fr.aquasys.daeau.agri_mobile.survey.itf.DeclarationDao
import fr.aquasys.daeau.agri_mobile.survey.model.Survey
import fr.aquasys.daeau.installation.itf.InstallationDao
import fr.aquasys.daeau.materiel.domain.model.counter.Counter
import fr.aquasys.daeau.materiel.domain.model.pump.Pump
import fr.aquasys.daeau.materiel.domain.model.variousMateriel.VariousMateriel
import fr.aquasys.daeau.materiel.itf.variousMateriel.VariousMaterielTypeDao
import fr.aquasys.daeau.referentials.city.itf.CityDao
import fr.aquasys.daeau.referentials.contact.{Contact, ContactDao}
import fr.aquasys.daeau.referentials.contributor.itf.ContributorsDao
import fr.aquasys.daeau.referentials.contributor.model.ContributorWithLinks
import fr.aquasys.daeau.referentials.managementUnits.itf.ManagementUnitsDao
import fr.aquasys.daeau.referentials.sandreCode.dao.SandreCodeDao
import fr.aquasys.rabbitmq.util.LogUtil
import play.api.db.Database

/**
 * Every collaborator is injected implicitly, and the methods read them without keeping state
 * between calls, so one instance can serve many editions.
 */
class EmptyDeclarationEdition @Inject() (implicit logUtil: LogUtil,
                                          database: Database,
                                          declarationDao: DeclarationDao,
                                          exploitationDao : ExploitationDao,
                                          contributorsDao: ContributorsDao,
                                          managementUnitsDao: ManagementUnitsDao,
                                          sandreCodeDao: SandreCodeDao,
                                          contactDao: ContactDao,
                                          installationDao: InstallationDao,
                                          variousMaterielTypeDao: VariousMaterielTypeDao,
                                          cityDao: CityDao) {

  /**
   * Returns the edition, the output path and the survey year. The declaration must exist, must
   * have an exploitation id, and its survey must have a year, or the .get calls throw. For
   * example, codification "E12" and year 2023 give "EDITION/E12_2023.pdf".
   */
  def getEmptyDeclaration(idDeclaration: Long): (EditionDeclaration, String, Int) = {
    val declaration = declarationDao.getDeclaration(idDeclaration).get
    val exploitation = exploitationDao.getExploitation(declaration.idExploitation.get)
    // Survey.parser.single fails unless exactly one agri_enquetes row matches the declaration's
    // survey id.
    val survey = database.withConnection { implicit c =>
      SQL"""select * from agri_enquetes where id = ${declaration.idSurvey}""".as(Survey.parser.single)
    }
    // Formats the survey end date as text for the edition, and leaves it None when the survey has
    // no end date.
    val endDate: Option[String] = survey.endDate match {
      case Some(date) => Some(date.toString("dd/MM/YYYY"))
      case None => None
    }
    // A missing codification becomes an empty string, so the name would then start with "_".
    val targetName = s"EDITION/${exploitation.get.codification.getOrElse("")}_${survey.year.get}.pdf"
    (createEmptyDeclaration(declaration, exploitation.get, endDate), targetName, survey.year.get)
  }

  /**
   * Requires the exploitation to carry an operator code that parses as an Int and matches an
   * existing contributor.
   */
  def createEmptyDeclaration(declaration: DeclarationWithLinks,
                             exploitation: ExploitationWithLinks,
                             endDate: Option[String]) : EditionDeclaration = {

    val operator = contributorsDao.getWithId(exploitation.operatorCode.get.toInt).get

    // The legal user is looked up only when the exploitation has linked contributors. Among them,
    // the first one whose contributorType is -1 wins. Without such a link, the operator's legal
    // representative is used instead.
    var legalUserId : Option[Long] = None
    if(exploitation.link_contributors.getOrElse(Seq()).nonEmpty){
      exploitation.link_contributors.get.find(x => x.contributorType.isDefined && x.contributorType.get == -1) match {
        case Some(contact) => legalUserId = contact.idContributor
        case None => legalUserId = operator.legalRepresentative
      }
    }
    var legalUserEdition : Option[Seq[EditionLegalUser]] = None
    legalUserId match {
      case Some(id) =>
        val legalUser = contactDao.get(id.toInt)
        // Even when a legal user id is found, the legal user section is left out when the
        // operator's structureType is 1.
        if (!operator.structureType.contains(1)){
          legalUserEdition = Some(Seq(new EditionLegalUser(legalUser.get)(cityDao, sandreCodeDao)))
        }
      case None =>
    }

    new EditionDeclaration(declaration, operator, exploitation, endDate,
      Some(getDeclarationInstallations(exploitation, declaration)), Some(getUser(operator)),
      legalUserEdition, Some(getVariousUsers(exploitation.link_contributors.getOrElse(Seq())))
    )(sandreCodeDao)
  }

  /**
   * Builds one EditionSamplingPoint per linked sampling point, in link order. No links yields an
   * empty Seq, with no placeholder.
   */
  def getDeclarationInstallations(exploitation: ExploitationWithLinks,
                                  declarationWithLinks: DeclarationWithLinks): Seq[EditionSamplingPoint] = {
    // All management units are loaded once, before the loop, and matched in memory for every
    // sampling point.
    val managementUnits = managementUnitsDao.getAllManagementUnits
    exploitation.link_samplings.getOrElse(Seq()).map(samplingPoint =>{
      val currentInstallation = installationDao.getWithLinks(samplingPoint.idInstallation.get.toInt).get
      // Only the first geographic link is used, rendered as "parcel section". Missing parts become
      // empty strings, for example parcel 12 with no section gives "12 ".
      val infoGeo = if (currentInstallation.link_geo.exists(_.nonEmpty)) {
          val geo = currentInstallation.link_geo.get.head
          s"""${geo.parcel.getOrElse("")} ${geo.section.getOrElse("")}"""
        } else ""

      // When there is no sample, a placeholder with idInstallation -1 stands in. The -1 is what
      // makes the lookups below skip their SQL queries.
      val sampleDetails = if (samplingPoint.link_samples.exists(_.nonEmpty)) samplingPoint.link_samples.get.head
      else new InstallationSample(-1,None,None,None,None,None,None,None,None,None,None)
      val (equipments, countingEquipments) = getEquipments(samplingPoint.idInstallation.get)

      // The sub-management code is matched against managementCode too, so both units come from the
      // same list.
      val managementUnit = if (currentInstallation.managementCode.isDefined) managementUnits.find(mu =>
        mu.managementCode == currentInstallation.managementCode.get) else None
      val subManagementUnit = if (currentInstallation.subManagementCode.isDefined) managementUnits.find(mu =>
        mu.managementCode == currentInstallation.subManagementCode.get) else None
      // All three lookups run in one transaction, and each yields None when its code is missing or
      // no row matches. The last two query the same row, for the display text and for the raw
      // Sandre code.
      val (watershed: Option[String], dbLisa: Option[String], dbSandreCodeLisa: Option[String]) =
        database.withTransaction { implicit c =>
          (if (sampleDetails.idInstallation != -1 && sampleDetails.bvCode.isDefined) SQL"""select nom from bassins_versants where codebv = ${sampleDetails.bvCode.get}""".as(scalar[String].singleOpt) else None,
            if (sampleDetails.idInstallation != -1 && sampleDetails.lisaDbCode.isDefined) SQL"select code_sandre || ' - ' || nom from entites_hydrogeologiques where codeentitehydro = ${sampleDetails.lisaDbCode.get}".as(scalar[String].singleOpt) else None,
            if (sampleDetails.idInstallation != -1 && sampleDetails.lisaDbCode.isDefined) SQL"select code_sandre from entites_hydrogeologiques where codeentitehydro = ${sampleDetails.lisaDbCode.get}".as(scalar[String].singleOpt) else None
          )
        }

      // The sample casing and tank links are unwrapped with .get, so both must be present, even if
      // empty. The use section always gets a single blank EditionUse.
      new EditionSamplingPoint(samplingPoint, currentInstallation, Some(sampleDetails), declarationWithLinks,
        Some(infoGeo), watershed, None,
        if (managementUnit.isDefined) managementUnit.get.name else Some(""),
        if (subManagementUnit.isDefined) subManagementUnit.get.name else Some(""), dbLisa, dbSandreCodeLisa,
        Some(getOwner(currentInstallation.ownerCode)), Some(getSamplingWorks(samplingPoint.link_sampleCasings.get)),
        Some(getWaterStorages(samplingPoint.link_sampleTanks.get)), Some(Seq(new EditionUse())), Some(equipments),
        Some(countingEquipments) 
      )(sandreCodeDao, cityDao)
    })
  }

  /**
   * No casings gives one blank work, so the form still shows an empty work block.
   */
  def getSamplingWorks(sampleCasings: Seq[SampleCasing]): Seq[EditionSamplingWork] = {
    if (sampleCasings.isEmpty) Seq[EditionSamplingWork](new EditionSamplingWork())
    else sampleCasings.map(sc => new EditionSamplingWork(sc))
  }

  /**
   * Loads every contact and then searches in memory, which costs a full contact read per call.
   */
  def getOwner(idOwner: Option[Int]): Seq[EditionOwner] = {
    val contacts = contactDao.getAll
    if (idOwner.isDefined) {
      // An owner code with no matching contact falls back to a Contact with id 0.
      val ownerContact = contacts.find(_.id == idOwner.get).getOrElse(new Contact(0))
      Seq(new EditionOwner(ownerContact)(sandreCodeDao, cityDao))
    } else {
      // With no owner code at all, a placeholder owner built from Some(-1) is used.
      Seq(new EditionOwner(Some(-1)))
    }
  }

  /**
   * Like getSamplingWorks, an empty tank list gives a single blank storage.
   */
  def getWaterStorages(waterStorages: Seq[SampleTankWithLinks]): Seq[EditionWaterStorage] = {
    if (waterStorages.isEmpty) Seq[EditionWaterStorage](new EditionWaterStorage())
    else waterStorages.map(ws => new EditionWaterStorage(ws)(sandreCodeDao))
  }

  /**
   * Equipment is linked in two steps. Materiel situated on the installation with typesite 7 is the
   * equipment, and materiel situated on those equipment ids with typesite 8 is the counting
   * equipment.
   */
  def getEquipments(idInstallation: Long): (Seq[EditionEquipment], Seq[EditionCountingEquipment]) = {
    val (equipmentIds, equipmentsVariousMat, equipmentsPumpDetails) = database.withTransaction { implicit c =>
      // Every situated id must also appear in mat_divers, because pumpVariousMat.get below assumes
      // it does. Pump details are optional.
      val equipmentIds = SQL"""select id from mat_divers_situations where codesite = $idInstallation and typesite = 7""".as(scalar[Int].*)
      (equipmentIds,
        if(equipmentIds.nonEmpty) SQL"""select * from mat_divers where id in ($equipmentIds)""".as(VariousMateriel.parser.*) else Seq(),
        if(equipmentIds.nonEmpty) SQL"""select * from mat_pompes where id in ($equipmentIds)""".as(Pump.parser.*) else Seq()
      )
    }
    // Keeps the situation order. A materiel with a matching mat_pompes row gets the pump
    // constructor, and any other gets the plain one.
    val editionEquipments = equipmentIds.map(id => {
      val pumpVariousMat = equipmentsVariousMat.find(_.id == id)
      val pumpDetails = equipmentsPumpDetails.find(_.id == id)
      if (pumpDetails.isDefined) new EditionEquipment(pumpVariousMat.get, pumpDetails.get)(sandreCodeDao, variousMaterielTypeDao)
      else new EditionEquipment(pumpVariousMat.get)(sandreCodeDao, variousMaterielTypeDao)
    })
    // This second query depends on equipmentIds, so it is skipped entirely when the installation
    // has no equipment.
    val (equipmentCountingIds, counterVariousMat, equipmentsCountingDetailedInfos) = database.withTransaction { implicit c =>
      val equipmentCountingIds = if (equipmentIds.nonEmpty)
        SQL"""select id from mat_divers_situations where codesite in ($equipmentIds) and typesite = 8""".as(scalar[Int].*)
      else Seq()

      (equipmentCountingIds,
        if (equipmentCountingIds.nonEmpty) SQL"""select * from mat_divers where id in ($equipmentCountingIds)""".as(VariousMateriel.parser.*) else Seq(),
        if (equipmentCountingIds.nonEmpty) SQL"""select * from mat_comptages where codeinstallation in ($equipmentCountingIds)""".as(Counter.parser.*) else Seq())
    }
    // Counter details are matched by id against rows that were selected by codeinstallation. A
    // counting id with no such row gets the plain constructor.
    val editionCountingEquipments: Seq[EditionCountingEquipment] = equipmentCountingIds.map(id => {
      val counter = counterVariousMat.find(_.id == id)
      val counterDetails = equipmentsCountingDetailedInfos.find(_.id == id)
      if (counterDetails.isDefined) new EditionCountingEquipment(counter.get, counterDetails.get )(variousMaterielTypeDao, sandreCodeDao)
      else new EditionCountingEquipment(counter.get)(variousMaterielTypeDao, sandreCodeDao)
    })

    val emptyEditionCountingEquipments: Seq[EditionCountingEquipment] = Seq[EditionCountingEquipment](new EditionCountingEquipment())
    val emptyEditionEquipments: Seq[EditionEquipment] = Seq[EditionEquipment](new EditionEquipment())
    // Counting ids exist only when equipment exists, so the final branch covers an installation
    // without equipment. For example, two pumps and no counter give the two pumps plus one blank
    // counter.
    if (editionEquipments.nonEmpty && editionCountingEquipments.nonEmpty) {// Normal Behavior
      (editionEquipments, editionCountingEquipments)
    } else if (editionEquipments.nonEmpty) {// Equipments without counter
      (editionEquipments, emptyEditionCountingEquipments)
    } else {
      (emptyEditionEquipments, emptyEditionCountingEquipments)
    }
  }

  /**
   * A birthdate is read only when the operator's structureType is 1, and it then comes from the
   * legal representative's contact, which must exist.
   */
  def getUser(operator: ContributorWithLinks): Seq[EditionUser] = {
    val birthdate = if(operator.structureType.contains(1))
      contactDao.get(operator.legalRepresentative.get.toInt).get.birthdate
      else None
      Seq(new EditionUser(operator, "", birthdate))
  }

  /**
   * No contributors gives one blank user, built from a Contact with id -1.
   */
  def getVariousUsers(variousUsers: Seq[ExploitationContributor]): Seq[EditionVariousUser] = {
    val contacts = contactDao.getAll
    if(variousUsers.isEmpty) Seq(new EditionVariousUser(new Contact(-1))(sandreCodeDao, cityDao))
    else
      // Contributors whose contactCode matches no contact are dropped silently rather than
      // replaced with blanks. Each contributor must still carry a contactCode, because of the
      // .get.
      variousUsers.flatMap(vu => {
        val vud = contacts.find(_.id == vu.contactCode.get)
        if(vud.isDefined) Some(new EditionVariousUser(vu, vud.get)(sandreCodeDao, cityDao)) else None
      })
  }

}
