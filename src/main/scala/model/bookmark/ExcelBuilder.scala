/*
 * Fills spreadsheet templates by replacing placeholder cells whose text starts with "#" with
 * station data, and returns the finished workbook as bytes. buildDocument copies the template
 * chosen by getModelFile into a temp file and reopens it. It then scans every sheet column by
 * column, top to bottom. Chronicle placeholders fetch measures by station type and pass them to
 * the setPiezo/Pluvio/HydroChronicsInExcel writers, analysis placeholders go through
 * getValueAnalyses, getStartDateAnalysis and setAnalysesInExcel, and any other "#" placeholder is
 * looked up in MapOfBookmarks. buildResearchDocument instead fills whole sheets, picked by sheet
 * name, through fillWorksheet and a streaming workbook.
 */
package model.bookmark

import java.io.{File, _}

import constants.{ExtensionTypeConstants, StationTypeConstants}
import dao.itf.AnalysisExcelDao
import domain.modelExport.ModelResearchExportInput
import fr.aquasys.daeau.export.ExportedData
import fr.aquasys.daeau.hydrometry.itf.HydrometryMeasureDao
import fr.aquasys.daeau.hydrometry.model.HydrologicalMeasure
import fr.aquasys.daeau.piezometry.itf.PiezometerMeasureDao
import fr.aquasys.daeau.piezometry.model.measure.PiezometerChronicRawMeasure
import fr.aquasys.daeau.pluviometry.itf.PluvioChronicDao
import fr.aquasys.daeau.pluviometry.model.chronic.PluvioChronicMeasure
import fr.aquasys.daeau.station.links.altimetrySystem.{AltimetrySystem, StationAltimetrySystemDao}
import fr.aquasys.daeau.station.links.landmark.{Landmark, StationLandmarkDao}
import fr.aquasys.rabbitmq.util.LogUtil
import fr.aquasys.utils.{DateUtil, HydrometryUtils, MathUtil, PiezometryUtils, PluviometryUtils}
import javax.inject.Inject
import model.AnalysisExcel
import org.apache.poi.ss.usermodel._
import org.apache.poi.xssf.streaming.SXSSFWorkbook
import org.apache.poi.xssf.usermodel.XSSFWorkbook
import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormat
import play.api.Environment
import util.ExcelBuilderUtil._
import util.ExportFileUtils._

import scala.util.control.Breaks.{break, breakable}
import scala.util.{Failure, Success, Try}

/**
 * Stateless apart from the injected logger, so one instance can serve any number of documents;
 * each call opens, edits, serializes and deletes its own temp copy.
 */
class ExcelBuilder @Inject()(implicit logUtil: LogUtil) {

  private val formatter = DateTimeFormat.forPattern("dd/MM/YYYY")
  private val formatterWithHour = DateTimeFormat.forPattern("dd/MM/YYYY hh:mm:ss")

