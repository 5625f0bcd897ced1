/*
 * Builds a zip of per-station measure files for an export job. JSON parameters on the export
 * record give the stations, the date range and the data types. Each station's measures are read
 * from the piezometry, hydrometry or pluviometry DAO, put under a header row, and written as one
 * CSV or spreadsheet into a timestamped directory under the temporary export directory. Progress
 * and each station's outcome are logged as it goes, then shell commands zip the directory and
 * delete it. The method returns the zip's name, relative to the temporary export directory.
 */
package controllers.exportTmp.stationMeasures

import java.io.{BufferedOutputStream, File, FileOutputStream}
import javax.inject.Inject

import controllers.fileExport.XLSorCSVExportController
import fr.aquasys.daeau.export.ExportedData
import fr.aquasys.daeau.export.exportTmp.{ExportTmp, ExportTmpDao}
import fr.aquasys.daeau.hydrometry.itf.HydrometryMeasureDao
import fr.aquasys.daeau.job.model.JobState
import fr.aquasys.daeau.piezometry.itf.PiezometerMeasureDao
import fr.aquasys.daeau.pluviometry.itf.PluvioChronicDao
import fr.aquasys.rabbitmq.util.{JobLogUtil, LogUtil}
import fr.aquasys.utils.{FileUtil, MathUtil, StationTypeUtil}
import org.joda.time.DateTime
import play.api.libs.json.Json
import util.ExportFileUtils

import scala.util.{Failure, Success, Try}

