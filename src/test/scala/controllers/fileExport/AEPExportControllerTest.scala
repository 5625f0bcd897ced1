/*
 * Tests AEPExportController.export for quality station 7001 with the aep model. The companion
 * seeds two quality stations, each with its own network, and a production unit linked to station
 * 7001 only. The Base64 reply must decode to a workbook whose AEP sheet has codebss as the header
 * of column 9 and rows for both seeded stations. A message without stationId gives error 400.
 */
package controllers.fileExport

import java.io.ByteArrayInputStream
import java.util.Base64

import org.apache.poi.xssf.usermodel.XSSFWorkbook
import org.junit.Assert._
import org.junit.{AfterClass, BeforeClass, Test}
import play.api.libs.json.Json
import support.TestApp._

import scala.collection.JavaConverters._

object AEPExportControllerTest {
  def cleanUp(): Unit = sql("DELETE FROM qualitometres WHERE codequalitometre IN (7001, 7002)",
    "DELETE FROM lien_stations WHERE idstation = 'L7001P'", "DELETE FROM aep_unites_prod WHERE identifiant = 'L7001P'",
    "DELETE FROM reseaux WHERE codereseau IN (7001, 7002)", "DELETE FROM lien_qualito_reseaux WHERE codequalitometre IN (7001, 7002)")

  @BeforeClass def setUp(): Unit = {
    cleanUp()
    sql("INSERT INTO qualitometres (codequalitometre, codebss, nom, typestation) VALUES (7001, 'L7001', 'Source L', '6'), (7002, 'L7002', 'Puits L', '0')",
      "INSERT INTO aep_unites_prod (identifiant, nom) VALUES ('L7001P', 'Usine L')",
      "INSERT INTO lien_stations (idstation, typestation, idstationliee, typestationliee) VALUES ('L7001P', 5, 'L7001', 3)",
      "INSERT INTO reseaux (codereseau, libelle) VALUES (7001, 'Reseau A'), (7002, 'Reseau B')",
      "INSERT INTO lien_qualito_reseaux (codequalitometre, codereseau, datedebut) VALUES (7001, 7001, '2020-01-01'), (7002, 7002, '2021-01-01')")
  }

  @AfterClass def tearDown(): Unit = cleanUp()
}

class AEPExportControllerTest {
  @Test def exportWritesOneRowPerStation(): Unit = {
    val reply = get[AEPExportController].export(Json.obj("stationId" -> 7001, "stationType" -> "quality", "filenameModelExport" -> "aep"))
    val bytes = Base64.getDecoder.decode((Json.parse(reply) \ "file" \ "content").as[String])
    val sheet = new XSSFWorkbook(new ByteArrayInputStream(bytes)).getSheet("AEP")
    assertEquals("codebss", sheet.getRow(0).getCell(9).getStringCellValue)
    // Reads columns 0, 9, 10, 13 and 31 as text, and keeps only rows whose code starts with L700,
    // so other stations in the database do not matter.
    val rows = sheet.asScala.map(r => Seq(0, 9, 10, 13, 31).map(r.getCell(_).getStringCellValue)).filter(_(1).startsWith("L700")).toSeq
    // The station type is shown as a label with its code in brackets. Station 7002 has no linked
    // production unit, so its column 0 is empty.
    assertEquals(Seq(Seq("Usine L", "L7001", "Source L", "SOURCE [6]", "Reseau A"), Seq("", "L7002", "Puits L", "POINT EAU SOUTERRAINE [0]", "Reseau B")), rows)
  }

  @Test def invalidMessageGives400(): Unit =
    assertEquals(Json.obj("error" -> 400), Json.parse(get[AEPExportController].export(Json.obj("stationType" -> "quality"))))
}