  /**
   * Returns the filled workbook bytes, or an empty array when getModelFile or getResultFile yields
   * None. stationId is truncated with toInt before every measure or average lookup, so 12.0 and
   * 12.9 both query station 12. stationType picks the chronicle branch, and the implicit DAOs
   * serve landmarks, altimetry systems, analyses and the annual average. Any chronicle fetch
   * failure, a missing annual average or a station type without a branch ends the call with an
   * exception instead of returning bytes.
   */
  def buildDocument(stationId: Double, stationType: String, mapOfBookmarks : MapOfBookmarks, model : String,
                    outputFilename : String, extension: String)(implicit environment: Environment, stationAltimetrySystemDao: StationAltimetrySystemDao,
                                                                stationLandmarkDao: StationLandmarkDao, analysisExcelDao: AnalysisExcelDao,
                                                                pluvioChronicDao: PluvioChronicDao, hydrometryMeasureDao: HydrometryMeasureDao,
                                                                piezometerMeasureDao: PiezometerMeasureDao) : Array[Byte] = {

    // The template is looked up from both the model name and the station type; with no match,
    // nothing is opened and an empty array is returned.
    getModelFile(model, stationType) match {
      case Some(modelFile) =>
        // Declared as var because it is reassigned at the reopen step so that it points at the
        // temp copy; the template stream is closed before that reassignment.
        var excelFile : FileInputStream = new FileInputStream(modelFile)

        // WorkbookFactory detects the format from the stream, so the template may be either the
        // binary or the XML spreadsheet format.
        var workbook : Workbook = WorkbookFactory.create(excelFile)

        // Processing continues only when getResultFile yields Some; the result file itself is not
        // read afterwards, and the extension is passed with a leading dot.
        getResultFile(outputFilename, "." + extension) match {
          case Some(resultFile) =>
            // The template is first written unchanged to this temp file, and the workbook that
            // gets edited is read back from it, so edits never touch the template file itself.
            val outputTmp : File = createTmpFile(outputFilename, "." + extension)

            logUtil.info("Temporary file created : " + outputFilename)

            val fos : FileOutputStream = new FileOutputStream(outputTmp)
            workbook.write(fos)
            // Both streams are closed before the temp file is reopened, so the copy is fully
            // flushed when it is read back.
            fos.close()
            excelFile.close()

            excelFile = new FileInputStream(outputTmp)

            // From here on every cell edit applies to this reopened workbook, and this is the
            // workbook that gets serialized at the end.
            workbook = WorkbookFactory.create(excelFile)
            // A failed chronicle fetch closes and deletes the temp copy before aborting the document.
            def chronicleError(err: Throwable) = { excelFile.close(); outputTmp.delete(); new Exception(err) }

            // A single date style shared by every date cell the chronicle, initial-row and
            // analysis writers create; it is created once per document instead of once per cell.
            val cellStyle = workbook.createCellStyle()
            val createHelper = workbook.getCreationHelper
            cellStyle.setDataFormat(
              createHelper.createDataFormat().getFormat("m/d/yy h:mm"))

            val sheetNumber = workbook.getNumberOfSheets

            // Sheets are handled independently; the stop flag, row index, column index and column
            // limit below are reset for each sheet.
            for(s <- 0 until sheetNumber) {
              val currentSheet = workbook.getSheetAt(s)
              logUtil.debug("Current sheet : " + currentSheet.getSheetName)

              // Set by "#STOP" or by an analysis placeholder with no year part; once true, both
              // the row loop and the column loop stop, so the rest of the sheet keeps its template
              // text.
              var stopSheetTreatment : Boolean = false

              var rowIndex : Int = 0
              var colIndex : Int = 0
              // Column-major scan: every row of column 0, then every row of column 1, and so on.
              // The limit starts at 100 and grows to the largest last-cell number seen in any row,
              // so wider templates are still scanned to their last column.
              var colMax : Int = 100
              while(colIndex <= colMax && stopSheetTreatment == false) {
                // break() inside the row loop lands here. It skips the remaining rows of the
                // current column and continues with the column increment below, so a placeholder
                // that writes data stops the scan of its own column.
                breakable {

                  while (rowIndex <= currentSheet.getLastRowNum && stopSheetTreatment == false) {

                    // Missing rows come back as null and are skipped, but rowIndex still advances
                    // past them.
                    val currentRow = currentSheet.getRow(rowIndex)

                    if (currentRow != null) {

                      // getLastCellNum is one past the last cell index, so a row whose last cell
                      // sits in column 120 raises the limit to 121.
                      if (colMax < currentRow.getLastCellNum) {
                        colMax = currentRow.getLastCellNum
                      }
                      val currentCell = currentRow.getCell(colIndex)
                      // Only string cells can hold placeholders; numeric, formula and blank cells
                      // are never examined.
                      if (currentCell != null && currentCell.getCellType == Cell.CELL_TYPE_STRING) {
                        val cellContent = currentCell.getStringCellValue

                        logUtil.debug("Cell content : " + rowIndex + "-" + colIndex + ":" + cellContent)

                        // Guards are tried top to bottom, so order matters. "#PLUVIO_ANNEE_" and
                        // "#DATA_ANNEE_" are excluded from the shorter prefixes that come before
                        // them. startsWith cases such as "#ETAT" or "#RESULTAT" also catch longer
                        // names like "#RESULTATS" before the generic "#" case at the end can see
                        // them.
                        cellContent match {
                          // Clears the marker and ends the whole sheet, not just the column: rows
                          // below it and all later columns keep their template text.
                          case bookmark if cellContent == "#STOP" =>
                            currentCell.setCellValue("")
                            stopSheetTreatment = true

                          // This case and the ones down to "NB_ANALYSES" only swap the placeholder
                          // for a fixed label without the leading "#"; they fetch no data and do
                          // not skip any columns.
                          case bookmark if cellContent.startsWith("#PLUVIO_") && !cellContent.startsWith("#PLUVIO_ANNEE_")=>
                            currentCell.setCellValue("PLUVIO_")

                          case bookmark if cellContent.startsWith("#PLUVIO_ANNEE_") =>
                            currentCell.setCellValue("PLUVIO_ANNEE_")

                          case bookmark if cellContent == "#CHRONIQUE_ANNEE" || cellContent == "#CHRONIQUE_ANNEE_DATE_TEXTE" =>
                            currentCell.setCellValue("CHRONIQUE_ANNEE")

                          case bookmark if cellContent == "#CHRONIQUE_ANNEE_NGF" =>
                            currentCell.setCellValue("CHRONIQUE_ANNEE_NGF")

                          case bookmark if cellContent == "#BATTEMENT_NGF" =>
                            currentCell.setCellValue("BATTEMENT_NGF")

                          case bookmark if cellContent == "#HISTORIQUE_ANNEE_NGF" || cellContent == "#HISTORIQUE_ANNEE_MAX_NGF" =>
                            currentCell.setCellValue("HISTORIQUE_ANNEE_NGF")

                          case bookmark if cellContent == "#HISTORIQUE_MOIS_NGF" =>
                            currentCell.setCellValue("HISTORIQUE_MOIS_NGF")

                          case bookmark if cellContent == "#ANNEE" =>
                            currentCell.setCellValue("ANNEE")

                          case bookmark if cellContent == "#MAX_CHRONIQUES" =>
                            currentCell.setCellValue("MAX_CHRONIQUES")

                          case bookmark if cellContent == "#MIN_CHRONIQUES" =>
                            currentCell.setCellValue("MIN_CHRONIQUES")

                          case bookmark if cellContent == "#DELTA_CHRONIQUES" =>
                            currentCell.setCellValue("DELTA_CHRONIQUES")

                          case bookmark if cellContent == "#REPERE" =>
                            currentCell.setCellValue("REPERE")

                          case bookmark if cellContent.startsWith("#DATA_") && !cellContent.startsWith("#DATA_ANNEE_")=>
                            currentCell.setCellValue("DATA_")

                          case bookmark if cellContent.startsWith("#DATA_ANNEE_") =>
                            currentCell.setCellValue("DATA_ANNEE_")

                          case bookmark if cellContent.startsWith("#MAX_DATA_") =>
                            currentCell.setCellValue("MAX_DATA_")

                          case bookmark if cellContent.startsWith("#MIN_DATA_") =>
                            currentCell.setCellValue("MIN_DATA_")

                          case bookmark if cellContent.startsWith("#DELTA_DATA_") =>
                            currentCell.setCellValue("DELTA_DATA_")

                          case bookmark if cellContent.startsWith("#ETAT") =>
                            currentCell.setCellValue("ETAT")

                          case bookmark if cellContent.startsWith("#LISTE_OP") =>
                            currentCell.setCellValue("LISTE_OP")

                          case bookmark if cellContent.startsWith("#RESULTAT") =>
                            currentCell.setCellValue("RESULTAT")

                          // Three prefixes share one label: "#MIN_ANALYSES_x" and
                          // "#DELTA_ANALYSES_x" both end up as "MAX_ANALYSES".
                          case bookmark if cellContent.startsWith("#MAX_ANALYSES")
                            || cellContent.startsWith("#MIN_ANALYSES")
                            || cellContent.startsWith("#DELTA_ANALYSES") =>
                            currentCell.setCellValue("MAX_ANALYSES")

                          case bookmark if cellContent.startsWith("#NB_ANALYSES")
                            || cellContent.startsWith("#ANNEE_DEBUT_ANALYSES")
                            || cellContent.startsWith("#ANNEE_FIN_ANALYSES") =>
                            currentCell.setCellValue("NB_ANALYSES")

                          // Five exact placeholder texts share the full chronicle dump. The
                          // placeholder cell itself is not cleared first; the writer overwrites it
                          // with the first date, or blanks it when nothing is written.
                          case bookmark if cellContent == "#CHRONIQUES"
                            || cellContent == "#CHRONIQUES_NGF"
                            || cellContent == "#CHRONIQUES_DATE_TEXTE"
                            || cellContent == "#CHRONIQUES_NGF_DATE_TEXTE"
                            || cellContent == "#CHRONIQUE_ANNEE_NGF_DATE_TEXTE" =>

                            // Only the three station types below have a branch; any other value of
                            // stationType throws a scala.MatchError here and aborts the document.
                            stationType match {
                              // ############## PIEZO #############
                              case "piezometry" =>
                                // Landmarks and altimetry systems are what setPiezoChronicsInExcel
                                // needs to turn raw measures into depth values.
                                val landmarks = stationLandmarkDao.getLandmarks(stationType, stationId)
                                val refAltis = stationAltimetrySystemDao.getAltimetrySystems(stationType, stationId)

                                // Try captures any exception from the fetch, so a failing query is
                                // logged and rethrown through chronicleError, which also closes
                                // and deletes the temp copy.
                                Try(PiezometryUtils.getPiezoMeasures(stationId.toInt, -1, None, None, Some(false), Some("MAX"))) match{
                                  case Success(chronicRawMeasure: Seq[PiezometerChronicRawMeasure]) =>
                                    setPiezoChronicsInExcel(currentCell, chronicRawMeasure, landmarks, refAltis, cellStyle)
                                  case Failure(err) =>
                                    logUtil.error("Error on getting chronic for station with id : " + stationId.toString + ", error : " + err.getMessage)
                                    logUtil.printError(err)
                                    throw chronicleError(err)
                                }
                              // ############# PLUVIO ##############
                              case "pluviometry" =>
                                Try(PluviometryUtils.getPluvioMeasures(stationId.toInt, 1, None, None, None, Some("SUM"))) match{
                                  case Success(chronicRawMeasure: Seq[PluvioChronicMeasure]) =>
                                    setPluvioChronicsInExcel(currentCell, chronicRawMeasure, cellStyle)
                                  case Failure(err) =>
                                    logUtil.error("Error on getting chronic for station with id :" + stationId.toString + ", error : " + err.getMessage)
                                    logUtil.printError(err)
                                    throw chronicleError(err)
                                }

                              // ############# HYDRO ##############
                              case "hydrometry" =>
                                Try (HydrometryUtils.getHydroMeasures(stationId.toInt, -1, None, None, Some("MAX"))) match{
                                  case Success(chronicRawMeasure: Seq[HydrologicalMeasure]) =>
                                    setHydroChronicsInExcel(currentCell, chronicRawMeasure, cellStyle)
                                  case Failure(err) =>
                                    logUtil.error("Error on getting chronic for station with id :" + stationId.toString + ", error : " + err.getMessage)
                                    logUtil.printError(err)
                                    throw chronicleError(err)
                                }
                            }
                            // The writers fill the placeholder column and up to two columns to its
                            // right. Adding 2 here and 1 after the break moves the scan from
                            // column c to column c + 3. For example, a placeholder in column 4 has
                            // data in columns 4 to 6, and scanning resumes at column 7.
                            colIndex = colIndex + 2
                            break()

                          // Always read from piezometerMeasureDao, whatever the station type, and
                          // written as text rather than as a number. A missing value throws
                          // without going through chronicleError, so the temp copy is not deleted
                          // on this path.
                          case bookmark if cellContent == "#CHRONIQUE_STAT_Moyenne_annuelle" =>

                            piezometerMeasureDao.getAnnualAverage(stationId.toInt, -1) match {
                              case Some(annualAverage) =>
                                currentCell.setCellValue(annualAverage.toString)
                              case None =>
                                logUtil.error("Error on getting chronic for station with id :" + stationId.toString)
                                throw new Exception("Can't get annual average value from measures")
                            }

                            colIndex = colIndex + 2
                            break()

                          case bookmark if cellContent == "#CHRONIQUE_STAT_Moyenne" =>
                            // The cutoff is 1 January of the current year at midnight in the
                            // default time zone. The filters below keep only measures strictly
                            // before it, so the current year never appears in the average, min or
                            // max envelope columns.
                            val currentYear = new DateTime().getYear
                            val startDate = new DateTime(currentYear, 1, 1, 0, 0, 0)

                            stationType match {
                              // ################ PIEZO ##################
                              case "piezometry" =>
                                val chronicRawMeasure = Try(PiezometryUtils.getPiezoMeasures(stationId.toInt, -1, None, None, Some(false),
                                  Some("ENVELOPPE_AVERAGE"))
                                ) match {
                                  case Success(result: Seq[PiezometerChronicRawMeasure]) =>
                                    result.filter(result => result.date.isBefore(startDate))
                                  case Failure(err) =>
                                    logUtil.error("Error on getting chronic for piezo with id :" + stationId.toString + ", error : " + err.getMessage)
                                    logUtil.printError(err)
                                    throw chronicleError(err)
                                }
                                val landmarks = stationLandmarkDao.getLandmarks(stationType, stationId)
                                val refAltis = stationAltimetrySystemDao.getAltimetrySystems(stationType, stationId)
                                setPiezoChronicsInExcel(currentCell, chronicRawMeasure, landmarks, refAltis, cellStyle)

                              // ################## PLUVIO ######################
                              case "pluviometry" =>
                                val chronicRawMeasure = Try(PluviometryUtils.getPluvioMeasures(stationId.toInt, 1, None, None, None,
                                  Some("ENVELOPPE_AVERAGE")
                                )) match {
                                  case Success(result: Seq[PluvioChronicMeasure]) =>
                                    result.filter(result => result.date.isBefore(startDate))
                                  case Failure(err) =>
                                    logUtil.error("Error on getting chronic for pluvio with id :" + stationId.toString + ", error : " + err.getMessage)
                                    logUtil.printError(err)
                                    throw chronicleError(err)
                                }
                                setPluvioChronicsInExcel(currentCell, chronicRawMeasure, cellStyle)

                              // ####################### HYDRO #######################
                              case "hydrometry" =>
                                val chronicRawMeasure = Try(HydrometryUtils.getHydroMeasures(stationId.toInt, -1, None, None, Some("ENVELOPPE_AVERAGE")
                                )) match {
                                  case Success(result: Seq[HydrologicalMeasure]) =>
                                    // Hydrometry measures keep date and hour separately, so the
                                    // timestamp is rebuilt with DateUtil.getFullDate; calling .get
                                    // on its result throws when no full date can be built.
                                    result.filter(result => DateUtil.getFullDate(Some(result.creationDate), Some(result.hour)).get.isBefore(startDate))
                                  case Failure(err) =>
                                    logUtil.error("Error on getting hydro for station with id :" + stationId.toString + ", error : " + err.getMessage)
                                    logUtil.printError(err)
                                    throw chronicleError(err)
                                }

                                setHydroChronicsInExcel(currentCell, chronicRawMeasure, cellStyle)
                            }

                            colIndex = colIndex + 2
                            break()

                          case bookmark if cellContent == "#CHRONIQUE_ENVELOPPE_MINI" =>
                            // Unlike the average and max cases, landmarks and altimetry systems
                            // are fetched here before the type switch, so they are loaded even for
                            // pluvio and hydro stations that do not use them.
                            val landmarks = stationLandmarkDao.getLandmarks(stationType, stationId)
                            val refAltis = stationAltimetrySystemDao.getAltimetrySystems(stationType, stationId)
                            val currentYear = new DateTime().getYear
                            val startDate = new DateTime(currentYear, 1, 1, 0, 0, 0)
                            stationType match {
                              // ################ PIEZO #####################
                              case "piezometry" =>
                                val chronicRawMeasure = Try(PiezometryUtils.getPiezoMeasures(stationId.toInt, -1, None, None, Some(false),
                                  Some("ENVELOPPE_MIN"))
                                ) match {
                                  case Success(result: Seq[PiezometerChronicRawMeasure]) =>
                                    result.filter(result => result.date.isBefore(startDate))
                                  case Failure(err) =>
                                    logUtil.error("Error on getting chronic for piezo with id :" + stationId.toString + ", error : " + err.getMessage)
                                    logUtil.printError(err)
                                    throw chronicleError(err)
                                }
                                setPiezoChronicsInExcel(currentCell, chronicRawMeasure, landmarks, refAltis, cellStyle)

                              // ######### PLUVIO ################
                              case "pluviometry" =>
                                val chronicRawMeasure = Try(PluviometryUtils.getPluvioMeasures(stationId.toInt, -1, None, None, None,
                                  Some("ENVELOPPE_MIN"))
                                ) match {

                                  case Success(result: Seq[PluvioChronicMeasure]) =>
                                    result.filter(result => result.date.isBefore(startDate))
                                  case Failure(err) =>
                                    logUtil.error("Error on getting chronic for pluvio with id :" + stationId.toString + ", error : " + err.getMessage)
                                    logUtil.printError(err)
                                    throw chronicleError(err)
                                }
                                setPluvioChronicsInExcel(currentCell, chronicRawMeasure, cellStyle)

                              // ###### HYDRO ###########
                              case "hydrometry" =>
                                val chronicRawMeasure = Try(HydrometryUtils.getHydroMeasures(stationId.toInt, -1, None, None, Some("ENVELOPPE_MIN")
                                )) match {
                                  case Success(result: Seq[HydrologicalMeasure]) =>
                                    result.filter(result => DateUtil.getFullDate(Some(result.creationDate), Some(result.hour)).get.isBefore(startDate))
                                  case Failure(err) =>
                                    logUtil.error("Error on getting chronic for hydro with id :" + stationId.toString + ", error : " + err.getMessage)
                                    logUtil.printError(err)
                                    throw chronicleError(err)
                                }

                                setHydroChronicsInExcel(currentCell, chronicRawMeasure, cellStyle)
                            }
                            colIndex = colIndex + 2
                            break()

                          case bookmark if cellContent == "#CHRONIQUE_ENVELOPPE_MAXI" =>
                            val currentYear = new DateTime().getYear
                            val startDate = new DateTime(currentYear, 1, 1, 0, 0, 0)
                            stationType match {
                              // ############## PIEZO ############
                              case "piezometry" =>
                                val chronicRawMeasure = Try(PiezometryUtils.getPiezoMeasures(stationId.toInt, -1, None, None, Some(false),
                                  Some("ENVELOPPE_MAX"))
                                ) match {
                                  case Success(result: Seq[PiezometerChronicRawMeasure]) =>
                                    result.filter(result => result.date.isBefore(startDate))
                                  case Failure(err) =>
                                    logUtil.error("Error on getting chronic for piezo with id :" + stationId.toString + ", error : " + err.getMessage)
                                    logUtil.printError(err)
                                    throw chronicleError(err)
                                }
                                val landmarks = stationLandmarkDao.getLandmarks(stationType, stationId)
                                val refAltis = stationAltimetrySystemDao.getAltimetrySystems(stationType, stationId)
                                setPiezoChronicsInExcel(currentCell, chronicRawMeasure, landmarks, refAltis, cellStyle)

                              // ################  PLUVIO #################
                              case "pluviometry" =>
                                val chronicRawMeasure = Try(PluviometryUtils.getPluvioMeasures(stationId.toInt, -1, None, None, None,
                                  Some("ENVELOPPE_MAX"))
                                ) match {
                                  case Success(result: Seq[PluvioChronicMeasure]) =>
                                    result.filter(result => result.date.isBefore(startDate))
                                  case Failure(err) =>
                                    logUtil.error("Error on getting chronic for pluvio with id :" + stationId.toString + ", error : " + err.getMessage)
                                    logUtil.printError(err)
                                    throw chronicleError(err)
                                }
                                setPluvioChronicsInExcel(currentCell, chronicRawMeasure, cellStyle)

                              // ################### HYDRO #######################
                              case "hydrometry" =>
                                val chronicRawMeasure = Try(HydrometryUtils.getHydroMeasures(stationId.toInt, -1, None, None, Some("ENVELOPPE_MAX")
                                )) match {
                                  case Success(result: Seq[HydrologicalMeasure]) =>
                                    result.filter(result => DateUtil.getFullDate(Some(result.creationDate), Some(result.hour)).get.isBefore(startDate))
                                  case Failure(err) =>
                                    logUtil.error("Error on getting chronic for hydro with id :" + stationId.toString + ", error : " + err.getMessage)
                                    logUtil.printError(err)
                                    throw chronicleError(err)
                                }
                                setHydroChronicsInExcel(currentCell, chronicRawMeasure, cellStyle)
                            }
                            colIndex = colIndex + 2
                            break()

                          // All analysis placeholders need the station code held under CODE_BSS in
                          // the bookmark map; it is read before deciding whether a year limit
                          // applies.
                          case bookmark if cellContent.startsWith("#ANALYSE") =>
                            val codebss = mapOfBookmarks.getValue(BookmarksEnum.CODE_BSS.toString())

                            // A year-limited placeholder carries the year count as its second "_"
                            // part and the parameters as its third. For example,
                            // "#ANALYSE_2ANS_A,B" gives parameters A and B, and a start date of 1
                            // January three years before the current year.
                            if(cellContent.contains("ANS_") || cellContent.contains("AN_")) {
                              logUtil.debug("Analyses in cell with year spec : " + cellContent)

                              val startDateAnalysis = getStartDateAnalysis(currentCell.getStringCellValue())
                              val params = getValueAnalyses(currentCell.getStringCellValue(), 2)

                              // Unlike the chronicle cases, a failed analysis query is only logged
                              // and replaced by an empty list, so the document is still produced
                              // with a blank analysis area.
                              val listeAnalyses = Try(analysisExcelDao.getAnalysisByParamsAndDate(codebss, params, startDateAnalysis)) match {
                                case Success(seq: Seq[AnalysisExcel]) =>
                                  seq
                                case Failure(err) =>
                                  logUtil.error("Error on getting analysis on station : " + codebss +
                                    "with date " + startDateAnalysis.toDate.toString + ", error : " + err.getMessage)
                                  logUtil.printError(err)
                                  Seq()
                              }

                              setAnalysesInExcel(currentCell, listeAnalyses, cellStyle)
                              // setAnalysesInExcel writes 21 columns. Adding 20 plus the increment
                              // after the break moves the scan 21 columns to the right of the
                              // placeholder column.
                              colIndex = colIndex + 20
                              break()
                            }
                            else {
                              logUtil.debug("Analyses in cell without year spec: " + cellContent)
                              // Without a year part, the parameters are the second "_" part:
                              // "#ANALYSE_A,B" gives A and B.
                              val params = getValueAnalyses(currentCell.getStringCellValue(), 1)

                              val listeAnalyses = Try(analysisExcelDao.getAnalysisByParams(codebss, params)) match {
                                case Success(seq: Seq[AnalysisExcel]) =>
                                  seq
                                case Failure(err) =>
                                  logUtil.error("Error on getting analysis on station without date : " + codebss +
                                    ", error : " + err.getMessage)
                                  logUtil.printError(err)
                                  Seq()
                              }

                              setAnalysesInExcel(currentCell, listeAnalyses, cellStyle)
                              colIndex = colIndex + 20
                              // This branch ends the whole sheet instead of breaking out of the
                              // column, so nothing after an unlimited analysis placeholder on this
                              // sheet is replaced.
                              stopSheetTreatment = true
                            }

                          // Fallback for every remaining "#" text. The name without "#" is looked
                          // up in the bookmark map and written through makeNumericCellBookmarks,
                          // which still reads the placeholder text from the cell to choose between
                          // a number and text.
                          case bookmark if cellContent.startsWith("#") =>
                            if(stopSheetTreatment == false) {
                              logUtil.debug("Value = " + currentCell.getStringCellValue)
                              val bookmark = cellContent.substring(1)

                              val value = mapOfBookmarks.getValue(bookmark)
                              makeNumericCellBookmarks(currentCell, value)
                            }

                          case _ =>
                        }
                      }
                    }

                    // Advances even for null rows and for cells that were not placeholders, so the
                    // row loop always ends at the sheet's last row number.
                    rowIndex = rowIndex + 1
                  }
                }
                rowIndex = 0
                colIndex = colIndex + 1
              }
            }

            // The result is returned as bytes and the temp copy deleted.
            val bos: ByteArrayOutputStream = new ByteArrayOutputStream()
            // The whole edited workbook is serialized into memory, so the returned array is the
            // complete document and the temp copy can be deleted right after.
            workbook.write(bos)
            bos.close()
            excelFile.close()

            logUtil.info("File deleting " + outputTmp)
            outputTmp.delete()

            bos.toByteArray

          // No result file: the already opened template stream is closed and an empty array is
          // returned, with no temp file ever created.
          case _ =>
            excelFile.close()
            Array.empty[Byte]

        }

      case _ =>
        Array.empty[Byte]

    }
  }

