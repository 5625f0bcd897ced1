// Stand-in for the maker's data-access library (fr.aquasys.daeau): pending exports (export_tmp). Not the original code.
package fr.aquasys.daeau.export.exportTmp

import anorm._
import anorm.JodaParameterMetaData._
import anorm.SqlParser._
import com.google.inject.ImplementedBy
import javax.inject.Inject
import org.joda.time.DateTime
import play.api.db.Database

case class ExportTmp(id: Long, exportType: String, status: Int, creationDate: DateTime, filePath: Option[String],
                     jobExecutionId: Option[Long], progress: Option[Double], params: Option[String])

object ExportTmp {
  val parser: RowParser[ExportTmp] = long("id") ~ str("typeexport") ~ int("statut") ~ get[DateTime]("datecreation") ~
    get[Option[String]]("chemin") ~ get[Option[Long]]("jobexecutionid") ~ get[Option[Double]]("progression") ~
    get[Option[String]]("parametres") map { case a ~ b ~ c ~ d ~ e ~ f ~ g ~ h => ExportTmp(a, b, c, d, e, f, g, h) }
}

@ImplementedBy(classOf[AnormExportTmpDao])
trait ExportTmpDao {
  def getAll: Seq[ExportTmp]
  def delete(id: Long): Int
  def update(e: ExportTmp): Int
  def setProgress(id: Long, progress: Double): Int
}

class AnormExportTmpDao @Inject()(database: Database) extends ExportTmpDao {
  def getAll: Seq[ExportTmp] = database.withConnection { implicit c => SQL"select * from export_tmp".as(ExportTmp.parser.*) }

  def delete(id: Long): Int = database.withConnection { implicit c => SQL"delete from export_tmp where id = $id".executeUpdate() }

  def update(e: ExportTmp): Int = database.withConnection { implicit c =>
    SQL"""update export_tmp set typeexport = ${e.exportType}, statut = ${e.status}, datecreation = ${e.creationDate},
          chemin = ${e.filePath}, jobexecutionid = ${e.jobExecutionId}, progression = ${e.progress}, parametres = ${e.params}
          where id = ${e.id}""".executeUpdate()
  }

  def setProgress(id: Long, progress: Double): Int = database.withConnection { implicit c =>
    SQL"update export_tmp set progression = $progress where id = $id".executeUpdate()
  }
}
