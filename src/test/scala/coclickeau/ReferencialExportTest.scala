/*
 * Integration test of the coclickeau Excel exports. It seeds cultures, zones, an indicator, two
 * scenarios and their results under ids 9101 and 9102, then calls the controllers. Each reply's
 * base64 xlsx is decoded into rows of text for comparison. Setup and teardown both delete the
 * seeded ids first, so leftovers from an aborted run do not break the inserts.
 */
package coclickeau

import java.io.ByteArrayInputStream
import java.util.Base64

import anorm._
import coclickeau.controller.{ReferencialController, TerritoryController}
import org.apache.poi.xssf.usermodel.XSSFWorkbook
import org.junit.Assert._
import org.junit.{AfterClass, BeforeClass, Test}
import play.api.db.Database
import play.api.libs.json.{JsValue, Json}
import support.TestApp._

import scala.collection.JavaConverters._

object ReferencialExportTest {
  def db: Database = get[Database]

  /**
   * Results are deleted before the scenarios, zones and indicators whose ids they hold.
   */
  private def cleanUp(): Unit = db.withConnection { implicit c =>
    SQL"DELETE FROM coclickeau_scenarios_resultats WHERE id_scenario IN (9101, 9102)".executeUpdate()
    SQL"DELETE FROM coclickeau_scenarios WHERE id IN (9101, 9102)".executeUpdate()
    SQL"DELETE FROM coclickeau_zones WHERE id IN (9101, 9102)".executeUpdate()
    SQL"DELETE FROM coclickeau_indicateurs WHERE id = 9101".executeUpdate()
    SQL"DELETE FROM coclickeau_cultures WHERE id IN (9101, 9102)".executeUpdate()
  }

  @BeforeClass def setUp(): Unit = {
    cleanUp()
    db.withConnection { implicit c =>
      SQL"INSERT INTO coclickeau_cultures (id, nom) VALUES (9101, 'Blé test'), (9102, 'Maïs test')".executeUpdate()
      SQL"INSERT INTO coclickeau_zones (id, nom) VALUES (9101, 'Zone A'), (9102, 'Zone B')".executeUpdate()
      SQL"INSERT INTO coclickeau_indicateurs (id, nom, unite) VALUES (9101, 'Volume', 'm3')".executeUpdate()
      SQL"INSERT INTO coclickeau_scenarios (id, nom) VALUES (9101, 'Sec'), (9102, 'Humide')".executeUpdate()
      SQL"""INSERT INTO coclickeau_scenarios_resultats (id_scenario, id_zone, id_indicateur, valeur)
            VALUES (9101, 9101, 9101, 12.5), (9101, 9102, 9101, 7), (9102, 9101, 9101, 99)""".executeUpdate()
    }
  }

  @AfterClass def tearDown(): Unit = cleanUp()

  /** Decodes the "file" reply and returns the sheet's rows as text cells. */
  def sheet(reply: String): Seq[Seq[String]] = {
    val file = Json.parse(reply) \ "file"
    assertEquals("xlsx", (file \ "extension").as[String])
    val bytes = Base64.getDecoder.decode((file \ "content").as[String])
    val workbook = new XSSFWorkbook(new ByteArrayInputStream(bytes))
    // Every cell is read with getStringCellValue, so the exports must write cells as text. The
    // workbook is closed even when reading fails.
    try workbook.getSheetAt(0).asScala.map(_.asScala.map(_.getStringCellValue).toSeq).toSeq finally workbook.close()
  }
}

class ReferencialExportTest {
  import ReferencialExportTest._

  @Test def culturesExport(): Unit = {
    val rows = sheet(get[ReferencialController].exportCulturesExcel(Json.obj()))
    assertEquals(Seq("Code", "Nom"), rows.head)
    // Other cultures may already be in the database, so only rows whose code starts with 910 are
    // compared.
    assertEquals(Seq(Seq("9101", "Blé test"), Seq("9102", "Maïs test")), rows.tail.filter(r => r.head.startsWith("910")))
  }

  @Test def scenarioResultExport(): Unit = {
    val territory = get[TerritoryController]
    val rows = sheet(territory.exportScenarioResultExcel(Json.obj("id" -> 9101)))
    // Only the two results of scenario 9101 appear, not the 99 of scenario 9102. The stored 7
    // comes back as 7.0.
    assertEquals(Seq(Seq("Zone", "Indicateur", "Unité", "Valeur"), Seq("Zone A", "Volume", "m3", "12.5"), Seq("Zone B", "Volume", "m3", "7.0")), rows)
    def error(message: JsValue) = (Json.parse(territory.exportScenarioResultExcel(message)) \ "error").as[Int]
    // An unknown scenario id answers error 404, while a message without an id answers 400.
    assertEquals(404, error(Json.obj("id" -> 9199)))
    assertEquals(400, error(Json.obj()))
  }
}
