// Stand-in for the maker's data-access library (fr.aquasys.daeau): materiel type access (mat_divers_types). Not the original code.
package fr.aquasys.daeau.materiel.itf.variousMateriel

import anorm._
import anorm.SqlParser._
import com.google.inject.ImplementedBy
import fr.aquasys.daeau.materiel.domain.model.variousMateriel.VariousMaterielType
import javax.inject.Inject
import play.api.db.Database

@ImplementedBy(classOf[AnormVariousMaterielTypeDao])
trait VariousMaterielTypeDao {
  def getVariousMaterielType(id: Int): Option[VariousMaterielType]
}

class AnormVariousMaterielTypeDao @Inject()(database: Database) extends VariousMaterielTypeDao {
  def getVariousMaterielType(id: Int): Option[VariousMaterielType] = database.withConnection { implicit c =>
    SQL"select libelle from mat_divers_types where typedivers = $id".as(get[Option[String]]("libelle").map(VariousMaterielType).singleOpt)
  }
}
