/*
 * Lists the equipment descriptions of one piezometer as a sequence, with one element per linked
 * row.
 */
package dao

import javax.inject.Inject

import anorm._
import dao.itf.EquipmentDescriptionDao
import model.piezometer.EquipmentDescription
import play.api.db.Database

class AnormEquipmentDescriptionDao @Inject()(database: Database) extends EquipmentDescriptionDao {

  override def getByStation(codePiezo: Double): Seq[EquipmentDescription] =
    database.withConnection { implicit c =>
      // The left join keeps links whose codeCle has no MAT_CLES row. codePiezo is sent as a bind
      // parameter, and no match gives an empty Seq.
      SQL"""select description,
           libelle,
           typeAmenagement,
           datedebut
           from LIEN_PIEZO_AMENAGEMENTS
           LEFT JOIN MAT_CLES
           ON LIEN_PIEZO_AMENAGEMENTS.codeCle=MAT_CLES.codeCle
           WHERE CodePiezometre=$codePiezo""".as(EquipmentDescription.parser.*)
    }
}
