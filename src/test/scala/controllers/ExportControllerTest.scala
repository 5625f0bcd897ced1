/*
 * Integration tests of ExportController. export turns a table of {value, cellType} cells into a
 * Base64 file for csv or xlsx/xlsm. exportZip writes several such files into a zip in the tmp
 * export directory. exportInstallationsFull exports seeded installation 7001 with its owner and
 * communes. The companion seeds and removes those rows, and content decodes file bodies. The last
 * test calls the running application through the message broker with an RPC.
 */
package controllers

import java.io.{ByteArrayInputStream, File}
import java.text.SimpleDateFormat
import java.util.Base64
import java.util.zip.ZipFile

import fr.aquasys.rabbitmq.api.Producer
import fr.aquasys.rabbitmq.api.constant.ExportRouting
import org.apache.poi.ss.usermodel.DateUtil
import org.apache.poi.xssf.usermodel.XSSFWorkbook
import org.junit.Assert._
import org.junit.{AfterClass, BeforeClass, Test}
import play.api.libs.json.{JsValue, Json}
import support.TestApp._
import util.ExportFileUtils

import scala.concurrent.Await
import scala.concurrent.duration._

object ExportControllerTest {
  def cleanUp(): Unit = sql("DELETE FROM aep_installations WHERE codeinstallation = 7001", "DELETE FROM contacts WHERE codecontact = 7001",
    "DELETE FROM communes WHERE codecommune IN ('L7001', 'L7002')")

  @BeforeClass def setUp(): Unit = {
    cleanUp()
    sql("INSERT INTO aep_installations (codeinstallation, identifiant, nom, codecommune, codeproprietaire) VALUES (7001, 'L7001', 'Forage L', 'L7001', 7001)",
      "INSERT INTO contacts (codecontact, nom, codecommune) VALUES (7001, 'Proprio L', 'L7002')",
      "INSERT INTO communes (codecommune, nom) VALUES ('L7001', 'Ville L'), ('L7002', 'Bourg L')")
  }

  @AfterClass def tearDown(): Unit = cleanUp()

  /**
   * Decodes file.content of a JSON reply from Base64. An error reply has no file, so this throws
   * and fails the test.
   */
  def content(reply: String): Array[Byte] = Base64.getDecoder.decode((Json.parse(reply) \ "file" \ "content").as[String])
}

class ExportControllerTest {
  import ExportControllerTest._
  /**
   * A header row and one data row. The second cell is typed number, so the workbook stores it as a
   * numeric cell, not text.
   */
  val data = Json.arr(Json.arr(Json.obj("value" -> "Name"), Json.obj("value" -> "Value")),
    Json.arr(Json.obj("value" -> "a"), Json.obj("value" -> "2", "cellType" -> "number")))

  @Test def exportWritesCsvAndXlsx(): Unit = {
    val controller = get[ExportController]
    val nl = System.lineSeparator()
    // CSV cells are joined by "; ", and each row ends with the platform line separator. An xlsm
    // request gives a workbook with an Export sheet, and an unsupported type like pdf gives error
    // 400.
    assertEquals(s"Name; Value${nl}a; 2$nl", new String(content(controller.export(Json.obj("type" -> "csv", "data" -> data)))))
    val sheet = new XSSFWorkbook(new ByteArrayInputStream(content(controller.export(Json.obj("type" -> "xlsm", "data" -> data))))).getSheet("Export")
    assertEquals(2.0, sheet.getRow(1).getCell(1).getNumericCellValue, 0)
    assertEquals(Json.obj("error" -> 400), Json.parse(controller.export(Json.obj("type" -> "pdf", "data" -> data))))
    // a value holding the separator, a date without format (read as dd/MM/yyyy), and an empty first cell
    val dated = Json.arr(data(0), Json.arr(Json.obj("value" -> "a;b"), Json.obj("value" -> "01/02/2020", "cellType" -> "date")),
      Json.arr(Json.obj("value" -> ""), Json.obj("value" -> "c")))
    // The value holding the separator is quoted. The empty first cell leaves a line that starts
    // with the separator, and the date is written as given.
    assertEquals(s"""Name; Value$nl"a;b"; 01/02/2020$nl; c$nl""", new String(content(controller.export(Json.obj("type" -> "csv", "data" -> dated)))))
    // The set from sheetTempFiles is taken before the xlsx export and compared after it, so the
    // export must leave it unchanged.
    val tempFiles = sheetTempFiles
    val date = new XSSFWorkbook(new ByteArrayInputStream(content(controller.export(Json.obj("type" -> "xlsx", "data" -> dated)))))
      .getSheet("Export").getRow(1).getCell(1)
    // The cell must carry a date format, and its value must format back to the input 01/02/2020.
    assertEquals((true, "01/02/2020"), (DateUtil.isCellDateFormatted(date), new SimpleDateFormat("dd/MM/yyyy").format(date.getDateCellValue)))
    assertEquals(tempFiles, sheetTempFiles)
  }

