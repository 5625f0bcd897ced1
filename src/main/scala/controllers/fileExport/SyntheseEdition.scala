/*
 * Builds the full edition of a declaration by starting from EmptyDeclarationEdition's form and
 * filling each sampling point from the database. Each point gets the uses requested in the survey,
 * and each equipment with an id its volume or index chronicles of the survey's year. Per-point
 * summaries of read index totals and requested volumes are added last. getSynthese loads the
 * declaration and exploitation and names the PDF path, while the private survey helper fetches the
 * survey row.
 */
package controllers.fileExport

import javax.inject.Inject

import anorm.SqlParser.{get, long}
import anorm._
import domain.edition.agri.EditionDeclaration
import domain.edition.agri.declaration.{EditionUse, EditionUseRealSummary, EditionUseRequestedSummary}
import domain.edition.agri.declaration.samplingPoint.countingEquipment.EditionCountIndex
import domain.edition.agri.declaration.samplingPoint.equipment.EditionCountVolume
import domain.edition.agri.declaration.samplingPoint.useFull.EditionVariousUse
import fr.aquasys.daeau.agri_mobile.exploitation.ExploitationDao
import fr.aquasys.daeau.agri_mobile.exploitation.domain.ExploitationWithLinks
import fr.aquasys.daeau.agri_mobile.links.declaration.installation.usage.InstallationUsageProvisionalWithLinks
import fr.aquasys.daeau.agri_mobile.survey.domain.DeclarationWithLinks
import fr.aquasys.daeau.agri_mobile.survey.itf.DeclarationDao
import fr.aquasys.daeau.agri_mobile.survey.model.Survey
import fr.aquasys.daeau.materiel.domain.model.MaterielChronicle
import fr.aquasys.daeau.referentials.agri.itf.AgriculturalUseDao
import fr.aquasys.daeau.referentials.contributor.itf.ContributorsDao
import fr.aquasys.daeau.referentials.sandreCode.dao.SandreCodeDao
import org.joda.time.DateTime
import play.api.db.Database
import util.{EditionUtil, StringUtil}

