/*
 * Integration tests of the queued export job. Rows inserted into export_tmp (ids 4000 to 4999,
 * status 1) describe pending exports, and a message on EXPORT_TMP_JOB makes ExportTmpController
 * process them. For each row it records a status, the progress, the job id and the name of a zip
 * in the tmp export directory; the assertions expect 3 for done and 4 for failed. Each test seeds
 * data, queues rows, waits in runJob until the rows are finished, then reads the zip entries.
 */
package controllers.exportTmp

import java.io.{ByteArrayInputStream, File}
import java.util.zip.ZipFile

import anorm._
import anorm.SqlParser.{flatten, int, str, get => col}
import fr.aquasys.rabbitmq.api.RoutingStore
import fr.aquasys.rabbitmq.api.constant.ExportRouting
import org.apache.poi.xssf.usermodel.XSSFWorkbook
import org.junit.Assert._
import org.junit.{AfterClass, BeforeClass, Test}
import play.api.db.Database
import support.TestApp._

import scala.collection.JavaConverters._
import scala.io.{Codec, Source}

object ExportTmpControllerTest {
  /**
   * Zips are read from here and the chemin column is resolved against it.
   */
  val tmpDir: String = sys.env.getOrElse("EXPORT_DIRECTORY", "/tmp/export") + "/tmp"

  def cleanUp(): Unit = {
    // Files are removed before the rows, because their names are read from those rows.
    get[Database].withConnection { implicit c => SQL"select chemin from export_tmp where id between 4000 and 4999 and chemin is not null".as(str(1).*) }
      .foreach(new File(tmpDir, _).delete())
    sql("DELETE FROM export_tmp WHERE id BETWEEN 4000 AND 4999",
      "DELETE FROM piezometres_mesures WHERE codepiezometre = 4001", "DELETE FROM pluviometres_mesures WHERE codepluviometre = 4002",
      "DELETE FROM hydrometres WHERE codehydrometre = 4003",
      "DELETE FROM aep_installations WHERE codeinstallation IN (4100, 4101)", "DELETE FROM communes WHERE codecommune = 'H4101'",
      "DELETE FROM inst_sites_indus WHERE codeinstallation = 4101", "DELETE FROM inst_activites WHERE codeactivite = 'H01'",
      "DELETE FROM inst_step_bassins WHERE idbassin = 4100", "DELETE FROM inst_step_bassins_etablissements WHERE codestep = 4100",
      "DELETE FROM inst_activites_emissions WHERE codeactivite = 'H01'", "DELETE FROM analyses_parametres WHERE code = '4001'",
      "DELETE FROM analyses_parametres_selections WHERE code = 'H4000'", "DELETE FROM inst_analyses WHERE codeinstallation = 4101",
      "DELETE FROM inst_activites_declarations WHERE codeinstallation = 4101")
  }

  /**
   * Creating the controller makes its job consumer listen before any test sends a message.
   */
  @BeforeClass def setUp(): Unit = { cleanUp(); get[ExportTmpController] }
  @AfterClass def tearDown(): Unit = cleanUp()

  def insert(id: Int, exportType: String, params: String): Unit =
    // params is pasted inside single quotes, so it must not contain a single quote itself.
    sql(s"INSERT INTO export_tmp (id, typeexport, statut, parametres) VALUES ($id, '$exportType', 1, '$params')")

  /** Sends the job message as a user does, then waits (at most a minute) until done holds. */
  def runJob(done: => Boolean): Unit = {
    val channel = RoutingStore.connection.createChannel()
    // The job id 4000 is what the tests later expect in jobexecutionid.
    channel.basicPublish(RoutingStore.JOB_EXCHANGE, ExportRouting.EXPORT_TMP_JOB, null, """{"jobExecutionId": 4000}""".getBytes)
    channel.close()
    val end = System.currentTimeMillis + 60000
    // Polls every 200 ms and gives up after 60 seconds without failing; the assertions that follow
    // report a timeout.
    while (!done && System.currentTimeMillis < end) Thread.sleep(200)
  }

