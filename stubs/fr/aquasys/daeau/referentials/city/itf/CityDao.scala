// Stand-in for the maker's data-access library (fr.aquasys.daeau): cities (communes). Not the original code.
package fr.aquasys.daeau.referentials.city.itf

import anorm._
import com.google.inject.ImplementedBy
import fr.aquasys.daeau.referentials.city.model.CityWithLinks
import javax.inject.Inject
import play.api.db.Database

@ImplementedBy(classOf[AnormCityDao])
trait CityDao {
  def get(code: String): Option[CityWithLinks]
}

class AnormCityDao @Inject()(database: Database) extends CityDao {
  def get(code: String): Option[CityWithLinks] = database.withConnection { implicit c =>
    SQL"select nom from communes where codecommune = $code limit 1".as(SqlParser.get[Option[String]]("nom").map(CityWithLinks(_)).singleOpt)
  }
}
