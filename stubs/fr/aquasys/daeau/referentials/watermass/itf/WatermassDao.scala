// Stand-in for the maker's data-access library (fr.aquasys.daeau): water masses (masses_eaux). Not the original code.
package fr.aquasys.daeau.referentials.watermass.itf

import anorm._
import com.google.inject.ImplementedBy
import javax.inject.Inject
import play.api.db.Database

case class Watermass(label: Option[String], europeanCode: Option[String])

@ImplementedBy(classOf[AnormWatermassDao])
trait WatermassDao {
  def get(code: String): Option[Watermass]
}

class AnormWatermassDao @Inject()(database: Database) extends WatermassDao {
  def get(code: String): Option[Watermass] = database.withConnection { implicit c =>
    SQL"select libelle, code_europeen from masses_eaux where code_me = $code limit 1"
      .as(Macro.parser[Watermass]("libelle", "code_europeen").singleOpt)
  }
}
