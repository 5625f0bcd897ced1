// Stand-in for the maker's data-access library (fr.aquasys.daeau): watersheds (bassins_versants). Not the original code.
package fr.aquasys.daeau.referentials.watershed.itf

import anorm._
import com.google.inject.ImplementedBy
import javax.inject.Inject
import play.api.db.Database

case class Watershed(name: Option[String])

@ImplementedBy(classOf[AnormWatershedDao])
trait WatershedDao {
  def get(code: Double): Option[Watershed]
}

class AnormWatershedDao @Inject()(database: Database) extends WatershedDao {
  def get(code: Double): Option[Watershed] = database.withConnection { implicit c =>
    SQL"select nom from bassins_versants where codebv = $code limit 1".as(SqlParser.get[Option[String]]("nom").map(Watershed(_)).singleOpt)
  }
}
