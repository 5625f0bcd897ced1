/*
 * Turns a stored export request into a zip archive of per-station model files. The request's JSON
 * params are parsed into export rows plus a model. Each row is rendered by the model file export
 * controller, written into a fresh timestamped folder under the temporary export directory, logged
 * against the job and counted into progress. The first failing row stops the whole export; when
 * all rows succeed, shell commands zip the folder and delete it, and the zip name is returned.
 */
package controllers.exportTmp.stationModelFile

import javax.inject.Inject

import constants.ExtensionTypeConstants._
import controllers.fileExport.{ModelFileExportController, XLSorCSVExportController}
import fr.aquasys.daeau.export.exportTmp.{ExportTmp, ExportTmpDao}
import fr.aquasys.daeau.job.model.JobState
import fr.aquasys.rabbitmq.util._
import fr.aquasys.utils.{FileUtil, MathUtil}
import org.joda.time.DateTime
import play.api.libs.json.Json
import util.ExportFileUtils

import scala.util.{Failure, Success, Try}

class ExportStationModelFileController @Inject() ()(implicit logUtil: LogUtil,
    XLSorCSVExportController: XLSorCSVExportController,
                                                  modelFileExportController: ModelFileExportController,
    exportTmpDao:ExportTmpDao) {


  /**
   * Returns the zip name relative to the temporary export directory; throws when params are absent
   * or invalid, when there is nothing to export, or when any row fails.
   */
  def exportStationsModelFileZip(exportTmp:ExportTmp, jobExecutionId:Long):String = {
    Json.parse(exportTmp.params.getOrElse(throw new Exception("No params")))
      .validate(ExportStationModelFileParams.defaultReads).fold(
      { error =>
        JobLogUtil.log(jobExecutionId, JobState.ERROR, "Bad parameters for export : " + error.toString(), "")
        logUtil.error(error.toString())
        throw new Exception("Bad input")
      },
      { case (exportData, model) =>
        val dirName = "export_stationModel_" + new DateTime().getMillis
        val dirCMD = "mkdir " + dirName
        // The folder is made before the emptiness check, so an empty export throws after it
        // already exists and never reaches the remove step.
        FileUtil.runCMDInScript(ExportFileUtils.getTmpExportDirectoryName, Seq(dirCMD), logUtil)
        if(exportData.isEmpty) {
          JobLogUtil.log(jobExecutionId, JobState.NOTHING_TO_DO, "Nothing to export", "")
          throw new Exception("Nothing to export")
        }
        exportData.zipWithIndex.foreach { case (r, index) => Try {
          // exportType and filename are Options read with get, so a missing one throws inside the
          // Try and becomes that row's Failure.
          r.exportType.get match {
            case EXTENSION_TYPE_EXCEL_XLS | EXTENSION_TYPE_EXCEL_XLSX | EXTENSION_TYPE_EXCEL_XLSM |
                 EXTENSION_TYPE_WORD =>
              val exportType = "." + r.exportType.get
              val filename = r.filename.get
              val result = modelFileExportController
                  .prepareExportFile(r, model)
              val exportDir = new java.io.File(ExportFileUtils.getTmpExportDirectoryName + "/" + dirName).getCanonicalFile
              val target = new java.io.File(exportDir, filename + exportType).getCanonicalFile
              // Comparing canonical paths rejects a name such as "../x" that resolves outside the
              // folder, and a name that resolves to the folder itself.
              if (!target.toPath.startsWith(exportDir.toPath) || target.toPath == exportDir.toPath) {
                throw new Exception("Invalid filename : " + filename)
              }
              val file = ExportFileUtils.getFile(ExportFileUtils.getTmpExportDirectoryName + "/" + dirName, filename + exportType)
              val bos = new java.io.BufferedOutputStream(new java.io.FileOutputStream(file.get))
              try bos.write(result) finally bos.close()
              filename + exportType
            case _ =>
              logUtil.error("No Export Type to export job :\n")
              throw new Exception("Unknown export type : " + r.exportType.get)
          }
        } match {
          case Success(result) =>
            JobLogUtil.log(jobExecutionId, JobState.SUCCESS,
              "File exported : " + r.station.code.getOrElse(""), r.station.code.getOrElse(""))
            // 3 stations give 33.33, 66.67, then 100.
            exportTmpDao.setProgress(exportTmp.id, MathUtil.roundAt2(100.0 * (index + 1) / exportData.length))
          case Failure(err) =>
            JobLogUtil.log(jobExecutionId, JobState.ERROR,
              "Error during export for station : " + r.station.code.getOrElse(""), r.station.code.getOrElse(""))
            logUtil.printError(err)
            // Rethrowing ends the foreach, so later rows are skipped, no zip is built and progress
            // keeps its last value.
            throw err
        }
        }
        // Both commands run inside the temporary export directory, so archive entries are prefixed
        // with the folder name.
        val zipCMD = "zip -r " + dirName + ".zip " + dirName
        val rmCMD = "rm -r " + dirName
        FileUtil.runCMDInScript(ExportFileUtils.getTmpExportDirectoryName, Seq(zipCMD, rmCMD), logUtil)
        JobLogUtil.log(jobExecutionId, JobState.SUCCESS,
          "Zip generated with success", "")
        dirName + ".zip"
      }
    )
  }
}
