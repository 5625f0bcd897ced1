/*
 * Exercises the controller's model-based exports (Word documents, Excel sheets and the research
 * workbook) against rows seeded into the program's database. The companion object inserts one
 * piezometer, one qualitometer and two hydrometers with codes between 1000 and 1999 before the
 * class runs, and deletes them afterwards. Its helpers send a JSON request to export and
 * base64-decode the reply's "file.content". They then read that content back as Word bookmarks or
 * sheet rows, so each test compares those values, or the reply's "error" code, with what the
 * seeded rows imply.
 */
package controllers.fileExport

import java.io.{ByteArrayInputStream, File}
import java.nio.file.Files
import java.util.Base64

import org.apache.poi.ss.usermodel.WorkbookFactory
import org.apache.poi.xwpf.usermodel.XWPFDocument
import org.joda.time.DateTime
import org.junit.Assert._
import org.junit.{AfterClass, BeforeClass, Test}
import play.api.libs.json.Json
import support.TestApp._

import scala.collection.JavaConverters._

object ModelFileExportControllerTest {
  /**
   * Numeric-keyed tables are cleared for keys 1000 to 1999, string-keyed rows by their codes, and
   * the analyses table is dropped. Running this at the start of setUp as well lets the inserts
   * succeed after a run that stopped before tearDown.
   */
  private def cleanUp(): Unit = sql(Seq("piezometres" -> "codepiezometre", "qualitometres" -> "codequalitometre",
    "qualitometres_points" -> "codequalitometre", "qualitometres_points_operations" -> "codequalitometre",
    "prelevements" -> "codequalitometre", "bassins_versants" -> "codebv", "hydrometres" -> "codehydrometre",
    "hydrometres_mesures" -> "codehydrometre").map { case (t, c) => s"delete from $t where $c between 1000 and 1999" } ++ Seq(
    "delete from communes where codecommune = 'E1000'", "delete from aep_udi where identifiant like 'UDI_E%'",
    "delete from lien_stations where idstationliee in ('BSS_E1000', 'QUAL_E1001')", "drop table if exists analyses_qual_e1001"): _*)

  @BeforeClass def setUp(): Unit = {
    cleanUp()
    // Both units UDI_E1 and UDI_E2 are linked to the piezometer and the qualitometer. The
    // qualitometer gets two operations and one sample on operation 1000, and its analyses go into
    // analyses_qual_e1001, built with the columns of analyses_bss001. Hydrometer 1002 gets two
    // measures, and 1003 gets none.
    sql("insert into piezometres (codepiezometre, codebss, nom, x, typeprojection, codecommune) values (1000, 'BSS_E1000', 'Piezo E', 350.5, 26, 'E1000')",
      "insert into communes (codecommune, nom) values ('E1000', 'Ville E')",
      "insert into aep_udi values ('UDI_E1', 'Udi 1'), ('UDI_E2', 'Udi 2')",
      "insert into lien_stations values ('UDI_E1', 6, 'BSS_E1000', 1), ('UDI_E2', 6, 'BSS_E1000', 1), ('UDI_E1', 6, 'QUAL_E1001', 3), ('UDI_E2', 6, 'QUAL_E1001', 3)",
      """insert into qualitometres (codequalitometre, codebss, nom, x, typeprojection, bassinversant2, codecommune)
         values (1001, 'QUAL_E1001', 'Qualito E', 410.5, 26, 1000, 'E1000')""",
      "insert into bassins_versants values (1000, 'BV E2')",
      "insert into qualitometres_points (codequalitometre, codepoint, identifiant, longeurtotale, largeurdebit) values (1001, 1000, '031', 10, 2)",
      """insert into qualitometres_points_operations (codequalitometre, codeoperation, datedebut, qualification, statut)
         values (1001, 1000, '2020-01-01', 1, 2), (1001, 1001, '2021-06-01', 1, 3)""",
      "insert into prelevements (codequalitometre, numprelevement, codeoperation) values (1001, 1000, 1000)",
      "create table analyses_qual_e1001 (like analyses_bss001)",
      """insert into analyses_qual_e1001 (codequalitometre, numprelevement, numanalyse, dateanalyse, resultat, codeparametre)
         values (1001, 1000, 1000, '2020-01-01', 7.5, '1340')""",
      "insert into hydrometres (codehydrometre, code, nom, codecommune) values (1002, 'HYD_E1002', 'Hydro E', 'E1000'), (1003, 'HYD_E1003', 'Hydro F', 'E1000')",
      "insert into hydrometres_mesures values (1002, '2020-01-01', '1899-12-30 08:00', 1, 1.2, 3.4), (1002, '2020-01-02', '1899-12-30 09:00', 1, 1.3, 3.5)")
  }

