/*
 * Checks exportFile on a two-row table whose second row holds a multi-line text and a cell typed
 * as number. The CSV and xlsx bytes are read back, and an unknown format must throw.
 */
package controllers.fileExport

import java.io.ByteArrayInputStream

import fr.aquasys.daeau.export.ExportedData
import org.apache.poi.xssf.usermodel.XSSFWorkbook
import org.junit.Assert._
import org.junit.Test
import support.TestApp._

class XLSorCSVExportControllerTest {
  val table = Seq(Seq(ExportedData(Some("Name")), ExportedData(Some("Value"))),
    Seq(ExportedData(Some("a\nb\rc")), ExportedData(Some("12.5"), cellType = Some("number"))))

  /**
   * Cells are joined by "; ", and each row ends with the platform separator. Line breaks inside a
   * cell become spaces, and a cell holding ";" or quotes is quoted, with its inner quotes doubled.
   */
  @Test def csvJoinsCellsAndFlattensLineBreaks(): Unit = {
    val nl = System.lineSeparator()
    assertEquals(s"Name; Value${nl}a b c; 12.5$nl", new String(get[XLSorCSVExportController].exportFile("csv", table)))
    assertEquals("\"a;\"\"b\"\"\"; c" + nl, new String(get[XLSorCSVExportController].exportFile("csv", Seq(Seq(ExportedData(Some("a;\"b\"")), ExportedData(Some("c")))))))
  }

  @Test def xlsxHasHeaderAndNumberCells(): Unit = {
    val tempFiles = sheetTempFiles
    val sheet = new XSSFWorkbook(new ByteArrayInputStream(get[XLSorCSVExportController].exportFile("xlsx", table))).getSheet("Export")
    assertEquals("Value", sheet.getRow(0).getCell(1).getStringCellValue)
    assertEquals(12.5, sheet.getRow(1).getCell(1).getNumericCellValue, 0)
    assertEquals(tempFiles, sheetTempFiles)
  }

  @Test(expected = classOf[Exception]) def unknownTypeFails(): Unit = get[XLSorCSVExportController].exportFile("pdf", table)
}