  /**
   * Fills a research export template by sheet rather than by cell. Each data set is a sequence of
   * rows, each row a sequence of exported values, and is written by fillWorksheet into the sheet
   * whose trimmed name matches. It returns the bytes, or an empty array when the template or
   * result file is unavailable.
   */
  def buildResearchDocument(exportData : ModelResearchExportInput, searchAnalysisResult : Seq[Seq[ExportedData]],
                            stationsInfos : Seq[Seq[ExportedData]], selection : Seq[Seq[ExportedData]],
                            threshold : Seq[Seq[ExportedData]])(implicit environment: Environment) : Array[Byte] = {

    // The research template is always looked up under the qualitometer-research station type,
    // whatever the export is about.
    getModelFile(exportData.filenameModelExport, StationTypeConstants.STATION_TYPE_QUALITOMETER_RESEARCH) match {
      case Some(modelFile) =>
        var excelFile : FileInputStream = new FileInputStream(modelFile)
        var workbook : XSSFWorkbook = new XSSFWorkbook(excelFile)

        // Without an explicit result name, the template name loses only its last extension and
        // gets the export postfix. For example, "model.v2.xlsx" becomes "model.v2" followed by
        // EXPORTED_POSTFIX, and a name with no dot is kept whole before the postfix.
        val resultFileName : String = exportData.resultFileName.getOrElse(
          exportData.filenameModelExport.split("\\.(?=[^\\.]+$)")(0) + ExtensionTypeConstants.EXPORTED_POSTFIX)

        // The output is always ".xlsx", and XSSFWorkbook only reads the XML spreadsheet format, so
        // the template must be in that format too.
        getResultFile(resultFileName, ".xlsx") match {
          case Some(resultFile) =>

            val outputTmp : File = createTmpFile(resultFileName, ".xlsx")

            logUtil.info("Temporary file created : " + resultFileName)

            val fos : FileOutputStream = new FileOutputStream(outputTmp)
            workbook.write(fos)
            fos.close()
            excelFile.close()

            logUtil.debug("Starting bookmarks replacement")

            excelFile = new FileInputStream(outputTmp)

            workbook = new XSSFWorkbook(excelFile)

            // The streaming wrapper around the reopened workbook is what gets written at the end.
            // fillWorksheet receives both the sheet read from the XSSF workbook and this wrapper,
            // and the shared date style is created on the wrapper.
            val writeWorkbook = new SXSSFWorkbook(workbook)

            val cellStyle = writeWorkbook.createCellStyle()
            val createHelper = writeWorkbook.getCreationHelper
            cellStyle.setDataFormat(
              createHelper.createDataFormat().getFormat("m/d/yy h:mm"))

            // Sheets are walked through the underlying XSSF workbook; the names below are matched
            // after trimming, so template sheet names may carry surrounding spaces.
            val sheetIterator : java.util.Iterator[Sheet] = workbook.iterator()

            while (sheetIterator.hasNext) {
              val currentSheet : Sheet = sheetIterator.next()
              val currentSheetName = currentSheet.getSheetName.trim
              logUtil.debug("Current sheet : " + currentSheetName)
              currentSheet.getSheetName.trim match {
                // "#RESULTATS" and "#INDICES" are both filled from the same search result rows.
                case "#RESULTATS" =>
                  fillWorksheet(searchAnalysisResult, currentSheet, writeWorkbook, logUtil)
                  logUtil.debug("Ending result sheet creation")
                case "#INDICES" =>
                  fillWorksheet(searchAnalysisResult, currentSheet, writeWorkbook, logUtil)
                  logUtil.debug("Ending indice sheet creation")
                case "#STATIONS" =>
                  fillWorksheet(stationsInfos, currentSheet, writeWorkbook, logUtil)
                  logUtil.debug("Ending stations sheet creation")
                case "#SELECTION" =>
                  fillWorksheet(selection, currentSheet, writeWorkbook, logUtil)
                  logUtil.debug("Ending selection sheet creation")
                case "#SEUILS" =>
                  fillWorksheet(threshold, currentSheet, writeWorkbook, logUtil)
                  logUtil.debug("Ending threshold sheet creation")
                // Sheets with any other name are left exactly as in the template.
                case _ =>
              }
            }

            logUtil.debug("Ending bookmarks replacement")

            val bos: ByteArrayOutputStream = new ByteArrayOutputStream()
            // dispose must come after write; it removes the temporary files the streaming workbook
            // keeps for its rows.
            writeWorkbook.write(bos)
            writeWorkbook.dispose()
            bos.close()
            excelFile.close()

            logUtil.debug("Deleting temp file")

            logUtil.info("File deleting " + outputTmp)
            outputTmp.delete()

            logUtil.debug("Deleting temp file")

            bos.toByteArray

          // No result file: the template stream is closed and nothing is written or deleted.
          case _ =>
            excelFile.close()
            Array.empty[Byte]
        }

      case _ =>
        Array.empty[Byte]
    }
  }

