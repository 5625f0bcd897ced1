// Stand-in for the maker's data-access library (fr.aquasys.daeau): distribution units (aep_udi). Not the original code.
package fr.aquasys.daeau.distribution_unit.itf

import anorm._
import com.google.inject.ImplementedBy
import javax.inject.Inject
import play.api.db.Database

case class DistributionUnit(id: String, name: Option[String])

@ImplementedBy(classOf[AnormDistributionUnitDao])
trait DistributionUnitDao {
  def get(code: String): Option[DistributionUnit]
}

class AnormDistributionUnitDao @Inject()(database: Database) extends DistributionUnitDao {
  def get(code: String): Option[DistributionUnit] = database.withConnection { implicit c =>
    SQL"select identifiant, nom from aep_udi where identifiant = $code limit 1".as(Macro.parser[DistributionUnit]("identifiant", "nom").singleOpt)
  }
}
