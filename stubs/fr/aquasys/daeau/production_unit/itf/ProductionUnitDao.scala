// Stand-in for the maker's data-access library (fr.aquasys.daeau): production units (aep_unites_prod). Not the original code.
package fr.aquasys.daeau.production_unit.itf

import anorm._
import com.google.inject.ImplementedBy
import javax.inject.Inject
import org.joda.time.DateTime
import play.api.db.Database

case class ProductionUnit(startDate: Option[DateTime], prefectoralArrestDate: Option[DateTime], authorizedFlow: Option[Double])

@ImplementedBy(classOf[AnormProductionUnitDao])
trait ProductionUnitDao {
  def get(code: String): Option[ProductionUnit]
}

class AnormProductionUnitDao @Inject()(database: Database) extends ProductionUnitDao {
  def get(code: String): Option[ProductionUnit] = database.withConnection { implicit c =>
    SQL"select datemiseservice, datearrete, debitautorise from aep_unites_prod where identifiant = $code limit 1"
      .as(Macro.parser[ProductionUnit]("datemiseservice", "datearrete", "debitautorise").singleOpt)
  }
}
