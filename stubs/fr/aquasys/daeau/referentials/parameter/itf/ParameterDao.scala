// Stand-in for the maker's data-access library (fr.aquasys.daeau): analysis parameters (analyses_parametres). Not the original code.
package fr.aquasys.daeau.referentials.parameter.itf

import anorm._
import com.google.inject.ImplementedBy
import javax.inject.Inject
import play.api.db.Database

case class Parameter(name: String)

@ImplementedBy(classOf[AnormParameterDao])
trait ParameterDao {
  def get(code: String): Option[Parameter]
}

class AnormParameterDao @Inject()(database: Database) extends ParameterDao {
  def get(code: String): Option[Parameter] = database.withConnection { implicit c =>
    SQL"select nom from analyses_parametres where code = $code limit 1".as(SqlParser.str("nom").map(Parameter(_)).singleOpt)
  }
}
