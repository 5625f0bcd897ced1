/*
 * Loads the usage links of one piezometer through Anorm, newest start date first.
 */
package dao

import anorm._
import dao.itf.UsagesDao
import javax.inject.Inject

import model.WaterUsageLinkPiezo
import play.api.db.Database

class AnormUsagesDao @Inject()(database: Database) extends UsagesDao {

  override def getByStation(codePiezo: Double): Seq[WaterUsageLinkPiezo] = {
    database.withConnection { implicit c =>
      // The left join keeps links lacking a USAGES label; the interpolated code is bound as a
      // parameter.
      SQL"""select Description, Libelle, datedebut
             from LIEN_PIEZO_USAGES
             LEFT JOIN CODES_SANDRE
             ON (LIEN_PIEZO_USAGES.codeUsage=CODES_SANDRE.code
             AND Champ='USAGES')
             WHERE CodePiezometre=$codePiezo
             ORDER BY DateDebut Desc""".as(WaterUsageLinkPiezo.parser.*)
    }
  }
}