  @Test def exportZipWritesTheZipInTheTmpDirectory(): Unit = {
    // exportZip writes into this directory, so it has to exist first.
    new File(ExportFileUtils.getTmpExportDirectoryName).mkdirs()
    val zip = new File(ExportFileUtils.getTmpExportDirectoryName, "L7000.zip")
    val reply = get[ExportController].exportZip(Json.obj("name" -> "L7000",
      "exportData" -> Json.arr(Json.obj("data" -> data, "exportType" -> "csv", "filename" -> "f"),
        Json.obj("data" -> data, "exportType" -> "xlsm", "filename" -> "g"))))
    try {
      // Entries sit under a folder named after the zip name, and the reply gives the zip file
      // name.
      assertEquals(Json.obj("name" -> "L7000.zip"), Json.parse(reply))
      assertNotNull(new ZipFile(zip).getEntry("L7000/f.csv"))
      // an xlsm entry holds a plain workbook, so it is named xlsx
      assertNotNull(new ZipFile(zip).getEntry("L7000/g.xlsx"))
    } finally zip.delete()
    // a file that can't be written fails the zip
    assertEquals(Json.obj("error" -> 500), Json.parse(get[ExportController].exportZip(Json.obj("name" -> "L7000",
      "exportData" -> Json.arr(Json.obj("data" -> data, "exportType" -> "csv", "filename" -> "f"), Json.obj("data" -> data, "exportType" -> "pdf", "filename" -> "g"))))))
    // The zip was deleted in finally above, so this checks that the failed second call leaves no
    // zip behind.
    assertFalse(zip.exists)
  }

  @Test def getModelFilesListsPlainFilesOnly(): Unit =
    // piezometry is a station-type folder of models (the broker test asks for it), so a list of
    // plain files must not contain it.
    assertFalse(Json.parse(get[ExportController].getModelFiles(Json.obj())).as[Seq[String]].contains("piezometry"))

  @Test def exportInstallationsFullWritesHeaderAndRows(): Unit = {
    val lines = new String(content(get[ExportController].exportInstallationsFull(Json.obj("type" -> "csv")))).split(System.lineSeparator())
    assertTrue(lines.head.startsWith("Code; UG; "))
    // The row for L7001 carries the owner's name with the owner's commune name and code (Bourg L,
    // L7002), not the installation's commune L7001.
    assertTrue(lines.exists(l => l.startsWith("L7001; ") && l.contains("Forage L") && l.contains("Proprio L; Bourg L; L7002")))
  }

  @Test def startedApplicationAnswersAnRpcThroughTheBroker(): Unit = {
    // Resolving the controller starts the application, so its broker consumers listen before the
    // RPC is sent; the reply is awaited for up to 30 seconds.
    get[ExportController]
    val reply = new Producer {}.sendRPC[JsValue](ExportRouting.GET_TYPE_MODELS_IN_ENVIRONMENT, """{"stationType":"piezometry"}""")
    assertTrue(Await.result(reply, 30.seconds).as[Seq[String]].contains("station.xlsx"))
  }
}
