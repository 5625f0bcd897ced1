// Stand-in for the maker's data-access library (fr.aquasys.daeau): management units (aep_uge). Not the original code.
package fr.aquasys.daeau.referentials.managementUnits.itf

import anorm._
import com.google.inject.ImplementedBy
import fr.aquasys.daeau.referentials.managementUnits.model.ManagementUnitWithLinks
import javax.inject.Inject
import play.api.db.Database

@ImplementedBy(classOf[AnormManagementUnitsDao])
trait ManagementUnitsDao {
  def getManagementUnit(id: Int): Option[ManagementUnitWithLinks]
  def getAllManagementUnits: Seq[ManagementUnitWithLinks]
}

class AnormManagementUnitsDao @Inject()(database: Database) extends ManagementUnitsDao {
  def getManagementUnit(id: Int): Option[ManagementUnitWithLinks] = database.withConnection { implicit c =>
    SQL"select codeuge, nom from aep_uge where codeuge = $id limit 1".as(ManagementUnitWithLinks.parser.singleOpt)
  }

  def getAllManagementUnits: Seq[ManagementUnitWithLinks] = database.withConnection { implicit c =>
    SQL"select codeuge, nom from aep_uge order by codeuge".as(ManagementUnitWithLinks.parser.*)
  }
}