  def makeNumericCellBookmarks(currentCell : Cell, value : String): Unit = {

    val cellContent = currentCell.getStringCellValue
    (cellContent, value) match {
      case (_, value) if value != "" &&  cellContent == "#COORDONNEE_Z" =>
        currentCell.setCellValue(value.toDouble)
        currentCell.setCellType(Cell.CELL_TYPE_NUMERIC)
      case (_, value) if value != "" && (cellContent == "#PZ_MAX_ANNEE" || cellContent == "#PZ_MIN_ANNEE" ||
        cellContent == "#PZ_MAX_HISTO" || cellContent == "#PZ_MIN_HISTO") =>
        currentCell.setCellValue(value.toDouble)
        currentCell.setCellType(Cell.CELL_TYPE_NUMERIC)
      case _ =>
        currentCell.setCellValue(value)
    }
  }

  /**
   * Writes only a styled date into column firstCellIndice of the given row, leaving the other
   * cells of that row as they are. setPiezoChronicsInExcel uses it to add a date-only row before
   * each measure flagged as an initial point.
   */
  def createInitialRow(currentSheet : Sheet, rownum : Int, firstCellIndice : Int, date : DateTime, cellStyle : CellStyle) : Unit = {

    // Existing rows and cells are reused rather than created again, because createRow on an
    // existing row number replaces the row and would drop the cells already in it.
    def getOrCreateRow(sheet: Sheet, rownum: Int): Row = {
      val row = sheet.getRow(rownum)
      if (row != null) row else sheet.createRow(rownum)
    }

    def getOrCreateCell(row: Row, cellNum: Int): Cell = {
      val cell = row.getCell(cellNum)
      if (cell != null) cell else row.createCell(cellNum)
    }

    val row = getOrCreateRow(currentSheet, rownum)

    val cell = getOrCreateCell(row, firstCellIndice)
    cell.setCellValue(date.toDate)

    cell.setCellStyle(cellStyle)
  }

