// Stand-in for the maker's data-access library (fr.aquasys.daeau): analysis fractions (analyses_fractions). Not the original code.
package fr.aquasys.daeau.referentials.fraction.itf

import anorm._
import com.google.inject.ImplementedBy
import javax.inject.Inject
import play.api.db.Database

case class Fraction(name: Option[String])

@ImplementedBy(classOf[AnormFractionDao])
trait FractionDao {
  def get(code: String): Option[Fraction]
}

class AnormFractionDao @Inject()(database: Database) extends FractionDao {
  def get(code: String): Option[Fraction] = database.withConnection { implicit c =>
    SQL"select nom from analyses_fractions where code = $code limit 1".as(SqlParser.get[Option[String]]("nom").map(Fraction(_)).singleOpt)
  }
}
