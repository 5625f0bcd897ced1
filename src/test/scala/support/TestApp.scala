package support

import java.io.File
import java.sql.Connection

import play.api.Application
import play.api.db.Database
import play.api.inject.guice.GuiceApplicationBuilder

import scala.reflect.ClassTag

/** The application as the program builds it (application.conf, Guice), shared by all tests of the run. */
object TestApp {
  lazy val app: Application = {
    val a = new GuiceApplicationBuilder().build()
    sys.addShutdownHook(a.stop())
    a
  }

  def get[T: ClassTag]: T = app.injector.instanceOf[T]

  /** Runs plain SQL statements (fixtures) on the program's database. */
  def sql(statements: String*): Unit = get[Database].withConnection { c: Connection =>
    statements.foreach(s => c.createStatement().execute(s))
  }

  /** The temporary sheet files of streaming workbooks left on disk. */
  def sheetTempFiles: Int = Option(new File(System.getProperty("java.io.tmpdir"), "poifiles").list).fold(0)(_.count(_.startsWith("poi-sxssf")))
}
