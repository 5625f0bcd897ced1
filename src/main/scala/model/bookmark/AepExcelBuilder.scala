package model.bookmark

import java.io.ByteArrayOutputStream

import model.AEPModel
import org.apache.poi.xssf.usermodel.XSSFWorkbook
import play.api.Environment

class AepExcelBuilder {

  /**
   * Builds an .xlsx workbook with a single sheet "AEP": a header row, then one row per input
   * record in input order. Empty input gives a file with only the header row. The result is the
   * whole file as bytes, built in memory.
   */
  def buildDocument(aepInput: Seq[AEPModel],
                    outputFilename: String)(implicit environment: Environment): Array[Byte] = {
    val workbook = new XSSFWorkbook()
    val sheet = workbook.createSheet("AEP")

    // First sheet
    val bookData = aepInput

    // Row 0 holds the header, so data rows run from 1 to aepInput.size. XSSF sheets allow at most
    // 1,048,576 rows, so createRow fails once input exceeds 1,048,575 records.
    var rowCount: Int = 0
    // Header cell indices must stay in step with the data cell indices below. Inserting or
    // removing a column means shifting both lists together.
    val r1 = sheet.createRow(rowCount)
    val r1cell1 = r1.createCell(0).setCellValue("production_nom")
    val r1cell2 = r1.createCell(1).setCellValue("production_identifiant")
    val r1cell3 = r1.createCell(2).setCellValue("secteur_nom")
    val r1cell4 = r1.createCell(3).setCellValue("secteur_identifiant")
    val r1cell5 = r1.createCell(4).setCellValue("installation_nom")
    val r1cell6 = r1.createCell(5).setCellValue("installation_identifiant")
    val r1cell7 = r1.createCell(6).setCellValue("distribution_nom")
    val r1cell8 = r1.createCell(7).setCellValue("distribution_identifiant")
    val r1cell9 = r1.createCell(8).setCellValue("codequalitometre")
    val r1cell10 = r1.createCell(9).setCellValue("codebss")
    val r1cell11 = r1.createCell(10).setCellValue("nom")
    val r1cell12 = r1.createCell(11).setCellValue("nature_code")
    val r1cell13 = r1.createCell(12).setCellValue("nature_libelle")
    val r1cell14 = r1.createCell(13).setCellValue("type_station")
    val r1cell15 = r1.createCell(14).setCellValue("datecreation")
    val r1cell16 = r1.createCell(15).setCellValue("datefermeture")
    val r1cell17 = r1.createCell(16).setCellValue("x")
    val r1cell18 = r1.createCell(17).setCellValue("y")
    val r1cell19 = r1.createCell(18).setCellValue("altitude")
    val r1cell20 = r1.createCell(19).setCellValue("projection_code")
    val r1cell21 = r1.createCell(20).setCellValue("projection_nom")
    val r1cell22 = r1.createCell(21).setCellValue("commentaires")
    val r1cell23 = r1.createCell(22).setCellValue("localisation")
    val r1cell24 = r1.createCell(23).setCellValue("prof_debut")
    val r1cell25 = r1.createCell(24).setCellValue("prof_fin")
    val r1cell26 = r1.createCell(25).setCellValue("codeetat")
    val r1cell27 = r1.createCell(26).setCellValue("finalite")
    val r1cell28 = r1.createCell(27).setCellValue("codecommune")
    val r1cell29 = r1.createCell(28).setCellValue("nom_commune")
    val r1cell30 = r1.createCell(29).setCellValue("masse_eau_nom")
    val r1cell31 = r1.createCell(30).setCellValue("masse_eau_code")
    val r1cell32 = r1.createCell(31).setCellValue("reseau_nom")
    val r1cell33 = r1.createCell(32).setCellValue("reseau_code")
    val r1cell34 = r1.createCell(33).setCellValue("contact_code")
    val r1cell35 = r1.createCell(34).setCellValue("contact_nom")
    val r1cell36 = r1.createCell(35).setCellValue("proprietaire_nom")
    val r1cell37 = r1.createCell(36).setCellValue("proprietaire_code")
    val r1cell38 = r1.createCell(37).setCellValue("exploitant_nom")
    val r1cell39 = r1.createCell(38).setCellValue("exploitant_code")
    val r1cell40 = r1.createCell(39).setCellValue("numero_contrat")
    val r1cell41 = r1.createCell(40).setCellValue("date_debut_operation")
    val r1cell42 = r1.createCell(41).setCellValue("date_fin_operation")
    val r1cell43 = r1.createCell(42).setCellValue("count_operation")

    for (aBook <- bookData) {
      // Incrementing before createRow keeps the first record off row 0. Creating a row at an
      // existing index would replace the header.
      rowCount = rowCount + 1
      val row = sheet.createRow(rowCount)
      val cell1 = row.createCell(0).setCellValue(aBook.productionName.getOrElse(""))
      val cell2 = row.createCell(1).setCellValue(aBook.productionId.getOrElse(""))
      val cell3 = row.createCell(2).setCellValue(aBook.sectorName.getOrElse(""))
      // This is the only column written as a numeric cell. A missing sectorId becomes 0.0, which
      // cannot be told apart from a real zero. Every other missing value becomes an empty string
      // instead.
      val cell4 = row.createCell(3).setCellValue(aBook.sectorId.map(b => b.toDouble).getOrElse(0.0))
      val cell5 = row.createCell(4).setCellValue(aBook.installationName.getOrElse(""))
      val cell6 = row.createCell(5).setCellValue(aBook.installationId.getOrElse(""))
      val cell7 = row.createCell(6).setCellValue(aBook.distributionName.getOrElse(""))
      val cell8 = row.createCell(7).setCellValue(aBook.distributionId.getOrElse(""))
      val cell9 = row.createCell(8).setCellValue(aBook.codeQualito)
      val cell10 = row.createCell(9).setCellValue(aBook.codeBss)
      val cell11 = row.createCell(10).setCellValue(aBook.name.getOrElse(""))
      val cell12 = row.createCell(11).setCellValue(aBook.natureCode.map(c => c.toString).getOrElse(""))
      val cell13 = row.createCell(12).setCellValue(aBook.natureLabel.getOrElse(""))
      val cell14 = row.createCell(13).setCellValue(aBook.stationType.getOrElse(""))
      val cell15 = row.createCell(14).setCellValue(aBook.creation.getOrElse(""))
      val cell16 = row.createCell(15).setCellValue(aBook.close.getOrElse(""))
      // Numeric fields are stored as text through toString, so Excel treats these cells as strings
      // rather than numbers when sorting or summing.
      val cell17 = row.createCell(16).setCellValue(aBook.x.map(_.toString).getOrElse(""))
      val cell18 = row.createCell(17).setCellValue(aBook.y.map(_.toString).getOrElse(""))
      val cell19 = row.createCell(18).setCellValue(aBook.altitude.map(_.toString).getOrElse(""))
      val cell20 = row.createCell(19).setCellValue(aBook.projectionCode.map(_.toString).getOrElse(""))
      val cell21 = row.createCell(20).setCellValue(aBook.projectionName.getOrElse(""))
      val cell22 = row.createCell(21).setCellValue(aBook.comment.getOrElse(""))
      val cell23 = row.createCell(22).setCellValue(aBook.location.getOrElse(""))
      val cell24 = row.createCell(23).setCellValue(aBook.startDepth.map(_.toString).getOrElse(""))
      val cell25 = row.createCell(24).setCellValue(aBook.endDepth.map(_.toString).getOrElse(""))
      val cell26 = row.createCell(25).setCellValue(aBook.stateCode.map(_.toString).getOrElse(""))
      val cell27 = row.createCell(26).setCellValue(aBook.finality.getOrElse(""))
      val cell28 = row.createCell(27).setCellValue(aBook.townCode.getOrElse(""))
      val cell29 = row.createCell(28).setCellValue(aBook.townName.getOrElse(""))
      val cell30 = row.createCell(29).setCellValue(aBook.waterMassName.getOrElse(""))
      val cell31 = row.createCell(30).setCellValue(aBook.waterMassCode.getOrElse(""))
      val cell32 = row.createCell(31).setCellValue(aBook.networkName.getOrElse(""))
      val cell33 = row.createCell(32).setCellValue(aBook.networkCode.map(c => c.toString).getOrElse(""))
      val cell34 = row.createCell(33).setCellValue(aBook.contactCode.map(_.toString).getOrElse(""))
      val cell35 = row.createCell(34).setCellValue(aBook.contactName.getOrElse(""))
      val cell36 = row.createCell(35).setCellValue(aBook.ownerName.getOrElse(""))
      val cell37 = row.createCell(36).setCellValue(aBook.ownerCode.map(_.toString).getOrElse(""))
      val cell38 = row.createCell(37).setCellValue(aBook.operatorName.getOrElse(""))
      val cell39 = row.createCell(38).setCellValue(aBook.operatorCode.map(c => c.toString).getOrElse(""))
      val cell40 = row.createCell(39).setCellValue(aBook.contactNumber.getOrElse(""))
      val cell41 = row.createCell(40).setCellValue(aBook.operationStartDate.getOrElse(""))
      val cell42 = row.createCell(41).setCellValue(aBook.operationEndDate.getOrElse(""))
      val cell43 = row.createCell(42).setCellValue(aBook.numberOperation.map(c => c.toString).getOrElse(""))
    }

    // Closing a ByteArrayOutputStream has no effect, so toByteArray still returns the full written
    // content afterwards.
    val bos: ByteArrayOutputStream = new ByteArrayOutputStream()
    workbook.write(bos)
    bos.close()
    bos.toByteArray
  }

}
