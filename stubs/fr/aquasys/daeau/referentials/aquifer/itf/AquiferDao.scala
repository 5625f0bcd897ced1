// Stand-in for the maker's data-access library (fr.aquasys.daeau): aquifers (aquiferes). Not the original code.
package fr.aquasys.daeau.referentials.aquifer.itf

import anorm._
import com.google.inject.ImplementedBy
import javax.inject.Inject
import play.api.db.Database

case class Aquifer(name: Option[String], margatCode: Option[String])

@ImplementedBy(classOf[AnormAquiferDao])
trait AquiferDao {
  def getAquifer(code: String): Option[Aquifer]
}

class AnormAquiferDao @Inject()(database: Database) extends AquiferDao {
  def getAquifer(code: String): Option[Aquifer] = database.withConnection { implicit c =>
    SQL"select libelle, codemargat from aquiferes where codeaquifere::text = $code limit 1"
      .as(Macro.parser[Aquifer]("libelle", "codemargat").singleOpt)
  }
}
