/*
 * Turns JSON export requests received over RPC into files. Generic row and cell payloads become
 * CSV or XLSX bytes through csvExport and xlsExport. The single export sends those bytes back
 * base64-encoded, while the batch export writes them in parallel into a temporary directory and
 * has the shell zip it. Edition, model-listing and installation requests go to the injected
 * controllers and DAOs, and initRPC binds every handler to its routing key. Most handlers report
 * bad input as a JSON object such as {"error":400} instead of throwing.
 */
package controllers

import java.io._
import java.util.Base64
import javax.inject.{Inject, Singleton}

import controllers.exportTmp.ExportTmpController
import controllers.fileExport.{AEPExportController, ModelFileExportController, XLSorCSVExportController}
import coclickeau.controller.{ReferencialController, TerritoryController}
import dao.itf.InstallationDao
import domain.edition.installation.InstallationFull
import domain.modelExport.ModelExportInput
import edilabo.controller.ExportEDILABOController
import edilabo.domain.{EDILABOParamPlanning, EDILABOParamRAI}
import fr.aquasys.daeau.administration.itf.SieauParametersDao
import fr.aquasys.daeau.export.ExportedData
import fr.aquasys.daeau.quality.itf.UserDao
import fr.aquasys.rabbitmq.api.constant.ExportRouting
import fr.aquasys.rabbitmq.api.{RPC, RoutingStore}
import fr.aquasys.rabbitmq.util.LogUtil
import fr.aquasys.utils.{CommonReadUtil, FileUtil}
import model.{ExportClass, ExportZipClass}
import oasis.controller.OasisExportController
import oasis.model.{OasisExportInput, OasisExportsInput}
import org.apache.poi.xssf.streaming.SXSSFWorkbook
import play.api.libs.json.{JsArray, JsError, JsValue, Json}
import qesout.controller.QesoutController
import util.{ExcelBuilderUtil, ExportFileUtils}

import scala.collection.parallel.ForkJoinTaskSupport
import scala.concurrent.forkjoin.ForkJoinPool
import scala.util.{Failure, Success, Try}

/**
 * Keeps no mutable state of its own, so handlers share only the injected collaborators. Each
 * handler takes the incoming JsValue and returns the response body as a JSON string.
 */
@Singleton
class ExportController @Inject() (implicit logUtil: LogUtil, qesoutController: QesoutController, modelFileExportController: ModelFileExportController, aepExportController: AEPExportController, editionController: EditionController, oasisExportController: OasisExportController, exportEDILABOController: ExportEDILABOController, referencialController: ReferencialController, territoryController: TerritoryController, exportModelController: ExportModelController, exportAgencyController: ExportAgencyController, ExportTmpController: ExportTmpController, XLSorCSVExportController: XLSorCSVExportController, installationDao: InstallationDao, sieauParametersDao: SieauParametersDao, userDao: UserDao) extends RPC {

  /**
   * Expects {"type": ..., "data": [[cell, ...], ...]}. A missing "data" array or "type" string
   * throws inside the Try and ends as {"error":400}, as does an unknown type.
   */
  def export(message: JsValue): String = {
    Try{
      val data = (message \ "data").as[JsArray]
      (message \ "type").as[String] match {
        case "csv" =>
          val result = csvExport(data)
          Json.obj(
            "file" -> Json.obj(
              "filename" -> "export_data.csv",
              "extension" -> "csv",
              "content" -> new String(Base64.getEncoder.encode(result))
            )
          ).toString()
        case "xlsx" =>
          val result = xlsExport(data)
          Json.obj(
            "file" -> Json.obj(
              "filename" -> "export_data.xlsx",
              "extension" -> "xlsx",
              "content" -> new String(Base64.getEncoder.encode(result))
            )
          ).toString()
        // Built exactly like xlsx, so the caller receives an .xlsx filename and extension even
        // when it asked for xlsm.
        case "xlsm" =>
          // TODO : xlsm managed
          val result = xlsExport(data)
          Json.obj(
            "file" -> Json.obj(
              "filename" -> "export_data.xlsx",
              "extension" -> "xlsx",
              "content" -> new String(Base64.getEncoder.encode(result))
            )
          ).toString()
        case _ =>
          logUtil.error("No Export Type to export job :\n")
          Json.obj("error" -> 400).toString()
      }
    } match {
      case Success(res) => res
      // Catches JSON shape errors and any exception from the builders, so the caller gets a 400
      // code rather than a failed RPC.
      case Failure(err) => logUtil.error("Error validate Json to get search parameters :\n" + err.toString)
        Json.obj("error" -> 400).toString()
    }
  }

