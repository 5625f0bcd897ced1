/*
 * Turns rows of exported cells into file bytes, either semicolon-separated text or an xlsx
 * workbook. exportFile picks the format from the type string and logs, then rethrows, any failure.
 * csvExport flattens each row through csvValue. xlsExport writes the rows into one sheet named
 * "Export", styling the first row as a header and the others by cell type, color and format.
 */
package controllers.fileExport

import java.io.ByteArrayOutputStream
import javax.inject.Inject
import fr.aquasys.daeau.export.ExportedData
import org.apache.poi.xssf.streaming.SXSSFWorkbook
import fr.aquasys.rabbitmq.util.LogUtil
import util.ExcelBuilderUtil._

class XLSorCSVExportController @Inject() (implicit logUtil: LogUtil) {

  /**
   * Accepts only "csv", "xlsx" or "xlsm", and both xlsx variants produce the same bytes; any other
   * type, or any error while building, is logged and thrown again.
   */
  def exportFile(exportType: String, data: Seq[Seq[ExportedData]]): Array[Byte] ={
    scala.util.Try{
      exportType match {
        case "csv" => csvExport(data)
        case "xlsx" | "xlsm" => xlsExport(data)
        case _ => {
          throw new Exception("Unkwnown Export Type")
        }
      }
    } match {
      case scala.util.Success(res) => res
      case scala.util.Failure(err) =>
        logUtil.error("Error during export")
        logUtil.printError(err)
        throw err
    }

  }

  def csvExport(data : Seq[Seq[ExportedData]]) : Array[Byte] = {
    var content  = new StringBuilder()
    data.foreach(dataRow => {
      var row = new StringBuilder("")
      var colIndex = 0
      dataRow.foreach{ dataCell =>
        // Cells are joined with "; ", so values a and b give "a; b". Line breaks inside a value
        // become spaces so each row stays on one line.
        if(colIndex != 0) {
          row.append("; " +
            csvValue(dataCell.value.getOrElse("").replace("\n", " ").replace("\r", " ")))
        } else {
          row.append(csvValue(dataCell.value.getOrElse("").replace("\n", " ").replace("\r", " ")))
        }
        colIndex += 1
      }
      content.append(row)
      content.append(System.lineSeparator())
    })
    // getBytes without a charset uses the platform default encoding.
    content.toString().getBytes
  }

  /** A value holding the separator or a quote is put between quotes, its quotes doubled. */
  def csvValue(value: String): String =
    if (value.contains(";") || value.contains("\"")) "\"" + value.replace("\"", "\"\"") + "\"" else value

  def xlsExport(data : Seq[Seq[ExportedData]]) : Array[Byte] = {
    val byteOut : ByteArrayOutputStream = new ByteArrayOutputStream()
    val workbook = new SXSSFWorkbook()
    // The finally block disposes of the streaming workbook's temporary files even when writing
    // fails.
    try {
      val worksheet = workbook.createSheet("Export")
      var nbCols = 0
      var rowIndex = 0
      val defaultStyle = getDefaultStyle(workbook)
      val length = data.length
      data.foreach { dataRow =>
        val row = worksheet.createRow(rowIndex)
        var colIndex = 0
        dataRow.foreach { dataCell =>
          val cell = row.createCell(colIndex)
          val value = dataCell.value.getOrElse("")
          // An empty or missing value is always written as a string, whatever cellType says.
          val cellType = if(value.length > 0) {
            dataCell.cellType.getOrElse("string")
          } else {
            "string"

          }
          val color = dataCell.color.getOrElse("white")
          // Row 0 is the header, and only its cells are counted into nbCols, which bounds the
          // autosized columns.
          if (rowIndex == 0) {
            cell.setCellStyle(setHeaderStyleCell(workbook))
            setCellValue(cellType, value, cell)
            cell.setCellType(setHeaderTypeCell())
            nbCols += 1
          } else {
            cell.setCellStyle(setStyleCell(cellType, color, workbook, defaultStyle, dataCell.format))
            setCellValue(cellType, value, cell, dataCell.format)
            cell.setCellType(setTypeCell(cellType, value))
          }
          colIndex += 1
        }
        rowIndex += 1
        // size the columns once, on the 99th row or on the last row of a shorter export
        if(rowIndex == 99 || rowIndex < 100 && rowIndex == length) {
          for(j <- 0 until nbCols) {
            worksheet.autoSizeColumn(j)
          }
        }
      }

      workbook.write(byteOut)
      byteOut.close()
      byteOut.toByteArray
    } finally workbook.dispose()
  }

}
