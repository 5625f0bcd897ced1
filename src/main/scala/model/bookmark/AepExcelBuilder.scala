/*
 * Turns a sequence of AEP model records into an Excel workbook and returns it as bytes. The
 * workbook is built in memory with one sheet named AEP. It gets a fixed header row first, then one
 * row per record in input order, and each value goes under its header by column index. Absent
 * optional values become empty text, so most cells hold strings. The finished workbook is
 * serialized into a byte array for the caller to send or store.
 */
package model.bookmark

import java.io.ByteArrayOutputStream

import model.AEPModel
import org.apache.poi.xssf.usermodel.XSSFWorkbook
import play.api.Environment

/**
 * Holds no state, so one instance can serve repeated calls, and each call builds its own workbook.
 */
class AepExcelBuilder {

  /**
   * Returns the bytes of an .xlsx file; with empty input the sheet holds only the header row.
   */
  def buildDocument(aepInput: Seq[AEPModel],
                    outputFilename: String)(implicit environment: Environment): Array[Byte] = {
    val workbook = new XSSFWorkbook()
    val sheet = workbook.createSheet("AEP")

    // The header takes row 0 and the loop increments before creating each data row, so with three
    // records they land on rows 1, 2 and 3.
    var rowCount: Int = 0
    val r1 = sheet.createRow(rowCount)
    // Header cells 0 to 42 set the column layout and the data loop writes the same indices, so
    // adding, removing or reordering a column means changing both places together, or values shift
    // under the wrong heading.
    r1.createCell(0).setCellValue("production_nom")
    r1.createCell(1).setCellValue("production_identifiant")
    r1.createCell(2).setCellValue("secteur_nom")
    r1.createCell(3).setCellValue("secteur_identifiant")
    r1.createCell(4).setCellValue("installation_nom")
    r1.createCell(5).setCellValue("installation_identifiant")
    r1.createCell(6).setCellValue("distribution_nom")
    r1.createCell(7).setCellValue("distribution_identifiant")
    r1.createCell(8).setCellValue("codequalitometre")
    r1.createCell(9).setCellValue("codebss")
    r1.createCell(10).setCellValue("nom")
    r1.createCell(11).setCellValue("nature_code")
    r1.createCell(12).setCellValue("nature_libelle")
    r1.createCell(13).setCellValue("type_station")
    r1.createCell(14).setCellValue("datecreation")
    r1.createCell(15).setCellValue("datefermeture")
    r1.createCell(16).setCellValue("x")
    r1.createCell(17).setCellValue("y")
    r1.createCell(18).setCellValue("altitude")
    r1.createCell(19).setCellValue("projection_code")
    r1.createCell(20).setCellValue("projection_nom")
    r1.createCell(21).setCellValue("commentaires")
    r1.createCell(22).setCellValue("localisation")
    r1.createCell(23).setCellValue("prof_debut")
    r1.createCell(24).setCellValue("prof_fin")
    r1.createCell(25).setCellValue("codeetat")
    r1.createCell(26).setCellValue("finalite")
    r1.createCell(27).setCellValue("codecommune")
    r1.createCell(28).setCellValue("nom_commune")
    r1.createCell(29).setCellValue("masse_eau_nom")
    r1.createCell(30).setCellValue("masse_eau_code")
    r1.createCell(31).setCellValue("reseau_nom")
    r1.createCell(32).setCellValue("reseau_code")
    r1.createCell(33).setCellValue("contact_code")
    r1.createCell(34).setCellValue("contact_nom")
    r1.createCell(35).setCellValue("proprietaire_nom")
    r1.createCell(36).setCellValue("proprietaire_code")
    r1.createCell(37).setCellValue("exploitant_nom")
    r1.createCell(38).setCellValue("exploitant_code")
    r1.createCell(39).setCellValue("numero_contrat")
    r1.createCell(40).setCellValue("date_debut_operation")
    r1.createCell(41).setCellValue("date_fin_operation")
    r1.createCell(42).setCellValue("count_operation")

    // Rows follow the order of the input sequence. A record whose options are all empty still
    // produces a row, mostly of blank cells.
    for (aBook <- aepInput) {
      rowCount = rowCount + 1
      val row = sheet.createRow(rowCount)
      row.createCell(0).setCellValue(aBook.productionName.getOrElse(""))
      row.createCell(1).setCellValue(aBook.productionId.getOrElse(""))
      row.createCell(2).setCellValue(aBook.sectorName.getOrElse(""))
      // This is the only cell given a numeric value: a present sector id is converted to a Double,
      // while a missing one writes 0.0 rather than a blank, so absent and zero look the same in
      // the sheet.
      row.createCell(3).setCellValue(aBook.sectorId.map(b => b.toDouble).getOrElse(0.0))
      row.createCell(4).setCellValue(aBook.installationName.getOrElse(""))
      row.createCell(5).setCellValue(aBook.installationId.getOrElse(""))
      row.createCell(6).setCellValue(aBook.distributionName.getOrElse(""))
      row.createCell(7).setCellValue(aBook.distributionId.getOrElse(""))
      // These two fields are written as they are, with no Option default applied.
      row.createCell(8).setCellValue(aBook.codeQualito)
      row.createCell(9).setCellValue(aBook.codeBss)
      row.createCell(10).setCellValue(aBook.name.getOrElse(""))
      // From here on, present non-string values are written through toString, so the spreadsheet
      // stores them as text rather than numbers, and missing ones become empty strings.
      row.createCell(11).setCellValue(aBook.natureCode.map(c => c.toString).getOrElse(""))
      row.createCell(12).setCellValue(aBook.natureLabel.getOrElse(""))
      row.createCell(13).setCellValue(aBook.stationType.getOrElse(""))
      row.createCell(14).setCellValue(aBook.creation.getOrElse(""))
      row.createCell(15).setCellValue(aBook.close.getOrElse(""))
      row.createCell(16).setCellValue(aBook.x.map(_.toString).getOrElse(""))
      row.createCell(17).setCellValue(aBook.y.map(_.toString).getOrElse(""))
      row.createCell(18).setCellValue(aBook.altitude.map(_.toString).getOrElse(""))
      row.createCell(19).setCellValue(aBook.projectionCode.map(_.toString).getOrElse(""))
      row.createCell(20).setCellValue(aBook.projectionName.getOrElse(""))
      row.createCell(21).setCellValue(aBook.comment.getOrElse(""))
      row.createCell(22).setCellValue(aBook.location.getOrElse(""))
      row.createCell(23).setCellValue(aBook.startDepth.map(_.toString).getOrElse(""))
      row.createCell(24).setCellValue(aBook.endDepth.map(_.toString).getOrElse(""))
      row.createCell(25).setCellValue(aBook.stateCode.map(_.toString).getOrElse(""))
      row.createCell(26).setCellValue(aBook.finality.getOrElse(""))
      row.createCell(27).setCellValue(aBook.townCode.getOrElse(""))
      row.createCell(28).setCellValue(aBook.townName.getOrElse(""))
      row.createCell(29).setCellValue(aBook.waterMassName.getOrElse(""))
      row.createCell(30).setCellValue(aBook.waterMassCode.getOrElse(""))
      row.createCell(31).setCellValue(aBook.networkName.getOrElse(""))
      row.createCell(32).setCellValue(aBook.networkCode.map(c => c.toString).getOrElse(""))
      row.createCell(33).setCellValue(aBook.contactCode.map(_.toString).getOrElse(""))
      row.createCell(34).setCellValue(aBook.contactName.getOrElse(""))
      row.createCell(35).setCellValue(aBook.ownerName.getOrElse(""))
      row.createCell(36).setCellValue(aBook.ownerCode.map(_.toString).getOrElse(""))
      row.createCell(37).setCellValue(aBook.operatorName.getOrElse(""))
      row.createCell(38).setCellValue(aBook.operatorCode.map(c => c.toString).getOrElse(""))
      row.createCell(39).setCellValue(aBook.contactNumber.getOrElse(""))
      row.createCell(40).setCellValue(aBook.operationStartDate.getOrElse(""))
      row.createCell(41).setCellValue(aBook.operationEndDate.getOrElse(""))
      row.createCell(42).setCellValue(aBook.numberOperation.map(c => c.toString).getOrElse(""))
    }

    // The whole workbook is serialized into memory. Closing a ByteArrayOutputStream has no effect,
    // so toByteArray still returns the complete contents afterwards.
    val bos: ByteArrayOutputStream = new ByteArrayOutputStream()
    workbook.write(bos)
    bos.close()
    bos.toByteArray
  }

}