  /**
   * Reads a list of export entries plus a directory name. It creates that directory under the
   * temporary export directory, writes one file per entry, zips the directory and removes it. The
   * response gives the zip name or an error code.
   */
  def exportZip(message: JsValue): String = {
    message.validate(ExportZipClass.defaultReads).fold(
      error => {
        logUtil.error("Bad request : " + JsError.toJson(error).toString())
        Json.obj("error" -> 400).toString()
      },
      {case (_, name) if ExportFileUtils.getFile(ExportFileUtils.getTmpExportDirectoryName, name).isEmpty =>
        logUtil.error("Bad request : invalid name " + name)
        Json.obj("error" -> 400).toString()
      case (result, name) =>
        // Create directory
        val dirCMD = s"mkdir ${shellQuote(name)}"
        FileUtil.runCMDInScript(ExportFileUtils.getTmpExportDirectoryName, Seq(dirCMD), this.logUtil)

        // Create files with data
        val concurrentData = result.par
        // A dedicated pool of 5 threads caps how many files are built at once, since each builds a
        // whole workbook or CSV in memory.
        concurrentData.tasksupport = new ForkJoinTaskSupport(new ForkJoinPool(5))
        // Each entry yields either the written filename or the marker "error". Missing data, type
        // or filename makes .get throw, and the Try turns that into "error". Duplicate rows are
        // dropped with distinct before export.
        val exportData = concurrentData.map(r => Try{
          val data = Json.toJson(r.data.get.distinct).as[JsArray]
          val exportType = r.exportType.get
          val filename = r.filename.get
          exportType match {
            case "csv" =>
              val result = csvExport(data)
              val file = ExportFileUtils.getFile(s"${ExportFileUtils.getTmpExportDirectoryName}/$name", filename + ".csv")
              val bos = new BufferedOutputStream(new FileOutputStream(file.get))
              try bos.write(result) finally bos.close()
              filename + ".csv"
            case "xlsx" =>
              val result = xlsExport(data)
              val file = ExportFileUtils.getFile(s"${ExportFileUtils.getTmpExportDirectoryName}/$name", filename + ".xlsx")
              val bos = new BufferedOutputStream(new FileOutputStream(file.get))
              try bos.write(result) finally bos.close()
              filename + ".xlsx"
            // Written with an .xlsx suffix, matching the xlsm case of the single export.
            case "xlsm" =>
              // TODO : xlsm managed; written as xlsx, as the single export does
              val result = xlsExport(data)
              val file = ExportFileUtils.getFile(s"${ExportFileUtils.getTmpExportDirectoryName}/$name", filename + ".xlsx")
              val bos = new BufferedOutputStream(new FileOutputStream(file.get))
              try bos.write(result) finally bos.close()
              filename + ".xlsx"
            case _ =>
              logUtil.error("No Export Type to export job :\n")
              "error"
          }}
          match {
            case Success(res) => res
            case Failure(err) => logUtil.error("Error validate Json to get search parameters :\n" + err.toString)
              "error"
          })

        // Compact directory and delete it; a file that could not be written fails the whole zip
        val failed = exportData.exists(_ == "error")
        val zipCMD = s"zip -r ${shellQuote(name + ".zip")} ${shellQuote(name)}"
        val rmCMD = s"rm -r ${shellQuote(name)}"
        // On failure only the directory removal runs, so no partial zip is left. On success the
        // zip is made first, because rm deletes its source.
        FileUtil.runCMDInScript(ExportFileUtils.getTmpExportDirectoryName, if (failed) Seq(rmCMD) else Seq(zipCMD, rmCMD), this.logUtil)

        // The success payload holds the zip filename only, relative to the temporary export
        // directory.
        if (failed) Json.obj("error" -> 500).toString else Json.obj("name"-> s"$name.zip").toString
      })
  }