  @AfterClass def tearDown(): Unit = cleanUp()

  def controller: ModelFileExportController = get[ModelFileExportController]
  def export(id: Int, stationType: String, model: String): String =
    controller.export(Json.obj("stationId" -> id, "stationType" -> stationType, "filenameModelExport" -> model))
  def content(reply: String) = new ByteArrayInputStream(Base64.getDecoder.decode((Json.parse(reply) \ "file" \ "content").as[String]))
  def error(reply: String): Int = (Json.parse(reply) \ "error").as[Int]
  /** The shipped Word models hold one "NAME : " paragraph per bookmark: NAME -> the text filled in. */
  def word(reply: String): Map[String, String] = new XWPFDocument(content(reply)).getParagraphs.asScala
    .map(_.getText.split(" : ", 2)).map(a => a(0) -> a(1).replace('\r', '\n')).toMap
  /**
   * Cells become their toString, so a numeric cell reads "1.2" and a date cell "01-Jan-2020". The
   * iterators yield only the rows and cells stored in the file.
   */
  def sheet(reply: String, name: String): Seq[Seq[String]] =
    WorkbookFactory.create(content(reply)).getSheet(name).asScala.map(_.asScala.map(_.toString).toSeq).toSeq
  def today: String = new DateTime().toString("dd/MM/yyyy")
}

class ModelFileExportControllerTest {
  import ModelFileExportControllerTest._

  /**
   * The X coordinate comes from the projection 26 value, and both linked units are joined by a
   * line break. TITRE_BULLETIN is expected empty when no article is inserted.
   */
  @Test def piezometerWord(): Unit = assertEquals(Map("DATE_EDITION" -> today, "CODE_BSS" -> "BSS_E1000", "NOM_PIEZO" -> "Piezo E",
    "COMMUNE" -> "Ville E", "COORDONNEE_X__26" -> "350.5", "UNITE_DISTRIB" -> "UDI_E1\nUDI_E2", "TITRE_BULLETIN" -> ""), word(export(1000, "piezometry", "station.docx")))

  /**
   * Adds a network link to 1999, a link with no network, and three articles whose datemaj is 2021,
   * 2020 and null. Both stations must still export, and the bulletin title must be "New E", the
   * article with the latest datemaj. The finally block removes these rows for the other tests.
   */
  @Test def wordWithUnstoredNetworksAndArticles(): Unit = try {
    sql("insert into lien_piezo_reseaux values (1000, 1999, null)", "insert into lien_qualito_reseaux values (1001, null, null)",
      "insert into cms_articles (titre, datedebut, datemaj) values ('New E', now(), '2021-01-01'), ('Old E', now(), '2020-01-01'), ('Undated E', now(), null)")
    assertEquals("New E", word(export(1000, "piezometry", "station.docx"))("TITRE_BULLETIN"))
    assertEquals("QUAL_E1001", word(export(1001, "quality", "station.docx"))("CODE_BSS"))
  } finally sql("delete from lien_piezo_reseaux where codepiezometre = 1000", "delete from lien_qualito_reseaux where codequalitometre = 1001",
    "delete from cms_articles where titre like '% E'")