  /**
   * Writes one row per usable measure, starting at the placeholder cell and going down: the date
   * in the placeholder column, then the depth, then the initial-point flag. Measures are sorted by
   * date first, so the output is chronological whatever order the query returned.
   */
  def setPiezoChronicsInExcel(currentCell : Cell, chronicRawMeasure : Seq[PiezometerChronicRawMeasure],
                              landmarks : Seq[Landmark], refAltis : Seq[AltimetrySystem], cellStyle : CellStyle) : Unit = {

    def getOrCreateRow(sheet: Sheet, rownum: Int): Row = {
      val row = sheet.getRow(rownum)
      if (row != null) row else sheet.createRow(rownum)
    }

    def getOrCreateCell(row: Row, cellNum: Int): Cell = {
      val cell = row.getCell(cellNum)
      if (cell != null) cell else row.createCell(cellNum)
    }

    logUtil.debug("Set chronic in Excel")

    val currentSheet : Sheet = currentCell.getSheet
    val firstCellIndice : Int = currentCell.getColumnIndex
    val rowMarker : Int = currentCell.getRowIndex

    var rownum : Int = currentCell.getRowIndex

    logUtil.debug("Nb chronics : " + chronicRawMeasure.length)

    val sortedChronicRawMeasure = chronicRawMeasure.sortBy(_.date.getMillis)

    for(chronic <- sortedChronicRawMeasure) {
      // The depth comes from the latest landmark and altimetry system and is negated, then rounded
      // to two decimals, so a depth of 12.3 is written as -12.3. A measure whose depth cannot be
      // computed is silently skipped instead of failing the document.
      val depthValueOpt = Try(PiezometryUtils.getDepthFromLastLandmark(chronic, landmarks, refAltis)).toOption.map(res => MathUtil.roundAt2(-res))

      if(depthValueOpt.isDefined) {
        val depthValue = depthValueOpt.get

        // A measure flagged 1 takes two rows: a date-only row from createInitialRow, then its own
        // full row, both with the same date.
        if(chronic.initialPoint.contains(1)) {
          createInitialRow(currentSheet, rownum, firstCellIndice, chronic.date, cellStyle)
          rownum += 1
        }

        val row = getOrCreateRow(currentSheet, rownum)

        val cell = getOrCreateCell(row, firstCellIndice)
        cell.setCellValue(chronic.date.toDate)

        cell.setCellStyle(cellStyle)

        val cell2 = getOrCreateCell(row, firstCellIndice + 1)
        cell2.setCellType(Cell.CELL_TYPE_NUMERIC)
        cell2.setCellValue(depthValue)

        val cell3 = getOrCreateCell(row, firstCellIndice + 2)
        cell3.setCellType(Cell.CELL_TYPE_NUMERIC)
        // Measures without a flag are written with 2 in the third column, so that column always
        // holds a number.
        cell3.setCellValue(chronic.initialPoint.getOrElse(2))
        rownum = rownum + 1
      }
    }

    // Equal only when no row was written; the placeholder text is then blanked so that it does not
    // remain in the output.
    if(rowMarker == rownum) {
      val row = getOrCreateRow(currentSheet, rownum)
      val cell = getOrCreateCell(row, firstCellIndice)
      cell.setCellValue("")
    }
  }