  /** status, progress, file and job of an export, if it is still there. */
  def row(id: Int): Option[(Int, Option[Double], Option[String], Option[Long])] = get[Database].withConnection { implicit c =>
    // Progress, file and job id may be null, hence the Options. singleOpt gives None once a row
    // has been purged.
    SQL"select statut, progression, chemin, jobexecutionid from export_tmp where id = $id"
      .as((int(1) ~ col[Option[Double]](2) ~ col[Option[String]](3) ~ col[Option[Long]](4)).map(flatten).singleOpt)
  }

  /**
   * True only when every row exists with a status above 2, so a deleted row never counts as
   * finished.
   */
  def finished(ids: Int*): Boolean = ids.forall(id => row(id).exists(_._1 > 2))

  /** The files of a zip of the tmp export directory, by name, with their text. */
  def zipFiles(name: String): Map[String, String] = {
    val zip = new ZipFile(new File(tmpDir, name))
    // Entries are keyed by the last path segment and read as ISO-8859-1, which maps each byte to
    // one char. That lets stationsModels rebuild the xlsx bytes with getBytes.
    try zip.entries.asScala.filterNot(_.isDirectory)
      .map(e => e.getName.split('/').last -> Source.fromInputStream(zip.getInputStream(e))(Codec.ISO8859).mkString).toMap finally zip.close()
  }
}

class ExportTmpControllerTest {
  import ExportTmpControllerTest._

  @Test def stationsMeasures(): Unit = {
    sql("INSERT INTO piezometres_mesures VALUES (4001, '2010-06-01', 1, 1.0, null), (4001, '2020-06-01', 1, 12.5, null)",
      "INSERT INTO pluviometres_mesures VALUES (4002, '2020-06-01', 1, 3.0)")
    def station(id: Int, stationType: String, exportType: String) =
      s"""{"station": {"id": $id, "code": "H$id", "name": "Station $id", "stationType": "$stationType"}, "exportType": "$exportType", "filename": "h$id"}"""
    // The startDate of 2015 leaves out the 2010 piezometer measure, so the csv holds only the 2020
    // row of 12.5.
    insert(4001, "stationsMeasures", s"""{"exportData": [${station(4001, "piezometry", "csv")}, ${station(4002, "pluviometry", "xlsx")}],
      "startDate": "2015-01-01", "dataTypes": [{"id": 1, "name": "Brute"}]}""")
    // The same station with a pdf file type is expected to end with status 4.
    insert(4002, "stationsMeasures", s"""{"exportData": [${station(4001, "piezometry", "pdf")}], "dataTypes": [{"id": 1, "name": "Brute"}]}""")
    runJob(finished(4001, 4002))
    val (status, progress, file, job) = row(4001).get
    assertEquals((3, Some(100.0), Some(4000L)), (status, progress, job))
    assertEquals(4, row(4002).get._1) // an unknown file type fails the export
    val files = zipFiles(file.get)
    assertEquals(Set("h4001.csv", "h4002.xlsx"), files.keySet)
    assertEquals(Seq("Code; Name; Date; Valeur; Type", "H4001; Station 4001; 01/06/2020 00:00:00; 12.5; Brute"), files("h4001.csv").linesIterator.toSeq)
  }

  @Test def stationsModels(): Unit = {
    sql("INSERT INTO hydrometres (codehydrometre, code, nom) VALUES (4003, 'H4003', 'Hydro H')")
    // The model station.xlsx is filled per station. Its Station sheet is expected to carry the
    // name in cell B3 (row 2, column 1).
    insert(4010, "stationsModels", """{"exportData": [{"station": {"id": 4003, "code": "H4003", "name": "Hydro H",
      "stationType": "hydrometry"}, "exportType": "xlsx", "filename": "h4003"}], "model": "station.xlsx"}""")
    insert(4011, "stationsModels", """{"exportData": [{"station": {"id": 4003, "code": "H4003", "name": "Hydro H",
      "stationType": "hydrometry"}, "exportType": "pdf", "filename": "h4003"}], "model": "station.xlsx"}""")
    runJob(finished(4010, 4011))
    assertEquals(4, row(4011).get._1) // an unknown file type fails the export
    val (status, progress, file, _) = row(4010).get
    assertEquals((3, Some(100.0)), (status, progress))
    val files = zipFiles(file.get)
    assertEquals(Set("h4003.xlsx"), files.keySet)
    val sheet = new XSSFWorkbook(new ByteArrayInputStream(files("h4003.xlsx").getBytes(Codec.ISO8859.charSet))).getSheet("Station")
    assertEquals("Hydro H", sheet.getRow(2).getCell(1).getStringCellValue)
  }

