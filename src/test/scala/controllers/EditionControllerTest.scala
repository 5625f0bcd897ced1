/*
 * Integration tests for EditionController run against a live database. The companion object seeds
 * a survey, a farm with its declaration, two withdrawal points, an installation and a campaign
 * visit, all keyed around 2000, before the class runs, and deletes them afterwards. Tests ask the
 * controller for empty and full declaration editions (PDF and JSON) and for installation editions.
 * They check the returned paths, the PDF written under EXPORT_DIRECTORY (default /tmp/export), and
 * values picked out of the JSON by installation id through point and summary.
 */
package controllers

import java.io.File

import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.text.PDFTextStripper
import org.junit.Assert._
import org.junit.{AfterClass, BeforeClass, Test}
import play.api.libs.json.{JsArray, JsValue, Json}
import support.TestApp._

object EditionControllerTest {
  /**
   * Deletes every seeded row by the same fixed ids. It runs before seeding, to clear leftovers of
   * an interrupted run, and again after the class, so each row added to setUp needs a matching
   * delete here.
   */
  private def cleanUp(): Unit = sql(
    "DELETE FROM agri_enquetes WHERE id = 2000", "DELETE FROM intervenants WHERE codeintervenant = 2000",
    "DELETE FROM agri_exploitations WHERE codeexploitation = 2000", "DELETE FROM agri_declarations WHERE id = 2000",
    "DELETE FROM agri_exploitations_points_prelevements WHERE codeexploitation = 2000",
    "DELETE FROM aep_installations WHERE codeinstallation BETWEEN 2000 AND 2011",
    "DELETE FROM mat_divers_situations WHERE id IN (2001, 2002)", "DELETE FROM mat_divers WHERE id IN (2001, 2002)",
    "DELETE FROM mat_comptages WHERE codeinstallation = 2002", "DELETE FROM mat_chroniques WHERE idmateriel IN (2001, 2002)",
    "DELETE FROM agri_usages WHERE idusage = 2000", "DELETE FROM agri_prel_usages_previ WHERE enqueteid = 2000",
    "DELETE FROM campagnes WHERE id = 2000", "DELETE FROM campagnes_visites WHERE idcampagne = 2000",
    "DELETE FROM aep_installations_types WHERE typeinstallation = 2000")

  /**
   * Runs once before the tests of the class. JUnit reaches it through the static forwarder Scala
   * emits for methods of a companion object.
   */
  @BeforeClass def setUp(): Unit = {
    cleanUp()
    // Point 2000 gets no equipment. Installation 2010 gets type 2000 and a visit in campaign 2000.
    // Installation 2011 gets neither an identifier nor a type. Point 2001 gets two forecast rows
    // of 1200 and 300 for usage 2000.
    sql("INSERT INTO agri_enquetes (id, annee, datelimite) VALUES (2000, 2023, '2023-12-31')",
      "INSERT INTO intervenants (codeintervenant, nom) VALUES (2000, 'F operator')",
      "INSERT INTO agri_exploitations VALUES (2000, 'F2000', 2000)",
      "INSERT INTO agri_declarations (id, enqueteid, codeexploitation, codeintervenant) VALUES (2000, 2000, 2000, 2000)",
      "INSERT INTO agri_exploitations_points_prelevements (codeinstallation, codeexploitation) VALUES (2000, 2000), (2001, 2000)",
      """INSERT INTO aep_installations (codeinstallation, identifiant, nom, typeinstallation) VALUES (2000, 'F-P1', 'F point 1', 1),
         (2001, 'F-P2', 'F point 2', 1), (2010, 'F-INST', 'F installation', 2000), (2011, NULL, 'F without code or type', NULL)""",
      "INSERT INTO aep_installations_types VALUES (2000, 'F type')",
      // point 2001: a pump 2001 with a counter 2002 read in 2023 (100 then 250) and once in 2022
      "INSERT INTO mat_divers_situations (id, codesite, typesite) VALUES (2001, 2001, 7), (2002, 2001, 8)",
      "INSERT INTO mat_divers (id, code) VALUES (2001, 'F-PUMP'), (2002, 'F-COUNTER')",
      "INSERT INTO mat_comptages (codeinstallation, coefflecture) VALUES (2002, 1)",
      """INSERT INTO mat_chroniques (idmateriel, datemesure, typemesure, mesure) VALUES (2002, '2023-03-01', 2, 100),
         (2002, '2023-09-01', 2, 250), (2002, '2022-06-01', 2, 10), (2001, '2023-05-01', 1, 80)""",
      "INSERT INTO agri_usages (idusage, description) VALUES (2000, 'F irrigation')",
      "INSERT INTO agri_prel_usages_previ (codeinstallation, enqueteid, idusage, volumedemandeannuel) VALUES (2001, 2000, 2000, 1200), (2001, 2000, 2000, 300)",
      "INSERT INTO campagnes VALUES (2000, 'F campaign', NULL)",
      "INSERT INTO campagnes_visites (idcampagne, idvisite, codeinstallation, commentaires) VALUES (2000, 2000, 2010, 'F visit')")
  }

  @AfterClass def tearDown(): Unit = cleanUp()

