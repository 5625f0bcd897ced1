// Stand-in for the maker's data-access library (fr.aquasys.daeau): agricultural uses (agri_usages). Not the original code.
package fr.aquasys.daeau.referentials.agri.itf

import anorm._
import com.google.inject.ImplementedBy
import javax.inject.Inject
import play.api.db.Database

case class AgriculturalUse(idUsage: Long, description: Option[String])

@ImplementedBy(classOf[AnormAgriculturalUseDao])
trait AgriculturalUseDao {
  def getAll: Seq[AgriculturalUse]
}

class AnormAgriculturalUseDao @Inject()(database: Database) extends AgriculturalUseDao {
  def getAll: Seq[AgriculturalUse] = database.withConnection { implicit c =>
    SQL"select idusage, description from agri_usages order by idusage".as(Macro.parser[AgriculturalUse]("idusage", "description").*)
  }
}
