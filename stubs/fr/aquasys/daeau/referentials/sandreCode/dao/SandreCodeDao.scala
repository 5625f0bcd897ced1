// Stand-in for the maker's data-access library (fr.aquasys.daeau): SANDRE code lists (codes_sandre). Not the original code.
package fr.aquasys.daeau.referentials.sandreCode.dao

import anorm._
import com.google.inject.ImplementedBy
import fr.aquasys.daeau.referentials.sandreCode.model.SandreCode
import javax.inject.Inject
import play.api.db.Database

@ImplementedBy(classOf[AnormSandreCodeDao])
trait SandreCodeDao {
  def getAll: Seq[SandreCode]
  def getSandreList(field: String): Seq[SandreCode]
  def findByCode(field: String, code: Int): Option[SandreCode]
}

class AnormSandreCodeDao @Inject()(database: Database) extends SandreCodeDao {
  def getAll: Seq[SandreCode] = database.withConnection { implicit c =>
    SQL"select * from codes_sandre order by champ, code".as(SandreCode.parser.*)
  }

  def getSandreList(field: String): Seq[SandreCode] = database.withConnection { implicit c =>
    SQL"select * from codes_sandre where champ = $field order by code".as(SandreCode.parser.*)
  }

  def findByCode(field: String, code: Int): Option[SandreCode] = database.withConnection { implicit c =>
    SQL"select * from codes_sandre where champ = $field and code = $code limit 1".as(SandreCode.parser.singleOpt)
  }
}