  /**
   * Finds, in the link_declarationInstallation array, the entry whose idInstallation equals id.
   * The .get throws when there is none, which fails the calling test. summary below does the same
   * on the array named by key.
   */
  def point(edition: JsValue, id: Int): JsValue = (edition \ "link_declarationInstallation").as[Seq[JsValue]].find(p => (p \ "idInstallation").as[Int] == id).get
  def summary(edition: JsValue, key: String, id: Int): JsValue = (edition \ key).as[Seq[JsValue]].find(s => (s \ "idInstallation").as[Int] == id).get
}

class EditionControllerTest {
  import EditionControllerTest._

  @Test def emptyDeclarationEdition(): Unit = {
    val controller = get[EditionController]
    // The returned path is relative to the export directory and built from the farm code F2000 and
    // the survey year 2023. The PDF text is then expected to contain the contributor id as
    // pretty-printed JSON.
    assertEquals("EDITION/F2000_2023.pdf", controller.createEmptyDeclaration(2000))
    val pdf = PDDocument.load(new File(sys.env.getOrElse("EXPORT_DIRECTORY", "/tmp/export"), "EDITION/F2000_2023.pdf"))
    try assertTrue(new PDFTextStripper().getText(pdf).contains("\"internalIdContributor\" : \"F2000\"")) finally pdf.close()
    val edition = Json.parse(controller.getEmptyDeclarationEditionJson(Json.obj("id" -> 2000)))
    // Point 2000 has no seeded equipment, yet link_equipments holds one empty object. Point 2001
    // lists only the pump (typesite 7) and not the counter (typesite 8).
    assertEquals(Json.arr(Json.obj()), point(edition, 2000) \ "link_equipments" get)
    assertEquals(Seq("F-PUMP"), (point(edition, 2001) \ "link_equipments").as[Seq[JsValue]].map(e => (e \ "numberEquipment").as[String]))
  }

  @Test def fullDeclarationEdition(): Unit = {
    val controller = get[EditionController]
    assertEquals("EDITION/F2000_2023_synthese.pdf", controller.createSynthese(2000))
    val edition = Json.parse(controller.getFullDeclarationEditionJson(Json.obj("id" -> 2000)))
    // 150 = 250 − 100, the two 2023 readings of counter 2002 with coefficient 1; the 2022 reading
    // of 10 is left out. 1500 = 1200 + 300, the two forecast rows of point 2001. Point 2000 has no
    // counter, so its real volume is 0.
    assertEquals(150, (summary(edition, "link_uses_real_summary", 2001) \ "realVolumeDb").as[Double], 0)
    assertEquals(1500, (summary(edition, "link_uses_requested_summary", 2001) \ "requestedVolumeDb").as[Double], 0)
    assertEquals(0, (summary(edition, "link_uses_real_summary", 2000) \ "realVolumeDb").as[Double], 0)
    val counter = (point(edition, 2001) \ "link_countingEquipments").as[Seq[JsValue]].head
    // Only the two 2023 readings of the counter are expected in link_count_index, not the one from
    // 2022.
    assertEquals(2, (counter \ "link_count_index").as[JsArray].value.size)
    // Both forecast rows point to usage 2000, so its name appears once per row rather than merged.
    assertEquals(Seq("F irrigation", "F irrigation"), ((point(edition, 2001) \ "link_uses")(0) \ "link_variousUses").as[Seq[JsValue]]
      .map(u => (u \ "usageName").as[String]))
  }

  @Test def installationEdition(): Unit = {
    val controller = get[EditionController]
    // Arguments are campaign, installation and user. Installation 2010 has identifiant F-INST,
    // which names the PDF. The visit code and comment come from campagnes_visites, and the type
    // name from aep_installations_types.
    val (visited, visitedPath) = controller.createInstallationEdition(2000, 2010, "user")
    assertEquals(("EDITION/F-INST.pdf", Some(2000L), Some("F visit"), Some("F type")),
      (visitedPath, visited.visitCode, visited.visitComment, visited.installationTypeName))
    // Installation 2011 has no identifier, so the file is named from its id in brackets. With no
    // visit, the comment is an empty string and the type name is absent. Id 2999 does not exist,
    // yet a bracketed path is still returned.
    val (notVisited, notVisitedPath) = controller.createInstallationEdition(2000, 2011, "user")
    assertEquals(("EDITION/[2011].pdf", None, None, Some(""), None),
      (notVisitedPath, notVisited.visitCode, notVisited.property, notVisited.visitComment, notVisited.installationTypeName))
    assertTrue(new File(sys.env.getOrElse("EXPORT_DIRECTORY", "/tmp/export"), "EDITION/[2011].pdf").isFile)
    assertEquals("EDITION/[2999].pdf", controller.createInstallationEdition(2000, 2999, "user")._2)
  }

  @Test def unknownOrMissingId(): Unit = {
    val controller = get[EditionController]
    // Reads the integer error field of a reply. An unknown declaration 2999 gives 404, and a
    // message without id gives 400.
    def error(reply: String) = (Json.parse(reply) \ "error").as[Int]
    assertEquals(404, error(controller.getEmptyDeclarationEditionJson(Json.obj("id" -> 2999))))
    assertEquals(404, error(controller.getFullDeclarationEditionJson(Json.obj("id" -> 2999))))
    assertEquals(400, error(controller.getFullDeclarationEditionJson(Json.obj())))
  }
}
