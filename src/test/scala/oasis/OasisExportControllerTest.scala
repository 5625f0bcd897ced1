/*
 * Tests the XML export of survey 3000 declarations by OasisExportController. The object seeds
 * contributors, three exploitations (3003 without a codification) with their declarations, and two
 * sampling points carrying pumps 3011 and 3012. It also adds counters 3021 and 3022, all removed
 * before and after the class. Requests name the exploitations, survey, sender, recipient and file
 * name. The reply echoes the file name and carries the XML, which the helpers parse and query by
 * element label.
 */
package oasis

import oasis.controller.OasisExportController
import org.junit.Assert._
import org.junit.{AfterClass, BeforeClass, Test}
import play.api.libs.json.{JsObject, JsValue, Json}
import support.TestApp._

import scala.xml.{Elem, XML}

object OasisExportControllerTest {
  /**
   * Every delete targets only the seeded ids or the single code 3000 of MAT.TYPE_OASIS.
   */
  private def cleanUp(): Unit = sql(
    "DELETE FROM intervenants WHERE codeintervenant BETWEEN 3001 AND 3004", "DELETE FROM agri_enquetes WHERE id = 3000",
    "DELETE FROM agri_exploitations WHERE codeexploitation BETWEEN 3001 AND 3003",
    "DELETE FROM agri_declarations WHERE id BETWEEN 3001 AND 3003", "DELETE FROM aep_installations WHERE codeinstallation IN (3001, 3002)",
    "DELETE FROM agri_exploitations_points_prelevements WHERE codeexploitation BETWEEN 3001 AND 3003",
    "DELETE FROM mat_divers_situations WHERE id BETWEEN 3011 AND 3022", "DELETE FROM mat_divers WHERE id BETWEEN 3011 AND 3022",
    "DELETE FROM mat_comptages WHERE codeinstallation = 3021", "DELETE FROM mat_chroniques WHERE idmateriel = 3021",
    "DELETE FROM codes_sandre WHERE champ = 'MAT.TYPE_OASIS' AND code = 3000")

  @BeforeClass def setUp(): Unit = {
    cleanUp()
    // Counter 3021 has type 3000, whose reference is "CV", and readings of 100 and 250. These give
    // the expected declared volume 150.0, that is 250 - 100.
    sql("INSERT INTO intervenants (codeintervenant, nom) VALUES (3001, 'OUGC G'), (3002, 'Agence G'), (3003, 'Exploitant G1'), (3004, 'Exploitant G2')",
      "INSERT INTO agri_enquetes (id, annee) VALUES (3000, 2020)",
      "INSERT INTO agri_exploitations (codeexploitation, codification, codegestionnaire) VALUES (3001, 'G1', 3003), (3002, 'G2', 3004), (3003, null, 3003)",
      """INSERT INTO agri_declarations (id, enqueteid, codeexploitation, codeintervenant) VALUES (3001, 3000, 3001, 3003),
         (3002, 3000, 3002, 3004), (3003, 3000, 3003, 3003)""",
      "INSERT INTO aep_installations (codeinstallation, identifiant, nom) VALUES (3001, 'PG1', 'Forage G1'), (3002, 'PG2', 'Forage G2')",
      "INSERT INTO agri_exploitations_points_prelevements (codeinstallation, codeexploitation) VALUES (3001, 3001), (3002, 3002)",
      // pumps 3011 and 3012 on the two points; counter 3021 shared by both pumps, counter 3022 on pump 3012 only
      """INSERT INTO mat_divers_situations (id, codesite, typesite) VALUES (3011, 3001, 7), (3012, 3002, 7),
         (3021, 3011, 8), (3021, 3012, 8), (3022, 3012, 8)""",
      "INSERT INTO mat_divers (id, code, type, noserie, partage) VALUES (3011, 'P1', null, null, null), (3012, 'P2', null, null, null), (3021, 'C1', 3000, 'SN-G1', true), (3022, 'C2', null, 'SN-G2', false)",
      "INSERT INTO mat_comptages (codeinstallation, coefflecture, marque) VALUES (3021, 1, 'Marque G')",
      "INSERT INTO mat_chroniques (idmateriel, datemesure, typemesure, mesure) VALUES (3021, '2020-03-01', 2, 100), (3021, '2020-09-01', 2, 250)",
      "INSERT INTO codes_sandre (champ, code, libelle, codereference) VALUES ('MAT.TYPE_OASIS', 3000, 'Compteur G', 'CV')")
  }

  @AfterClass def tearDown(): Unit = cleanUp()

