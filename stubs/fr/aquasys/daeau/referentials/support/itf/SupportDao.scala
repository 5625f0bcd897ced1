// Stand-in for the maker's data-access library (fr.aquasys.daeau): analysis supports (analyses_supports). Not the original code.
package fr.aquasys.daeau.referentials.support.itf

import anorm._
import com.google.inject.ImplementedBy
import javax.inject.Inject
import play.api.db.Database

case class Support(name: Option[String])

@ImplementedBy(classOf[AnormSupportDao])
trait SupportDao {
  def get(code: String): Option[Support]
}

class AnormSupportDao @Inject()(database: Database) extends SupportDao {
  def get(code: String): Option[Support] = database.withConnection { implicit c =>
    SQL"select nom from analyses_supports where code = $code limit 1".as(SqlParser.get[Option[String]]("nom").map(Support(_)).singleOpt)
  }
}