  /**
   * Wraps the value in single quotes and rewrites each inner quote as '"'"'. For example a'b
   * becomes 'a'"'"'b', which the shell reads back as a'b.
   */
  private def shellQuote(value: String): String =
    "'" + value.replace("'", "'\"'\"'") + "'"

  /**
   * Each row is a JsArray of objects whose "value" string is run through csvValue. Cells are
   * joined with "; " and each row ends with the platform line separator. A row with cells x and y
   * gives csvValue(x) + "; " + csvValue(y). getBytes uses the JVM default charset.
   */
  def csvExport(values: JsArray): Array[Byte] = {
    val content : StringBuffer = new StringBuffer
    values.value.foreach(jsonRow => {
      val row = new StringBuffer("")
      // The column counter keeps the first cell from getting a leading separator.
      var colIndex = 0
      jsonRow.as[JsArray].value.foreach(jsonElem => {
        // A missing value, or the literal text "[object Object]", becomes an empty cell.
        val value = XLSorCSVExportController.csvValue((jsonElem \ "value").asOpt[String].map(value => if (value == "[object Object]") "" else value).getOrElse(""))
        if (colIndex != 0)
          row.append("; " + value)
        else
          row.append(value)
        colIndex += 1
      })
      content.append(row)
      content.append(System.lineSeparator())
    })
    content.toString.getBytes
  }

  /**
   * Builds a single "Export" sheet. Row 0 gets the header style and header cell type. Later rows
   * take their style and type from each cell's "cellType" (default "string"), "color" (default
   * "white") and optional "format". dispose runs in finally, so the workbook's temporary files are
   * released even when writing fails.
   */
  def xlsExport(values: JsArray): Array[Byte] = {
    val byteOut = new ByteArrayOutputStream
    val workbook: SXSSFWorkbook = new SXSSFWorkbook
    try {
      val worksheet = workbook.createSheet("Export")
      // Counted only on the header row, so autosizing covers the header's width. Extra cells in
      // data rows are not resized.
      var nbCols = 0
      var rowIndex = 0
      val defaultStyle = ExcelBuilderUtil.getDefaultStyle(workbook)
      val length = values.value.length
      values.value.foreach(jsonRow => {
        val row = worksheet.createRow(rowIndex)
        var colIndex = 0
        jsonRow.as[JsArray].value.foreach(jsonElem => {
          val cell = row.createCell(colIndex)
          val value = (jsonElem \ "value").asOpt[String].getOrElse("")
          val format = (jsonElem \ "format").asOpt[String]
          val cellType = (jsonElem \ "cellType").asOpt[String].getOrElse("string")
          val color = (jsonElem \ "color").asOpt[String].getOrElse("white")
          if (rowIndex == 0) {
            cell.setCellStyle(ExcelBuilderUtil.setHeaderStyleCell(workbook))
            ExcelBuilderUtil.setCellValue(cellType, value, cell)
            cell.setCellType(ExcelBuilderUtil.setHeaderTypeCell())
            nbCols += 1
          } else {
            cell.setCellStyle(ExcelBuilderUtil.setStyleCell(cellType, color, workbook, defaultStyle, format))
            ExcelBuilderUtil.setCellValue(cellType, value, cell, format)
            cell.setCellType(ExcelBuilderUtil.setTypeCell(cellType, value))
          }
          colIndex += 1
        })
        rowIndex +=1
        // Autosizing runs once. That happens after the 99th row, or after the last row when there
        // are fewer than 100. With 10 rows it runs after row 10; with 500 rows it runs after row
        // 99 and never again.
        if (rowIndex == 99 || (rowIndex < 100 && rowIndex == length)) for ( j <- 0 until nbCols) worksheet.autoSizeColumn(j)
      })

      // The whole workbook is buffered in memory before its bytes are returned.
      workbook.write(byteOut)
      byteOut.close()
      byteOut.toByteArray
    } finally workbook.dispose()
  }