  /**
   * Same layout as the piezo writer but with two columns, date and value. Measures are written in
   * the order given, with no sorting, and a missing value is written as 0.0, so a row of 0.0
   * cannot be told apart from a missing measure.
   */
  def setPluvioChronicsInExcel(currentCell : Cell, chronicRawMeasure : Seq[PluvioChronicMeasure], cellStyle : CellStyle) : Unit = {

    def getOrCreateRow(sheet: Sheet, rownum: Int): Row = {
      val row = sheet.getRow(rownum)
      if (row != null) row else sheet.createRow(rownum)
    }

    def getOrCreateCell(row: Row, cellNum: Int): Cell = {
      val cell = row.getCell(cellNum)
      if (cell != null) cell else row.createCell(cellNum)
    }

    logUtil.debug("Set chronic in Excel")

    val currentSheet : Sheet = currentCell.getSheet
    val firstCellIndice : Int = currentCell.getColumnIndex
    val rowMarker : Int = currentCell.getRowIndex

    var rownum : Int = currentCell.getRowIndex

    logUtil.debug("Nb chronics : " + chronicRawMeasure.length)

    for(chronic <- chronicRawMeasure) {
      val row = getOrCreateRow(currentSheet, rownum)

      val cell = getOrCreateCell(row, firstCellIndice)
      cell.setCellValue(chronic.date.toDate)

      cell.setCellStyle(cellStyle)

      val cell2 = getOrCreateCell(row, firstCellIndice + 1)
      cell2.setCellType(Cell.CELL_TYPE_NUMERIC)
      cell2.setCellValue(chronic.value.getOrElse(0.0))

      rownum = rownum + 1
    }
    // With an empty input the placeholder cell is blanked, as in the other chronicle writers.
    if(rowMarker == rownum) {
      val row = getOrCreateRow(currentSheet, rownum)
      val cell = getOrCreateCell(row, firstCellIndice)
      cell.setCellValue("")
    }

  }

