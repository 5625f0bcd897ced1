/*
 * Builds a zip of csv flow tables for one STEP as a temporary export job. The job's params become
 * a STEPFlowFilter, and a time-stamped folder is made in the tmp export directory. Each of the
 * four STEPFlowDao queries is written there as a csv, then shell commands zip the folder and
 * delete it. The job is logged as a success and the zip's name returned.
 */
package controllers.exportTmp.STEPFlow

import java.io.FileOutputStream
import javax.inject.Inject

import anorm._
import anorm.SqlParser.str
import controllers.exportTmp.STEPFlow.domain.STEPFlowFilter
import controllers.fileExport.XLSorCSVExportController
import fr.aquasys.daeau.export.ExportedData
import fr.aquasys.daeau.export.exportTmp.ExportTmp
import fr.aquasys.daeau.job.model.JobState
import fr.aquasys.rabbitmq.util.{JobLogUtil, LogUtil}
import fr.aquasys.utils.FileUtil
import org.joda.time.DateTime
import play.api.db.Database
import play.api.libs.json.Json
import util.ExportFileUtils

class STEPFlowController @Inject()(database: Database, stepFlowDao: STEPFlowDao, xlsOrCsv: XLSorCSVExportController)(implicit logUtil: LogUtil) {
  /** Writes the four flow tables of the filter's STEP as csv files into one zip of the tmp export directory; returns its name. */
  def calculateSTEPFlow(exp: ExportTmp, jobExecutionId: Long): String = {
    // A job without params throws at once, before any folder is made.
    val filter = Json.parse(exp.params.getOrElse(throw new Exception("No params"))).as[STEPFlowFilter]
    // The folder name carries the current time in milliseconds, so runs started at different
    // milliseconds get different folders and zips.
    val (tmpDir, dirName, step) = (ExportFileUtils.getTmpExportDirectoryName, s"export_stepFlow_${new DateTime().getMillis}", filter.idInstallation)
    FileUtil.runCMDInScript(tmpDir, Seq(s"mkdir $dirName"), logUtil)
    database.withConnection { implicit c =>
      // Parameter codes come from the optional selection code; with no selection the list is
      // empty.
      val parameters = filter.codeSelection.toSeq.flatMap(s => SQL"select codeparametre from analyses_parametres_selections where code = $s".as(str(1).*))
      // Each entry is a file name, its header as one semicolon-separated string, and its rows.
      // Emissions_Theo gets no rows when no parameter was selected, so its file holds only the
      // header.
      Seq(
        ("Etablissements", "Catégorie;Commune;Etablissement;SIRET;Code commune;Code activité;Activité;Convention de déversement;Effectif;ICPE;X;Y;Identifiant STEP;Nom STEP;Tranche effectif;Identifiant bassin;Nom bassin",
          stepFlowDao.get_Etablissements(step).map(_.toIAVal)),
        ("Emissions_Theo", "SIRET;Tranche effectif;Catégorie;Source;Code paramètre;Paramètre;Flux kg/jour entreprise;Flux kg/jour employé",
          if (parameters.isEmpty) Nil else stepFlowDao.get_Emissions_Theo(step, parameters).map(_.toIAVal)),
        ("Emissions_Conv_Etablis", "Identifiant STEP;Nom STEP;Code commune;Commune;SIRET;Etablissement;Code activité;Activité;Code paramètre;Paramètre;Résultat;Commentaire",
          stepFlowDao.get_Emissions_Conv_Etablis(step).map(_.toIAVal)),
        ("Declaration_Etablis", "Identifiant STEP;Nom STEP;Code commune;Commune;SIRET;Etablissement;Code activité;Activité;Polluant;Quantité;Unité",
          stepFlowDao.get_Declaration_Etablis(step).map(_.toIAVal))
      ).foreach { case (name, header, rows) =>
        // The header is split on ';' into the first row. Each value is written as its text, else
        // its number as a string, else an empty cell.
        val data = header.split(";").toSeq.map(h => ExportedData(Some(h))) +: rows.map(_.map(v => ExportedData(v.text.orElse(v.number.map(_.toString)))))
        val out = new FileOutputStream(s"$tmpDir/$dirName/$name.csv")
        // The stream is closed even when the export or the write fails.
        try out.write(xlsOrCsv.exportFile("csv", data)) finally out.close()
      }
    }
    // Zipping and removal run only once all four files are written and the connection block is
    // done.
    FileUtil.runCMDInScript(tmpDir, Seq(s"zip -r $dirName.zip $dirName", s"rm -r $dirName"), logUtil)
    JobLogUtil.log(jobExecutionId, JobState.SUCCESS, "Zip generated with success", "")
    s"$dirName.zip"
  }
}