  /**
   * Ignores the message. It lists the names of regular files, not subdirectories, in the directory
   * named by MODELS_DIRECTORY. The result is an empty JSON array when that variable is unset or
   * does not name an existing directory.
   */
  def getModelFiles(message: JsValue): String = {
    val path = System.getenv("MODELS_DIRECTORY")
    if (path != null) {
      val file: File = new File(path)
      if (file.exists && file.isDirectory)
        Json.toJson(file.listFiles.filter(_.isFile).map(_.getName).toList).toString()
      else Json.toJson(Seq[String]()).toString()
    } else Json.toJson(Seq[String]()).toString()
  }

  /**
   * Validates an id, has the edition controller build an empty declaration, and returns the
   * resulting path as "targetPath".
   */
  def getEmptyDeclarationEdition(message: JsValue): String = {
    message.validate(CommonReadUtil.idReads).fold(
      error => {
        logUtil.error(s"Error validate id : °$error")
        Json.obj("error" -> 400).toString()
      },
      validate => Json.obj("targetPath" -> editionController.createEmptyDeclaration(validate)).toString()
    )
  }

  /**
   * Same flow as the empty declaration, but builds the synthesis edition.
   */
  def getSyntheseEdition(message: JsValue): String = {
    message.validate(CommonReadUtil.idReads).fold(
      error => {
        logUtil.error(s"Error validate id : °$error")
        Json.obj("error" -> 400).toString()
      },
      validate => Json.obj("targetPath" -> editionController.createSynthese(validate)).toString()
    )
  }

  /**
   * The reads yield a campaign code, an installation id and a user. The response holds both the
   * generated file path and the edition serialized as JSON.
   */
  def getInstallationEdition(message: JsValue): String = {
    message.validate(editionController.installationVisitCampaignReads).fold(
      error => {
        logUtil.error(s"Error validate campaign code, installation id or visitId : °$error")
        Json.obj("error" -> 400).toString()
      },
      {case (campaignCode, idInstallation, user) =>
        val (edition, path) = editionController.createInstallationEdition(campaignCode, idInstallation, user)
        Json.obj(
          "targetPath" -> path,
          "edition" -> Json.toJson(edition)
        ).toString()
      }
    )
  }

  /**
   * Unlike the generic export, an unknown type throws here instead of returning an error object.
   * xlsm keeps its type for exportFile but is named with an xlsx extension.
   */
  def exportInstallationsFull(message: JsValue): String = {
    val exportType = (message \ "type").as[String]
    val extension: String = exportType match {
      case "csv" => "csv"
      case "xlsx" => "xlsx"
      case "xlsm" => "xlsx"
      case _ => throw new Exception("Unkwnown Export Type")
    }

    val dataCells :Seq[Seq[ExportedData]] = installationDao.getInstallationsDataFull()
    val header: Seq[ExportedData] = InstallationFull.getHeaders().map(h => ExportedData(Some(h)))
    // The header row built from InstallationFull.getHeaders is placed before the DAO rows, so it
    // becomes the first line or sheet row.
    val dataWithHeader = header +: dataCells

    val result: Array[Byte] = XLSorCSVExportController.exportFile(exportType, dataWithHeader)
    Json.obj(
      "file" -> Json.obj(
        "filename" -> ("export_installations_full." + extension),
        "extension" -> extension,
        "content" -> new String(Base64.getEncoder.encode(result))
      )
    ).toString()
  }

