package util

import java.awt.Color
import java.text.SimpleDateFormat

import fr.aquasys.rabbitmq.util.LogUtil
import fr.aquasys.daeau.export.ExportedData
import org.apache.poi.ss.usermodel.{Font, _}
import org.apache.poi.xssf.streaming.SXSSFWorkbook
import org.apache.poi.xssf.usermodel._

object ExcelBuilderUtil {

  /**
    * Fill a worksheet with data, the first row being the header
    *
    * @param data Data we want to insert in worksheet
    * @param worksheet Current worksheet
    * @param workbook Current workbook
    * @param logUtil Logger
    */
  def fillWorksheet(data: Seq[Seq[ExportedData]], worksheet: Sheet, workbook : SXSSFWorkbook, logUtil : LogUtil) : Unit = {

    // Default style for all cells
    val defaultStyle = getDefaultStyle(workbook)
    // Only header cells increment this, so autosizing covers the header's width; extra cells in
    // later rows are not autosized.
    var nbCols = 0

    var rowIndex = 0

    logUtil.debug("Start filling rows and cells")

    // Browsing data
    data.foreach(dataRow => {

      val row = worksheet.createRow(rowIndex)

      var colIndex = 0


      // The zip index is ignored; colIndex gives the column, so cell positions follow element
      // order within each row.
      dataRow.zipWithIndex.foreach {
        case (dataCell, _) =>

          val cell = row.createCell(colIndex)

          // A missing value becomes "", which writes an empty string and gives a blank cell type;
          // a missing cellType is treated as "string".
          val value = dataCell.value.getOrElse("")
          val format = dataCell.format
          val cellType = dataCell.cellType.getOrElse("string")

          // The first row of data is always the header, whatever its declared types.
          if (rowIndex == 0) {

            // HEADER
            cell.setCellStyle(setHeaderStyleCell(workbook))
            // Set String value
            setCellValue(cellType, value, cell)
            // Set cell type
            cell.setCellType(setHeaderTypeCell())
            nbCols += 1
          } else {

            //CELL
            cell.setCellStyle(setStyleCell(cellType, dataCell.color.getOrElse("white"), workbook, defaultStyle, format))
            // Set String value
            setCellValue(cellType, value, cell, format)
            // Set cell type
            cell.setCellType(setTypeCell(cellType, value))
          }
          colIndex += 1
      }
      // Progress is logged only at these fixed row counts, not periodically.
      if (  rowIndex == 0 || rowIndex == 1000 ||  rowIndex == 5000 ||  rowIndex == 10000 ||  rowIndex == 15000 ) {
        logUtil.debug("Row Index: " + rowIndex)
      }
      rowIndex += 1
    })
    logUtil.debug("Autosizing Cols")
      // Automatic column size
      for(j  <- 0 until nbCols) {
        worksheet.autoSizeColumn(j)
      }
    logUtil.debug("End filling rows and cells")
  }

  /**
    * Set style for header cell
    *
    * @param workbook Current workbook
    * @return Style for a header cell
    */
  def setHeaderStyleCell(workbook : SXSSFWorkbook): CellStyle = {
    // Each call adds a new font and a new style to the workbook, one per header cell.
    val defaultFont : Font = workbook.createFont()
    defaultFont.setBoldweight(Font.BOLDWEIGHT_BOLD)

    val cellStyle = workbook.createCellStyle().asInstanceOf[XSSFCellStyle]
    cellStyle.setAlignment(CellStyle.ALIGN_CENTER)
    cellStyle.setBorderBottom(BorderStyle.THIN)
    cellStyle.setBorderTop(BorderStyle.THIN)
    cellStyle.setBorderRight(BorderStyle.THIN)
    cellStyle.setBorderLeft(BorderStyle.THIN)
    cellStyle.setFont(defaultFont)

    cellStyle
  }

  /**
    * Default style for a cell
    *
    * @param workbook Current workbook
    * @return Default Cell Style
    */
  def getDefaultStyle(workbook: SXSSFWorkbook): CellStyle = {
    val cellStyle = workbook.createCellStyle().asInstanceOf[XSSFCellStyle]
    cellStyle.setAlignment(CellStyle.ALIGN_LEFT)
    cellStyle.setBorderBottom(BorderStyle.THIN)
    cellStyle.setBorderTop(BorderStyle.THIN)
    cellStyle.setBorderRight(BorderStyle.THIN)
    cellStyle.setBorderLeft(BorderStyle.THIN)

    cellStyle
  }