  /**
   * Three columns per measure: the rebuilt timestamp, the value and the flow, each missing number
   * written as 0.0. Rows follow the input order.
   */
  def setHydroChronicsInExcel(currentCell : Cell, chronicRawMeasure : Seq[HydrologicalMeasure], cellStyle : CellStyle) : Unit = {

    def getOrCreateRow(sheet: Sheet, rownum: Int): Row = {
      val row = sheet.getRow(rownum)
      if (row != null) row else sheet.createRow(rownum)
    }

    def getOrCreateCell(row: Row, cellNum: Int): Cell = {
      val cell = row.getCell(cellNum)
      if (cell != null) cell else row.createCell(cellNum)
    }

    logUtil.debug("Set chronic in Excel")

    val currentSheet : Sheet = currentCell.getSheet
    val firstCellIndice : Int = currentCell.getColumnIndex
    val rowMarker : Int = currentCell.getRowIndex

    var rownum : Int = currentCell.getRowIndex

    logUtil.debug("Nb chronics : " + chronicRawMeasure.length)

    for(chronic <- chronicRawMeasure) {
      val row = getOrCreateRow(currentSheet, rownum)

      val cell = getOrCreateCell(row, firstCellIndice)
      // The date is rebuilt from creationDate and hour; .get throws when DateUtil.getFullDate
      // cannot build it, which aborts the whole document.
      cell.setCellValue(DateUtil.getFullDate(Some(chronic.creationDate), Some(chronic.hour)).get.toDate)

      cell.setCellStyle(cellStyle)

      val cell2 = getOrCreateCell(row, firstCellIndice + 1)
      cell2.setCellType(Cell.CELL_TYPE_NUMERIC)
      cell2.setCellValue(chronic.value.getOrElse(0.0))

      val cell3 = getOrCreateCell(row, firstCellIndice + 2)
      cell3.setCellType(Cell.CELL_TYPE_NUMERIC)
      cell3.setCellValue(chronic.flow.getOrElse(0.0))

      rownum = rownum + 1
    }
    if(rowMarker == rownum) {
      val row = getOrCreateRow(currentSheet, rownum)
      val cell = getOrCreateCell(row, firstCellIndice)
      cell.setCellValue("")
    }

  }