  /**
   * Gives the queue name and the exchange, then one triple per handler: the function, the routing
   * key that selects it, and optionally the class of the reads or input it expects.
   */
  override def initRPC(): (String, String, Seq[(JsValue => String, String, Option[Class[_]])]) = (
    ExportRouting.EXPORT_MODEL_FILE_RPC,
    RoutingStore.RPC_EXCHANGE,
    Seq(
      (aepExportController.export, ExportRouting.EXPORT_AEP_FILE, Some(ModelExportInput.getClass)),
      (modelFileExportController.export, ExportRouting.EXPORT_MODEL_FILE, Some(ModelExportInput.getClass)),
      (modelFileExportController.exportResearch, ExportRouting.EXPORT_MODEL_FILE_RESEARCH, Some(ModelExportInput.getClass)),
      (export, ExportRouting.EXPORT_DATA, Some(ExportClass.defaultReads.getClass)),
      (exportZip, ExportRouting.EXPORT_ZIP_DATA, Some(ExportZipClass.defaultReads.getClass)),
      (getModelFiles, ExportRouting.GET_ALL_MODELS_IN_ENVIRONMENT, None),
      (exportModelController.getModelFilesByType, ExportRouting.GET_TYPE_MODELS_IN_ENVIRONMENT, Some(exportModelController.stationTypeReads.getClass)),
      (getEmptyDeclarationEdition, ExportRouting.EXPORT_DECLARATION_EDITION_RPC, Some(CommonReadUtil.idReads.getClass)),
      (getSyntheseEdition, ExportRouting.EXPORT_DECLARATION_EDITION_FULL_RPC, Some(CommonReadUtil.idReads.getClass)),
      (getInstallationEdition, ExportRouting.EXPORT_INSTALLATION_EDITION_RPC, Some(editionController.idAndTypeReads.getClass)),
      (exportEDILABOController.exportPlanning, ExportRouting.EXPORT_PLANNING_EDILABO, Some(EDILABOParamPlanning.getClass)),
      (exportEDILABOController.exportRAI, ExportRouting.EXPORT_EDILABO_RAI, Some(EDILABOParamRAI.getClass)),
      (referencialController.exportCulturesExcel, ExportRouting.CULTURE_EXPORT, None),
      (referencialController.exportDrivingModesExcel, ExportRouting.MODE_CONDUITE_EXPORT, None),
      (referencialController.exportZonesExcel, ExportRouting.ZONE_EXPORT, None),
      (referencialController.exportIndicatorsExcel, ExportRouting.INDICATEURS_EXPORT, None),
      (referencialController.exportRotationRulesExcel, ExportRouting.REGLES_ROTATION_EXPORT, None),
      (territoryController.exportScenarioResultExcel, ExportRouting.SCENARIOS_EXPORT_RESULT, Some(CommonReadUtil.idReads.getClass)),
      (oasisExportController.exportOasis, ExportRouting.EXPORT_SURVEY_OASIS, Some(OasisExportInput.getClass)),
      (oasisExportController.exportDeclarationsOasis, ExportRouting.EXPORT_DECLARATIONS_OASIS, Some(OasisExportsInput.getClass)),
      (editionController.getEmptyDeclarationEditionJson, ExportRouting.EXPORT_DECLARATION_EDITION_JSON_RPC , Some(CommonReadUtil.idReads.getClass)),
      (editionController.getFullDeclarationEditionJson, ExportRouting.EXPORT_DECLARATION_EDITION_FULL_JSON_RPC , Some(CommonReadUtil.idReads.getClass)),
      (exportAgencyController.getExportAgencySurvey, ExportRouting.EXPORT_AGENCY_SURVEY_ALL_READ, Some(CommonReadUtil.idReads.getClass)),
      (exportInstallationsFull, ExportRouting.EXPORT_INSTALLATIONS_FULL, Some(ExportClass.defaultReads.getClass))
    )
  )
}
