/*
 * Looks up a commune's name by code. A None code skips the database, and an unknown code or a null
 * name both give None.
 */
package dao

import anorm.SqlParser.get
import anorm._
import dao.itf.CityDao
import javax.inject.Inject
import play.api.db.Database

class AnormCityDao @Inject()(implicit database: Database) extends CityDao {

  override def getCityName(townCode: Option[String]): Option[String] = townCode.flatMap { code =>
    database.withConnection { implicit c =>
      SQL"select nom from communes where codecommune = $code".as(get[Option[String]]("nom").singleOpt).flatten
    }
  }
}
