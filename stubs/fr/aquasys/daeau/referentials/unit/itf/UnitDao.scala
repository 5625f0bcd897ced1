// Stand-in for the maker's data-access library (fr.aquasys.daeau): analysis units (analyses_unites). Not the original code.
package fr.aquasys.daeau.referentials.unit.itf

import anorm._
import com.google.inject.ImplementedBy
import javax.inject.Inject
import play.api.db.Database

case class AnalysisUnit(symbol: Option[String])

@ImplementedBy(classOf[AnormUnitDao])
trait UnitDao {
  def getUnit(code: String): Option[AnalysisUnit]
}

class AnormUnitDao @Inject()(database: Database) extends UnitDao {
  def getUnit(code: String): Option[AnalysisUnit] = database.withConnection { implicit c =>
    SQL"select symbole from analyses_unites where code = $code limit 1".as(SqlParser.get[Option[String]]("symbole").map(AnalysisUnit(_)).singleOpt)
  }
}
