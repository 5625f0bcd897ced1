/*
 * Integration tests of the export job that publishes station pictures. The companion starts a stub
 * publishing service on the port of AQUA6BO_URL, which writes each post into a temp directory, and
 * seeds piezometer 5001 with BSS code BSS5001I. Each test fills a directory under
 * UPLOAD_DIRECTORY, publishes a job message on the job exchange, then polls until file names and
 * the event count settle. A picture named after a known station becomes DONE_, adds one station
 * event and one post; any other picture becomes ERR_.
 */
package controllers

import java.io.File
import java.net.URL
import java.nio.file.Files

import anorm._
import aqua6bo.PublishingService
import fr.aquasys.rabbitmq.api.RoutingStore
import fr.aquasys.rabbitmq.api.constant.ExportRouting
import org.junit.Assert._
import org.junit.{AfterClass, Before, BeforeClass, Test}
import play.api.db.Database
import play.api.libs.json.Json
import support.TestApp._

object ExportJobControllerTest {
  val posts: File = Files.createTempDirectory("posts").toFile
  /**
   * Lazy so the service starts in setUp after cleanUp, and tearDown stops the same instance.
   */
  lazy val service = PublishingService.start(new URL(sys.env("AQUA6BO_URL")).getPort, posts)

  /**
   * Counts station events of piezometer 5001, which is how a successful publish shows in the
   * database.
   */
  def events: Int = get[Database].withConnection { implicit c =>
    SQL"SELECT count(*) FROM stations_evenements WHERE typestation = 'piezometry' AND codestation = 5001".as(SqlParser.int(1).single)
  }

  def cleanUp(): Unit = sql("DELETE FROM stations_evenements WHERE typestation = 'piezometry' AND codestation = 5001",
    "DELETE FROM piezometres WHERE codepiezometre = 5001", "DELETE FROM sieau_parametres WHERE parametre LIKE 'facebook%'")

  @BeforeClass def setUp(): Unit = {
    cleanUp()
    sql("INSERT INTO piezometres (codepiezometre, codebss, referenceinterne) VALUES (5001, 'BSS5001I', 'REF5001')")
    service
    // Creates the controller so it already consumes job messages before any test publishes.
    get[ExportJobController]
  }

  @AfterClass def tearDown(): Unit = {
    cleanUp()
    service.stop(0)
    posts.listFiles.foreach(_.delete)
    posts.delete()
  }

  /** A directory under the upload directory holding one picture per name (the name as content). */
  def pictures(directory: String, names: String*): File = {
    // getCanonicalFile resolves "/../", which lets the refusal test create a directory outside the
    // upload directory.
    val dir = new File(sys.env("UPLOAD_DIRECTORY") + directory).getCanonicalFile
    // listFiles returns null when the directory does not exist yet, so Option skips it; otherwise
    // leftovers of an earlier run are removed.
    Option(dir.listFiles).foreach(_.foreach(_.delete))
    dir.mkdirs()
    names.foreach(n => Files.write(new File(dir, n).toPath, n.getBytes))
    dir
  }

  /**
   * Sends one JSON parameter per directory, all for piezometry stations.
   */
  def job(directories: String*): Unit = publish(directories.map(d => Json.obj("directory" -> d, "stationType" -> "piezometry").toString))

  def publish(params: Seq[String]): Unit = {
    val channel = RoutingStore.connection.createChannel()
    // The job message is published with no message properties, under job execution id 5000.
    channel.basicPublish(RoutingStore.JOB_EXCHANGE, ExportRouting.EXPORT_JOB, null,
      Json.obj("jobExecutionId" -> 5000, "parameters" -> params).toString.getBytes("UTF-8"))
    channel.close()
  }

  /**
   * Polls every 100 ms for at most 10 seconds and returns without failing, so the assertions that
   * follow do the checking.
   */
  def eventually(done: => Boolean): Unit = {
    val end = System.currentTimeMillis + 10000
    while (!done && System.currentTimeMillis < end) Thread.sleep(100)
  }
}

class ExportJobControllerTest {
  import ExportJobControllerTest._

  /**
   * Before each test, clears posts and events and restores both page settings, because
   * missingPageSettingsPublishNothing deletes one of them.
   */
  @Before def settings(): Unit = {
    posts.listFiles.foreach(_.delete)
    sql("DELETE FROM stations_evenements WHERE typestation = 'piezometry' AND codestation = 5001",
      "DELETE FROM sieau_parametres WHERE parametre LIKE 'facebook%'",
      "INSERT INTO sieau_parametres (module, parametre, valeur) VALUES ('SIEAU', 'facebookPageId', 'I5000'), ('SIEAU', 'facebookToken', 'I5000')")
  }

  @Test def publishesPicturesOfKnownStations(): Unit = {
    val dir = pictures("/i5001", "BSS5001I.png", "i5999.png")
    job("/i5001")
    eventually(events == 1 && dir.list.toSet == Set("DONE_BSS5001I.png", "ERR_i5999.png"))
    assertEquals(Set("DONE_BSS5001I.png", "ERR_i5999.png"), dir.list.toSet)
    assertEquals(1, events)
    // The post body equals the file name because pictures writes each name as its own content.
    assertEquals(Seq("BSS5001I.png"), posts.listFiles.map(f => new String(Files.readAllBytes(f.toPath))).toSeq)
  }

  @Test def refusesDirectoryOutsideUploadDirectory(): Unit = {
    val outside = pictures("/../i5002", "BSS5001I.png")
    val inside = pictures("/i5003", "i5999.png")
    job("/../i5002", "/i5003")
    eventually(inside.list.toSet == Set("ERR_i5999.png"))
    assertEquals(Set("ERR_i5999.png"), inside.list.toSet)
    // The outside directory keeps its file unrenamed while the inside one is processed, so the job
    // refuses only that directory and goes on.
    assertEquals(Set("BSS5001I.png"), outside.list.toSet)
    assertEquals(0, events)
  }

  @Test def parameterNotJsonSkipsOnlyItself(): Unit = {
    val dir = pictures("/i5005", "i5999.png")
    publish(Seq("not json", Json.obj("directory" -> "/i5005", "stationType" -> "piezometry").toString))
    eventually(dir.list.toSet == Set("ERR_i5999.png"))
    assertEquals(Set("ERR_i5999.png"), dir.list.toSet)
  }

  @Test def missingPageSettingsPublishNothing(): Unit = {
    sql("DELETE FROM sieau_parametres WHERE parametre = 'facebookPageId'")
    val dir = pictures("/i5004", "BSS5001I.png")
    job("/i5004")
    // Nothing is expected to change, so there is no condition to poll; a fixed wait gives the job
    // time to act if it wrongly would.
    Thread.sleep(2000)
    assertEquals(Set("BSS5001I.png"), dir.list.toSet)
    assertEquals(0, posts.list.length)
  }
}