/** The full edition of a declaration: the empty edition's form filled with the survey's uses and readings. */
class SyntheseEdition @Inject()(implicit database: Database, declarationDao: DeclarationDao, exploitationDao: ExploitationDao,
                                contributorsDao: ContributorsDao, sandreCodeDao: SandreCodeDao, agriculturalUseDao: AgriculturalUseDao,
                                emptyDeclarationEdition: EmptyDeclarationEdition) {

  /**
   * Maps one mat_chroniques row to a MaterielChronicle; every column is optional, so nulls become
   * None.
   */
  private val chronicleParser = get[Option[DateTime]]("datemesure") ~ get[Option[DateTime]]("datefin") ~ get[Option[Double]]("mesure") map {
    case start ~ end ~ value => MaterielChronicle(start, end, value) }

  /** The edition and its target path "EDITION/<codification>_<year>_synthese.pdf"; throws if the declaration is unknown. */
  def getSynthese(idDeclaration: Long): (EditionDeclaration, String) = {
    // Both lookups use get: an unknown declaration, one without exploitation id, or an unknown
    // exploitation throws NoSuchElementException.
    val declaration = declarationDao.getDeclaration(idDeclaration).get
    val exploitation = exploitationDao.getExploitation(declaration.idExploitation.get).get
    (createSynthese(declaration, exploitation), s"EDITION/${exploitation.codification.getOrElse("")}_${survey(declaration).year.get}_synthese.pdf")
  }

  def createSynthese(declaration: DeclarationWithLinks, exploitation: ExploitationWithLinks): EditionDeclaration = {
    val declarationSurvey = survey(declaration)
    val year = declarationSurvey.year
    // The survey end date, as dd/MM/YYYY text, goes both to the empty form and to the final
    // edition.
    val endDate = declarationSurvey.endDate.map(_.toString("dd/MM/YYYY"))
    val empty = emptyDeclarationEdition.createEmptyDeclaration(declaration, exploitation, endDate)
    // Uses requested for the survey; volumes (type 1) and indexes (type 2) read during the survey's year.
    val points = empty.link_declarationInstallation.getOrElse(Seq()).map(point => database.withConnection { implicit c =>
      // Only chronicles starting in the survey's year are kept, sorted by start date. With year
      // None, the comparison with NULL matches no row.
      def chronicles(idMateriel: Int, measureType: Int) = SQL"""select datemesure, datefin, mesure from mat_chroniques where idmateriel = $idMateriel
        and typemesure = $measureType and extract(year from datemesure) = $year order by datemesure""".as(chronicleParser.*)
      // Uses requested for this installation and survey are read in usage id order, each built
      // with an empty second argument.
      val uses = SQL"""select idusage, volumedemandeannuel from agri_prel_usages_previ where codeinstallation = ${point.idInstallation}
        and enqueteid = ${declaration.idSurvey} order by idusage""".as((long("idusage") ~ get[Option[Double]]("volumedemandeannuel")).*)
        .map { case idUsage ~ volume => new EditionVariousUse(InstallationUsageProvisionalWithLinks(None, idUsage, volume), "") }
      // All uses go into a single EditionUse, so link_uses always has one entry, even when the
      // query found no row.
      point.copy(link_uses = Some(Seq(EditionUse(Some(uses)))),
        link_equipments = point.link_equipments.map(_.map(e => e.idEquipment.fold(e) { id =>
          // fold leaves an equipment without idEquipment unchanged. Otherwise its total sums the
          // values present, so readings 100, None and 50 give 150, passed to getThousandFormat.
          val volumes = chronicles(id, 1)
          e.copy(totalVolume = StringUtil.getThousandFormat(Some(volumes.flatMap(_.value).sum)), link_count_volume = Some(volumes.map(new EditionCountVolume(_))))
        })),
        link_countingEquipments = point.link_countingEquipments.map(_.map(ce => ce.idCountingEquipment.fold(ce) { id =>
          val indexes = chronicles(id, 2)
          // The index total depends on the counter's reading coefficient as a Long. totalIndexDb
          // keeps the number for the summary below, and totalIndex holds its formatted text.
          val total = EditionUtil.getTotalIndexByReadMode(indexes, ce.readingCoeffCountingEquipment.map(_.toLong))
          ce.copy(totalIndexDb = total, totalIndex = StringUtil.getThousandFormat(total), link_count_index = Some(indexes.map(new EditionCountIndex(_))))
        })))
    })
    // Throws when the exploitation has no operator code or the contributor is unknown.
    val operator = contributorsDao.getWithId(exploitation.operatorCode.get.toInt).get
    // Users, legal users and various users come unchanged from the empty form. A point's real
    // summary sums the totalIndexDb of its counting equipments, skipping None. Its requested
    // summary sums requestedVolumeDb over all its uses.
    new EditionDeclaration(declaration, operator, exploitation, endDate, Some(points), empty.link_users, empty.link_legalUsers,
      empty.link_variousUsers,
      Some(points.map(p => new EditionUseRealSummary(p, p.link_countingEquipments.getOrElse(Seq()).flatMap(_.totalIndexDb).sum))),
      Some(points.map(p => new EditionUseRequestedSummary(p,
        p.link_uses.getOrElse(Seq()).flatMap(_.link_variousUses.getOrElse(Seq())).flatMap(_.requestedVolumeDb).sum)))
    )(sandreCodeDao)
  }

  private def survey(declaration: DeclarationWithLinks): Survey = database.withConnection { implicit c =>
    // single needs exactly one row, so a missing survey throws instead of giving None.
    SQL"select * from agri_enquetes where id = ${declaration.idSurvey}".as(Survey.parser.single)
  }
}