class ExportStationMeasuresController @Inject()(implicit logUtil: LogUtil, XLSorCSVExportController: XLSorCSVExportController,
                                                ExportTmpDao: ExportTmpDao, piezometerMeasureDao: PiezometerMeasureDao,
                                                HydrometryMeasureDao: HydrometryMeasureDao, pluvioChronicDao: PluvioChronicDao) {
  /**
   * Both paths are made canonical, so ".." segments are resolved before the check. Adding the
   * separator to the prefix means a sibling such as "dirX" next to "dir", or the directory itself,
   * is rejected by throwing rather than by returning None.
   */
  private def getExportFile(dir: String, name: String): Option[File] = {
    val base = new File(dir).getCanonicalFile
    val target = new File(base, name).getCanonicalFile
    if (!target.getPath.startsWith(base.getPath + File.separator)) {
      throw new Exception(s"Invalid file name : $name")
    }
    ExportFileUtils.getFile(dir, name)
  }
  def exportStationsMeasuresZip(exportTmp: ExportTmp, jobExecutionId: Long) : String = {
    // A missing params value throws before any parsing. A validation failure is written to both
    // the job log and the app log, then thrown as "Bad input".
    Json.parse(exportTmp.params.getOrElse(throw new Exception("No params"))).validate(ExportStationMeasuresParams.defaultReads).fold(
      error => {
        JobLogUtil.log(jobExecutionId, JobState.ERROR, s"Bad parameters for export : ${error.toString}", "")
        logUtil.error(error.toString)
        throw new Exception("Bad input")
      },
      exportStationMeasuresParams => {
        val (exportData, startDate, endDate, dataTypes) = exportStationMeasuresParams
        // The name comes from the current time in milliseconds, so each run gets its own directory
        // unless two runs start in the same millisecond.
        val dirName = s"export_stationMeasures_${new DateTime().getMillis}"
        val dirCMD = s"mkdir $dirName"
        // mkdir runs inside the temporary export directory, so dirName is relative to it. The file
        // writes and the zip command below use the same base.
        FileUtil.runCMDInScript(ExportFileUtils.getTmpExportDirectoryName, Seq(dirCMD), logUtil)
        if(exportData.isEmpty) {
          JobLogUtil.log(jobExecutionId, JobState.NOTHING_TO_DO, "Nothing to export", "")
          throw new Exception("Nothing to export")
        }
        // Stations are handled in order, and the index drives the progress value. Any failure is
        // rethrown below, which stops the remaining stations and skips the zip.
        exportData.zipWithIndex.foreach { case (r, index) =>
          Try {
            // A missing export type or filename makes .get throw, and the Try turns that into a
            // failure for this station.
            val exportType = r.exportType.get
            val filename = r.filename.get
            val data = dataTypes.flatMap { dt =>
              // The station type picks the DAO. A type other than these three raises a MatchError,
              // which also fails the station.
              StationTypeUtil.StationType(r.station.stationType) match {
                case StationTypeUtil.PIEZOMETRY => piezometerMeasureDao.getPiezometerMeasuresFromType(r.station.id, dt.id, startDate, endDate).map(
                  _.toExportData(r.station.code.getOrElse(""), r.station.name.getOrElse(""), dt.name))
                case StationTypeUtil.HYDROMETRY =>
                  // Data type ids up to 6 are read from the raw measures. Each raw measure can
                  // give several rows chosen by dt.id, hence flatMap. Higher ids read hydrological
                  // measures of that type.
                  if (dt.id <= 6) {
                    HydrometryMeasureDao.getBruteMeasures(r.station.id.toString, startDate, endDate).flatMap(
                      _.toExportData(r.station.code.getOrElse(""), r.station.name.getOrElse(""), dt.id, dt.name))
                  } else {
                    HydrometryMeasureDao.getHydrologicalMeasuresFromType(r.station.id, dt.id, startDate, endDate).flatMap(
                      _.toExportData(r.station.code.getOrElse(""), r.station.name.getOrElse(""), dt.name))
                  }
                case StationTypeUtil.PLUVIOMETRY => pluvioChronicDao.getMeasures(r.station.id, dt.id, startDate, endDate).map(
                  _.toExportData(r.station.code.getOrElse(""), r.station.name.getOrElse(""), dt.name))
              }
            }

            val header = Seq(
              ExportedData(Some("Code")),
              ExportedData(Some("Name")),
              ExportedData(Some("Date")),
              ExportedData(Some("Valeur")),
              ExportedData(Some("Type"))
            )
            // The header is the first row, followed by the rows for each data type in dataTypes
            // order.
            val dataWithHeader = header +: data

            exportType match {
              case "csv" =>
                val result = XLSorCSVExportController.exportFile("csv", dataWithHeader)
                val file: Option[File] = getExportFile(s"${ExportFileUtils.getTmpExportDirectoryName}/$dirName", s"$filename" + s".csv")
                // file.get throws if ExportFileUtils.getFile returns None. The stream is closed
                // even when the write fails.
                val bos = new BufferedOutputStream(new FileOutputStream(file.get))
                try bos.write(result) finally bos.close()
                filename + ".csv"
              case "xlsx" =>
                val result = XLSorCSVExportController.exportFile("xlsx", dataWithHeader)
                val file: Option[File] = getExportFile(s"${ExportFileUtils.getTmpExportDirectoryName}/$dirName", s"$filename" + s".xlsx")
                val bos = new BufferedOutputStream(new FileOutputStream(file.get))
                try bos.write(result) finally bos.close()
                filename + ".xlsx"
              case "xlsm" =>
                // xlsm is written as xlsx, as exportFile builds it
                val result = XLSorCSVExportController.exportFile("xlsm", dataWithHeader)
                val file: Option[File] = getExportFile(s"${ExportFileUtils.getTmpExportDirectoryName}/$dirName", s"$filename" + s".xlsx")
                val bos = new BufferedOutputStream(new FileOutputStream(file.get))
                try bos.write(result) finally bos.close()
                filename + ".xlsx"
              // An unknown export type fails this station through the Try.
              case _ =>
                logUtil.error("No Export Type to export job :\n")
                throw new Exception(s"Unknown export type : $exportType")
            }
          } match {
            // Progress is the share of stations done, rounded to two decimals; the last station
            // gives 100.
            case Success(_) =>
              // With 3 stations the first one gives 33.33.
              ExportTmpDao.setProgress(exportTmp.id, MathUtil.roundAt2(100.0*(index+1)/exportData.length))
              JobLogUtil.log(jobExecutionId, JobState.SUCCESS, s"File exported : ${r.station.code.getOrElse("")}", r.station.code.getOrElse(""))
            case Failure(err) =>
              JobLogUtil.log(jobExecutionId, JobState.ERROR, s"Error during export for station : ${r.station.code.getOrElse("")}", r.station.code.getOrElse(""))
              logUtil.printError(err)
              // Rethrowing ends the whole job, and the directory is left in place without being
              // zipped.
              throw err
          }
        }
        // The zip must run before the rm, or there would be nothing left to archive. Both commands
        // run in the temporary export directory.
        val zipCMD = s"zip -r $dirName.zip $dirName"
        val rmCMD = s"rm -r $dirName"
        FileUtil.runCMDInScript(ExportFileUtils.getTmpExportDirectoryName, Seq(zipCMD, rmCMD), logUtil)
        JobLogUtil.log(jobExecutionId, JobState.SUCCESS, "Zip generated with success", "")
        s"$dirName.zip"
      }
    )
  }
}
