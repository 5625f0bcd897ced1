// Stand-in for the maker's data-access library (fr.aquasys.daeau): application settings (sieau_parametres). Not the original code.
package fr.aquasys.daeau.administration.itf

import anorm._
import com.google.inject.ImplementedBy
import javax.inject.Inject
import play.api.db.Database

@ImplementedBy(classOf[AnormSieauParametersDao])
trait SieauParametersDao {
  def getValue(key: String): Option[String]
  def getString(key: String, module: String): Option[String]
}

class AnormSieauParametersDao @Inject()(database: Database) extends SieauParametersDao {
  private val value = SqlParser.get[Option[String]]("valeur")

  def getValue(key: String): Option[String] = database.withConnection { implicit c =>
    SQL"select valeur from sieau_parametres where parametre = $key limit 1".as(value.singleOpt).flatten
  }

  def getString(key: String, module: String): Option[String] = database.withConnection { implicit c =>
    SQL"select valeur from sieau_parametres where parametre = $key and module = $module".as(value.singleOpt).flatten
  }
}