  /**
    * Set style for a cell
    *
    * @param cellType Type of data contains in the cell
    * @param color Color of the current cell
    * @param workbook Current workbook
    * @param default Default style
    * @return Style for a cell
    */
  def setStyleCell(cellType: String,
                   color: String, workbook: SXSSFWorkbook,
                   default: CellStyle,
                   cellFormat : Option[String] = None): CellStyle = {

    // default color is white and default type is alignLeft
    if (color == "white" && cellType == "string") {

      // The shared default style is returned, so changing it changes every cell that uses it.
      default
    } else {

      val cellStyle = workbook.createCellStyle().asInstanceOf[XSSFCellStyle]

      // Manage alignment for different cellType
      cellType match {
        case "right" => cellStyle.setAlignment(CellStyle.ALIGN_RIGHT)
        case "number" =>

          cellStyle.setDataFormat(
            workbook.createDataFormat().getFormat(cellFormat.getOrElse("0.000"))
          )
          cellStyle.setAlignment(CellStyle.ALIGN_RIGHT)

        // Dates keep the new style's default alignment; only the number format is set.
        case "date" =>

          cellStyle.setDataFormat(
            workbook.createDataFormat().getFormat(cellFormat.getOrElse("dd/MM/yyyy"))
          )

        case _ => cellStyle.setAlignment(CellStyle.ALIGN_LEFT)
      }

      // Manage border
      cellStyle.setBorderBottom(BorderStyle.THIN)
      cellStyle.setBorderTop(BorderStyle.THIN)
      cellStyle.setBorderRight(BorderStyle.THIN)
      cellStyle.setBorderLeft(BorderStyle.THIN)


      // Manage color
      val finalColor = color match {
        case "red" => new XSSFColor(new Color(254, 0, 2))
        case "blue" => new XSSFColor(new Color(0, 255, 255))
        case "green" => new XSSFColor(new Color(0, 254, 0))
        case "yellow" => new XSSFColor(new Color(255, 254, 0))
        case "orange" => new XSSFColor(new Color(255, 153, 0))
        case "gray" => new XSSFColor(new Color(128, 128, 128))
        // Unknown colours are flagged auto so that no fill is applied below.
        case _  =>
          val color = new XSSFColor(new Color(128, 128, 128))
          color.setAuto(true)
          color
      }

      if (!finalColor.isAuto) {

        cellStyle.setFillForegroundColor(finalColor)
        // Without a fill pattern the foreground colour does not show.
        cellStyle.setFillPattern(CellStyle.SOLID_FOREGROUND)
      }

      cellStyle
    }
  }

  /**
    * Set type of cell for Apache POI
    *
    * @return integer corresponding to string (header)
    */
  def setHeaderTypeCell(): Int = Cell.CELL_TYPE_STRING

  /**
    * Set type of cell for Apache POI
    *
    * @param cType String corresponding to data type
    * @return integer corresponding to the cell type (0 numeric, 1 string, 3 blank)
    */
  def setTypeCell(cType: String, value: String): Int = {

    // An empty value is always blank, whatever cType says.
    if (value == "") {
      Cell.CELL_TYPE_BLANK
    } else {
      cType match {
        case "number" => Cell.CELL_TYPE_NUMERIC
        // Dates count as numeric because Excel stores them as serial numbers.
        case "date" => Cell.CELL_TYPE_NUMERIC
        case _ => Cell.CELL_TYPE_STRING
      }
    }
  }

  /**
    * Set data in a cell according to its type
    *
    * @param cellType Type of data
    * @param value Data we want to insert
    * @param cell Current cell
    */
  def setCellValue(cellType: String, value: String, cell: Cell, format: Option[String] = None) = {

    if (value.equals("") || value.equals("[object Object]")) {
      cell.setCellValue("")
    } else {

      cellType match {
        // Throws NumberFormatException on non-numeric text; the decimal separator must be '.'.
        case "number" => cell.setCellValue(value.toDouble)
        case "date" =>

          val formatDate = format.getOrElse("dd/MM/yyyy")
          val dateParser = new SimpleDateFormat(formatDate)
          // Throws ParseException if the text does not match the format; lenient parsing rolls
          // overflow, e.g. "32/01/2020" becomes 1 Feb 2020.
          val cellValue = dateParser.parse(value)
          cell.setCellValue(cellValue)

        case _ => cell.setCellValue(value)
      }
    }
  }

}