  def input(exploitation: Long, sender: Int = 3001, recipient: Int = 3002): JsObject =
    Json.obj("exploitationId" -> exploitation, "surveyId" -> 3000, "senderCode" -> sender, "recipientCode" -> recipient, "fileName" -> "G.xml")

  /**
   * The file name is checked before parsing, and loadString throws on malformed XML.
   */
  def document(reply: String): Elem = {
    val json = Json.parse(reply)
    assertEquals("G.xml", (json \ "fileName").as[String])
    XML.loadString((json \ "content").as[String])
  }

  /**
   * The \\ search finds the label at any depth below the given nodes.
   */
  def texts(doc: scala.xml.NodeSeq, label: String): Seq[String] = (doc \\ label).map(_.text)
}

class OasisExportControllerTest {
  import OasisExportControllerTest._

  private def controller = get[OasisExportController]

  /**
   * Scenario carries the sender and recipient codes, and CdPreleveur is the codification G1. The
   * DispoCptage children come in this order: counter id, serial, type reference, brand,
   * coefficient, then point.
   */
  @Test def oneExploitationExportedAndValid(): Unit = {
    val doc = document(controller.exportOasis(input(3001)))
    assertEquals(Seq("3001", "3002"), texts(doc \ "Scenario", "CdIntervenant"))
    assertEquals(Seq("G1"), texts(doc \ "Preleveur", "CdPreleveur"))
    assertEquals(Seq("PG1"), texts(doc \ "PtPrel", "CdPtPrel"))
    assertEquals(Seq("150.0"), texts(doc \ "Declaration", "Volume"))
    assertEquals(Seq("3021", "SN-G1", "CV", "Marque G", "1", "PG1"), (doc \ "DispoCptage").head.child.filter(_.isInstanceOf[Elem]).map(_.text))
    assertEquals(Seq("100.0", "250.0"), texts(doc \ "DispoCptageDon", "IndexReleve"))
  }

  /**
   * Both exploitations name sender 3001 as CdMandataire. The shared counter 3021 appears once with
   * both points, and 3022 with PG2 only.
   */
  @Test def twoExploitationsWithCountersMerged(): Unit = {
    val doc = document(controller.exportDeclarationsOasis(input(0) - "exploitationId" + ("exploitationIds" -> Json.toJson(Seq(3001, 3002)))))
    assertEquals(Seq("G1", "G2"), texts(doc \ "Preleveur", "CdPreleveur"))
    assertEquals(Seq("3001", "3001"), texts(doc \ "Preleveur", "CdMandataire"))
    assertEquals(Seq(Seq("PG1", "PG2"), Seq("PG2")), (doc \ "DispoCptage").map(d => texts(d, "CdPtPrel")))
    assertEquals(Seq("3021", "3022"), texts(doc \ "DispoCptageDon", "CdDispoCptage").sorted)
  }

  /**
   * Exploitation 3999 has no declaration and is dropped from a list export. An empty list still
   * gives the Scenario but no Preleveur, and a single export of 3999 answers 400.
   */
  @Test def exploitationsWithoutDeclarationSkippedOrAnswered(): Unit = {
    def exports(ids: Long*) = document(controller.exportDeclarationsOasis(input(0) - "exploitationId" + ("exploitationIds" -> Json.toJson(ids))))
    assertEquals(Seq("G1"), texts(exports(3001, 3999) \ "Preleveur", "CdPreleveur"))
    val empty = exports()
    assertEquals((Seq("3001", "3002"), Seq()), (texts(empty \ "Scenario", "CdIntervenant"), texts(empty, "Preleveur")))
    assertEquals(400, (Json.parse(controller.exportOasis(input(3999))) \ "error").as[Int])
  }

  @Test def unknownSenderOrRecipientGives400(): Unit = {
    def error(in: JsObject) = (Json.parse(controller.exportDeclarationsOasis(in - "exploitationId" + ("exploitationIds" -> Json.toJson(Seq(3001))))) \ "error").as[Int]
    assertEquals(Seq(400, 400), Seq(error(input(0, sender = 3999)), error(input(0, recipient = 3999))))
  }

  /**
   * Exploitation 3003 has no codification, and the reply must be 500 with a message naming
   * CdPreleveur.
   */
  @Test def documentRejectedBySchemaGives500WithValidatorMessage(): Unit = {
    val reply: JsValue = Json.parse(controller.exportOasis(input(3003)))
    assertEquals(500, (reply \ "error").as[Int])
    assertTrue((reply \ "message").as[String].contains("CdPreleveur"))
  }
}