  /**
   * Splits the placeholder on "_" and then splits part number indice on commas. For example,
   * ("#ANALYSE_2ANS_A,B", 2) gives A and B. A text with too few parts, such as "#ANALYSE" with
   * indice 1, throws ArrayIndexOutOfBoundsException; the length check does not guard the index
   * being read.
   */
  def getValueAnalyses(analyses : String, indice : Int) : Seq[String] = {

    val splitCell : Array[String] = analyses.split("_")

    if (splitCell.length > 0) {
      splitCell(indice).split(",")
    }
    else {
      Seq()
    }
  }

  /**
   * Reads only the first character of the second "_" part as the year count and adds one.
   * "#ANALYSE_2ANS_A" gives 3, so the start is 1 January three years before the current year.
   * "12ANS" gives 2, not 13, and a non-digit first character throws NumberFormatException.
   */
  def getStartDateAnalysis(cellContent : String) : DateTime = {

    val splitCell : Array[String] = cellContent.split("_")

    splitCell.foreach { s =>
      logUtil.debug("Decoupage de la chaine : " + s)
    }

    val yearCount : Int = if (splitCell.length > 0) {
      logUtil.debug("Decoupage de la chaine : " + splitCell(1))
      logUtil.debug("Premier caractere de la chaine 1 : " + splitCell(1).substring(0,1))
      splitCell(1).substring(0,1).toInt + 1
    }
    else {
      1
    }

    // Only the year is kept from the shifted date, so the start is always 1 January at midnight,
    // whatever the current day of the year.
    val dateStr = (new DateTime().minusYears(yearCount).getYear).toString + "-01-01"

    logUtil.debug("Date de début des analyses : " + dateStr)

    DateTime.parse(dateStr)
  }

  /**
   * Writes one row per analysis, with 21 columns: the start date, labels, codes, thresholds and
   * group names. It starts at the sheet's first existing row and that row's first cell, not at the
   * placeholder, and each createRow replaces the row already there, so template content in those
   * rows is lost. With no analyses, a single blank cell is written instead.
   */
  def setAnalysesInExcel(currentCell : Cell, analyses : Seq[AnalysisExcel], cellStyle : CellStyle) : Unit = {

    logUtil.debug("Set analysis in Excel")

    val currentSheet : Sheet = currentCell.getSheet
    // The anchor is taken from the sheet's first existing row; that row is never null here because
    // the sheet contains at least the placeholder's row.
    val firstCellIndice : Int = currentSheet.getRow(currentSheet.getFirstRowNum).getFirstCellNum
    val firstCell : Cell = currentSheet.getRow(currentSheet.getFirstRowNum).getCell(firstCellIndice)

    var rownum : Int = currentSheet.getFirstRowNum

    logUtil.debug("Nb Analyses : " + analyses.length)

    if(analyses.nonEmpty) {
      analyses.map { analyse =>
        val row = currentSheet.createRow(rownum)

        val dateCell = row.createCell(firstCellIndice)
        // Only the date column gets the shared date style; every other column is written as text,
        // including numeric results, which are converted with toString.
        dateCell.setCellValue(DateUtil.getDate(analyse.startDate))
        dateCell.setCellStyle(cellStyle)

        row.createCell(firstCellIndice + 1).setCellValue(analyse.parameterLabel.getOrElse(""))
        row.createCell(firstCellIndice + 2).setCellValue(analyse.unitLabel.getOrElse(""))
        row.createCell(firstCellIndice + 3).setCellValue(analyse.result.map(_.toString).getOrElse(""))
        row.createCell(firstCellIndice + 4).setCellValue(analyse.remarkCode.getOrElse(""))
        row.createCell(firstCellIndice + 5).setCellValue(analyse.qualification.map(_.toString).getOrElse(""))
        row.createCell(firstCellIndice + 6).setCellValue(analyse.status.map(_.toString).getOrElse(""))
        row.createCell(firstCellIndice + 7).setCellValue(analyse.remarkLabel.getOrElse(""))
        row.createCell(firstCellIndice + 8).setCellValue(analyse.qualificationLabel.getOrElse(""))
        row.createCell(firstCellIndice + 9).setCellValue(analyse.statusLabel.getOrElse(""))
        row.createCell(firstCellIndice + 10).setCellValue(analyse.threshold1.getOrElse(""))
        row.createCell(firstCellIndice + 11).setCellValue(analyse.threshold2.getOrElse(""))
        row.createCell(firstCellIndice + 12).setCellValue(analyse.threshold3.getOrElse(""))
        row.createCell(firstCellIndice + 13).setCellValue(analyse.threshold4.getOrElse(""))
        row.createCell(firstCellIndice + 14).setCellValue(analyse.parameterCode.getOrElse(""))
        row.createCell(firstCellIndice + 15).setCellValue(analyse.unitCode.getOrElse(""))
        row.createCell(firstCellIndice + 16).setCellValue(analyse.symbolUnit.getOrElse(""))
        row.createCell(firstCellIndice + 17).setCellValue(analyse.methodCode.getOrElse(""))
        row.createCell(firstCellIndice + 18).setCellValue(analyse.parameterGroupLabel.getOrElse(""))
        row.createCell(firstCellIndice + 19).setCellValue(analyse.parameterUnderGroupLabel.getOrElse(""))
        row.createCell(firstCellIndice + 20).setCellValue(analyse.supportCode.getOrElse(""))
        // Rows are written consecutively from the first row, so n analyses fill n rows with no
        // gaps.
        rownum = rownum + 1
      }
    }
    else {
      // For an empty list, the first row is recreated with a blank anchor cell, which also removes
      // the placeholder text in it.
      val row = currentSheet.createRow(rownum)
      val cell = row.createCell(firstCellIndice)
      cell.setCellValue("")
    }
  }
}