  @Test def stepFlowAndUnknownType(): Unit = {
    // Establishment 4101 is tied to treatment plant 4100 through basin 4100. It has activity H01,
    // an emission for parameter 4001 selected by H4000, an analysis and a declaration.
    sql("INSERT INTO aep_installations (codeinstallation, identifiant, nom, typeinstallation) VALUES (4100, 'STEP-H', 'Step H', 2)",
      "INSERT INTO aep_installations (codeinstallation, nom, codecommune, typeinstallation) VALUES (4101, 'Usine H', 'H4101', 1)",
      "INSERT INTO communes (codecommune, nom) VALUES ('H4101', 'Ville H')",
      "INSERT INTO inst_sites_indus VALUES (4101, 'H01', 1, 2, 'SIRET-H', null, true, false)",
      "INSERT INTO inst_activites VALUES ('H01', 'Activité H')", "INSERT INTO inst_step_bassins VALUES (4100, 4100, '7', 'Bassin H')",
      "INSERT INTO inst_step_bassins_etablissements VALUES (4101, 4100, 4100)",
      "INSERT INTO inst_activites_emissions VALUES ('4001', 'H01', 1, 1.5, 0.2, 0)",
      "INSERT INTO analyses_parametres (code, nom, libellelong) VALUES ('4001', 'Param H', 'Paramètre H')",
      "INSERT INTO analyses_parametres_selections (code, codeparametre) VALUES ('H4000', '4001')",
      "INSERT INTO inst_analyses VALUES (4101, '4001', 12.5, 'ok')", "INSERT INTO inst_activites_declarations VALUES (4101, 'Zinc', 3.2, 'kg', 2019)")
    insert(4020, "unknownH", "{}")
    insert(4021, "stepFlow", """{"idInstallation": 4100, "codeInstallation": "STEP-H", "codeSelection": "H4000"}""")
    runJob(finished(4020, 4021))
    // An unknown export type fails with status 4 and leaves no progress or file, but the job id is
    // still recorded.
    assertEquals(Some((4, None, None, Some(4000L))), row(4020))
    val (status, _, file, _) = row(4021).get
    assertEquals(3, status)
    val files = zipFiles(file.get)
    assertEquals(Set("Etablissements.csv", "Emissions_Theo.csv", "Emissions_Conv_Etablis.csv", "Declaration_Etablis.csv"), files.keySet)
    // Each of the four csv files holds a header and one row, and the row names the establishment's
    // SIRET.
    files.values.foreach { text => val lines = text.linesIterator.toSeq; assertEquals(2, lines.size); assertTrue(lines(1).contains("SIRET-H")) }
    // The parameter code text '4001' appears as the double 4001.0, followed by the name and the
    // values 1.5 and 0.2 from inst_activites_emissions.
    assertTrue(files("Emissions_Theo.csv").contains("4001.0; Param H; 1.5; 0.2"))
  }

  @Test def oldExportsArePurged(): Unit = {
    val old = new File(tmpDir, "h4030.zip")
    old.createNewFile()
    // Row 4030 is 8 days old and row 4031 is 6 days old; only the older one is expected to be
    // purged with its file.
    sql("INSERT INTO export_tmp (id, typeexport, statut, chemin, datecreation) VALUES " +
      "(4030, 'stepFlow', 3, 'h4030.zip', now() - interval '8 days'), (4031, 'stepFlow', 3, 'h4031.zip', now() - interval '6 days')")
    // Waits on the old row disappearing rather than on a status, because a purged row no longer
    // has one.
    runJob(row(4030).isEmpty)
    assertEquals((None, false, true), (row(4030), old.exists, row(4031).isDefined))
  }
}
