// Stand-in for the maker's data-access library (fr.aquasys.daeau): materiel (mat_divers) and materiel type. Not the original code.
package fr.aquasys.daeau.materiel.domain.model.variousMateriel

import anorm._
import anorm.SqlParser._
import org.joda.time.DateTime

case class VariousMaterielType(name: Option[String])

case class VariousMateriel(id: Int, reference: Option[String], serialNumber: Option[String], materielType: Option[Int],
                           mobilityCode: Option[Int], isShared: Option[Boolean], rent: Option[Boolean], comment: Option[String],
                           updateDate: Option[DateTime])

object VariousMateriel {
  val parser: RowParser[VariousMateriel] = int("id") ~ get[Option[String]]("code") ~ get[Option[String]]("noserie") ~
    get[Option[Int]]("type") ~ get[Option[Int]]("codemobilite") ~ get[Option[Boolean]]("partage") ~ get[Option[Boolean]]("location") ~
    get[Option[String]]("commentaire") ~ get[Option[DateTime]]("datemaj") map {
    case a ~ b ~ c ~ d ~ e ~ f ~ g ~ h ~ i => VariousMateriel(a, b, c, d, e, f, g, h, i) }
}