  /**
   * Calls WordBuilder directly rather than the controller, passing a 4 by 3 pixel PNG by path as
   * PHOTO_CARTE. The first picture of the built document must have the PNG picture type.
   */
  @Test def wordPicture(): Unit = {
    val png = java.io.File.createTempFile("map", ".png")
    javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(4, 3, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", png)
    val m = new model.bookmark.MapOfBookmarks()
    m.init()
    m.addValue("PHOTO_CARTE", png.getPath)
    val docx = new model.bookmark.WordBuilder().buildDocument(m, "station.docx", "picture", "quality")(get[play.api.Environment])
    assertEquals(org.apache.poi.xwpf.usermodel.Document.PICTURE_TYPE_PNG, new XWPFDocument(new ByteArrayInputStream(docx)).getAllPictures.get(0).getPictureType)
  }

  /**
   * Files.copy without a replace option throws if station.dotx already exists, so a copy left by
   * an aborted run fails this test until it is deleted.
   */
  @Test def wordTemplateModel(): Unit = {
    val template = new File(sys.env("MODELS_DIRECTORY"), "piezometry/station.dotx")
    Files.copy(new File(sys.env("MODELS_DIRECTORY"), "piezometry/station.docx").toPath, template.toPath)
    try assertEquals(word(export(1000, "piezometry", "station.docx")), word(export(1000, "piezometry", "station.dotx")))
    finally template.delete()
  }

  /**
   * The Chronique rows drop the header with tail. Station 1003, which has no measures, yields a
   * single row with one empty cell.
   */
  @Test def hydrometricStationExcel(): Unit = {
    val reply = export(1002, "hydrometry", "station.xlsx")
    assertEquals(Seq(Seq("Edition", today), Seq("Code", "HYD_E1002"), Seq("Nom", "Hydro E")), sheet(reply, "Station"))
    assertEquals(Seq(Seq("01-Jan-2020", "1.2", "3.4"), Seq("02-Jan-2020", "1.3", "3.5")), sheet(reply, "Chronique").tail)
    assertEquals(Seq(Seq("")), sheet(export(1003, "hydrometry", "station.xlsx"), "Chronique").tail)
  }

  /**
   * Width 2 and length 10 read back as "2.0" and "10.0", and OP_MIN/OP_MAX are the earliest and
   * latest operation dates. The Analyses row carries 7.5 with codes 1 and 2, the qualification and
   * status of operation 1000 that sample 1000 references, not the status 3 of operation 1001.
   */
  @Test def qualitometerWordAndAnalyses(): Unit = {
    val bookmarks = word(export(1001, "quality", "station.docx"))
    assertEquals(Seq("410.5", "BV E2", "2.0", "10.0"), Seq("COORDONNEE_X__26", "L_BASSIN_VERSANT2", "LARGEUR_EAU", "LONGUEUR_EAU").map(bookmarks))
    assertEquals(Seq("01/01/2020", "01/06/2021"), Seq("OP_MIN", "OP_MAX").map(bookmarks))
    // result, qualification code, status code
    assertEquals(Seq("7.5", "1", "2"), Seq(3, 5, 6).map(sheet(export(1001, "quality", "station.xlsx"), "Analyses").head))
  }

  /**
   * The count of streaming-workbook temp files must be the same after the research export as
   * before it. The #RESULTATS check reads the row after the header.
   */
  @Test def researchWorkbook(): Unit = {
    val tempFiles = sheetTempFiles
    val reply = controller.exportResearch(Json.obj("researchCriterias" -> Json.obj("stations" -> Seq(1001), "selectionResults" -> Seq("1340")),
      "filenameModelExport" -> "research.xlsx"))
    assertEquals(tempFiles, sheetTempFiles)
    assertEquals(Seq("QUAL_E1001", "Qualito E", "01-Jan-2020", "1340", "7.5"), Seq(0, 1, 2, 3, 5).map(sheet(reply, "#RESULTATS")(1)))
    assertEquals(Seq("QUAL_E1001", "Qualito E", "E1000", "Ville E"), sheet(reply, "#STATIONS")(1).take(4))
    assertEquals(Seq(Seq("Code paramètre", "Libelle"), Seq("1340", "")), sheet(reply, "#SELECTION"))
  }

  /**
   * 404 comes for station 1999, which no row holds, and for the model station.pdf. 400 comes when
   * stationType and filenameModelExport are missing, and 500 for a research on station 1999
   * without selectionResults.
   */
  @Test def errors(): Unit = {
    assertEquals(404, error(export(1999, "piezometry", "station.docx")))
    assertEquals(404, error(export(1000, "piezometry", "station.pdf")))
    assertEquals(400, error(controller.export(Json.obj("stationId" -> 1000))))
    assertEquals(500, error(controller.exportResearch(Json.obj("researchCriterias" -> Json.obj("stations" -> Seq(1999)),
      "filenameModelExport" -> "research.xlsx"))))
  }
}
