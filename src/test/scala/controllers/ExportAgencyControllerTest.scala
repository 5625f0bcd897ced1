/*
 * Integration test of ExportAgencyController.getExportAgencySurvey. The companion seeds survey
 * 7001 covering 2020 to 2021, one declared withdrawal point with its farm and operator, and
 * counter 7003 read in 2019, 2020 and 2021. It expects exactly one row back carrying the operator
 * name, counter code and serial, installation date and indexes. A message without id must give
 * error 400.
 */
package controllers

import org.junit.Assert._
import org.junit.{AfterClass, BeforeClass, Test}
import play.api.libs.json.{JsValue, Json}
import support.TestApp._

object ExportAgencyControllerTest {
  /**
   * Deletes by the seeded ids and is shared by setUp and tearDown, so leftovers of an aborted run
   * do not break the inserts.
   */
  def cleanUp(): Unit = sql("DELETE FROM agri_enquetes WHERE id = 7001", "DELETE FROM agri_declarations_pt_prel WHERE enqueteid = 7001",
    "DELETE FROM agri_exploitations WHERE codeexploitation = 7001", "DELETE FROM intervenants WHERE codeintervenant = 7001",
    "DELETE FROM mat_divers_situations WHERE id IN (7002, 7003)", "DELETE FROM mat_divers WHERE id = 7003",
    "DELETE FROM mat_comptages WHERE codeinstallation = 7003", "DELETE FROM mat_chroniques WHERE idmateriel = 7003")

  @BeforeClass def setUp(): Unit = {
    cleanUp()
    sql("INSERT INTO agri_enquetes (id, datedebut, datefin) VALUES (7001, 2020, 2021)",
      "INSERT INTO agri_declarations_pt_prel (enqueteid, codeexploitation, codeinstallation) VALUES (7001, 7001, 7001)",
      "INSERT INTO agri_exploitations (codeexploitation, codegestionnaire) VALUES (7001, 7001)",
      "INSERT INTO intervenants (codeintervenant, nom, siret) VALUES (7001, 'Ferme L', '123')",
      "INSERT INTO mat_divers_situations (id, codesite, typesite, libellesite) VALUES (7002, 7001, 7, 'Pompe L'), (7003, 7002, 8, null)",
      "INSERT INTO mat_divers (id, code, noserie) VALUES (7003, 'CPT-L', 'SN-L')",
      "INSERT INTO mat_comptages (codeinstallation, coefflecture, anneepose) VALUES (7003, 1, 2010)",
      "INSERT INTO mat_chroniques (idmateriel, datemesure, typemesure, mesure) VALUES (7003, '2019-06-01', 2, 120.2), (7003, '2020-06-01', 2, 250.6), (7003, '2021-03-01', 2, 400)")
  }

  @AfterClass def tearDown(): Unit = cleanUp()
}

class ExportAgencyControllerTest {
  @Test def answersTheSurveyRows(): Unit = {
    val rows = Json.parse(get[ExportAgencyController].getExportAgencySurvey(Json.obj("id" -> 7001))).as[Seq[JsValue]]
    assertEquals(1, rows.size)
    val row = rows.head
    assertEquals(Seq("03883", "Ferme L", "CPT-L", "SN-L", "01/01/2010", "Eau superficielle continentale"),
      Seq("recipientInstitution", "socialReason", "code", "noserie", "dateInstallationReview", "natureResource").map(k => (row \ k).as[String]))
    // The indexes match the 2019 reading 120.2 and the 2020 reading 250.6, each rounded to a whole
    // number (120 and 251). The 2021 reading of 400 is not used. The date 01/01/2010 above comes
    // from anneepose 2010.
    assertEquals((7003, 120.0, 251.0), ((row \ "id").as[Int], (row \ "startIndex").as[Double], (row \ "endIndex").as[Double]))
  }

  @Test def invalidMessageGives400(): Unit =
    assertEquals(Json.obj("error" -> 400), Json.parse(get[ExportAgencyController].getExportAgencySurvey(Json.obj())))
}
