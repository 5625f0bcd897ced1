/*
 * Tests the planning and RAI exports of ExportEDILABOController on qualitometer 6000. The object
 * seeds a lab, a producer, and three samples dated 10 March, 20 March and 1 May 2020. It also adds
 * one point link, analyses in analyses_bss001, and group J6000 holding parameter 1340 only, all
 * removed before and after the class. Both exports take the JSON period below and answer a JSON
 * array of samples.
 */
package edilabo

import edilabo.controller.ExportEDILABOController
import org.joda.time.DateTime
import org.junit.Assert._
import org.junit.{AfterClass, BeforeClass, Test}
import play.api.libs.json.{JsValue, Json}
import support.TestApp._

object ExportEDILABOTest {
  /**
   * Rows are removed by their codes, and analyses by sample numbers 6000 to 6999, so other rows of
   * the shared analyses_bss001 table stay.
   */
  private def cleanUp(): Unit = sql(
    "DELETE FROM prelevements WHERE codequalitometre = 6000",
    "DELETE FROM intervenants WHERE codeintervenant IN (6001, 6002)",
    "DELETE FROM qualitometres_points_operations WHERE codequalitometre = 6000",
    "DELETE FROM qualitometres_points WHERE codequalitometre = 6000",
    "DELETE FROM analyses_bss001 WHERE numprelevement BETWEEN 6000 AND 6999",
    "DELETE FROM analyses_parametres_groupes WHERE codeclassegroupe = 'J6000'")

  @BeforeClass def setUp(): Unit = {
    cleanUp()
    // Sample 6002 has no producer and no point link, and sample 6003 lies after the period.
    sql("INSERT INTO intervenants (codeintervenant, nom, siret) VALUES (6001, 'Labo J', '111'), (6002, 'Producteur J', '222')",
      """INSERT INTO prelevements (codequalitometre, numprelevement, codeoperation, datedebut, heuredebut, codelaboprincipal, codeproducteurprincipal)
         VALUES (6000, 6001, 6001, '2020-03-10', '2020-03-10 10:00', 6001, 6002), (6000, 6002, 6002, '2020-03-20', '2020-03-20 11:00', 6001, null),
                (6000, 6003, 6003, '2020-05-01', '2020-05-01 09:00', 6001, 6002)""",
      "INSERT INTO qualitometres_points_operations (codequalitometre, codeoperation, codepoint) VALUES (6000, 6001, 1)",
      "INSERT INTO qualitometres_points (codequalitometre, codepoint, identifiant, nom) VALUES (6000, 1, 'J1', 'Point J'), (6000, 2, 'J2', 'Autre')",
      """INSERT INTO analyses_bss001 (codequalitometre, numprelevement, numanalyse, codeparametre, resultat, codesupport)
         VALUES (6000, 6001, 6001, '1340', 12.5, '3'), (6000, 6001, 6002, '1301', 7, '3'), (6000, 6002, 6003, '1340', null, '3')""",
      "INSERT INTO analyses_parametres_groupes (codeclassegroupe, codeparametre) VALUES ('J6000', '1340')")
  }

  @AfterClass def tearDown(): Unit = cleanUp()

  /**
   * The dates are sent as epoch milliseconds, covering 1 to 31 March 2020.
   */
  val period = Json.obj("id" -> 6000, "codeBss" -> "BSS001",
    "startDate" -> new DateTime(2020, 3, 1, 0, 0).getMillis, "endDate" -> new DateTime(2020, 3, 31, 0, 0).getMillis)
}

class ExportEDILABOTest {
  import ExportEDILABOTest._

  private def controller = get[ExportEDILABOController]

  /**
   * Only the two March samples are expected, in id order. Each lists only 1340 from group J6000,
   * although sample 6001 also has a 1301 analysis. The point name reaches sample 6001 through
   * operation 6001 and point 1.
   */
  @Test def planningOfStationOverPeriod(): Unit = {
    val samples = Json.parse(controller.exportPlanning(period + ("groupParam" -> Json.toJson("J6000")))).as[Seq[JsValue]]
    assertEquals(Seq(6001.0, 6002.0), samples.map(s => (s \ "id").as[Double]))
    val first = samples.head
    assertEquals("Labo J", (first \ "LaboPrincipal" \ "name").as[String])
    assertEquals("Producteur J", (first \ "ProducteurPrincipal" \ "name").as[String])
    assertEquals("Point J", (first \ "point" \ "name").as[String])
    assertTrue((first \ "startHour").as[String].startsWith("1899-12-30T09:09:21"))
    assertEquals(Seq(Seq("1340"), Seq("1340")), samples.map(s => (s \ "parameters").as[Seq[JsValue]].map(p => (p \ "parameter").as[String])))
  }

  /**
   * Sample 6001's analyses keep their order, and the integer result 7 reads back as 7.0.
   */
  @Test def raiWithAnalysisResults(): Unit = {
    val samples = Json.parse(controller.exportRAI(period)).as[Seq[JsValue]]
    val analyses = (samples.head \ "analyses").as[Seq[JsValue]]
    assertEquals(Seq(("1340", Some(12.5)), ("1301", Some(7.0))),
      analyses.map(a => ((a \ "analysis" \ "parameter").as[String], (a \ "analysis" \ "measure").asOpt[Double])))
    assertEquals(Some("3"), (analyses.head \ "support").asOpt[String])
  }

  /**
   * A message whose id is a string and which lacks the other fields gives 400 from both exports.
   */
  @Test def invalidMessage(): Unit = {
    val invalid = Json.obj("id" -> "x")
    assertEquals(400, (Json.parse(controller.exportPlanning(invalid)) \ "error").as[Int])
    assertEquals(400, (Json.parse(controller.exportRAI(invalid)) \ "error").as[Int])
  }
}
