/*
 * Lists the access conditions linked to one CodePiezometre, each with its description, condition
 * code, codes_sandre label and start date, mapped through AccessibilityMode.parser.
 */
package dao

import anorm.SqlStringInterpolation
import dao.itf.ConditionAccessDao
import javax.inject.Inject
import model.piezometer.AccessibilityMode
import play.api.db.Database

class AnormConditionAccessDao @Inject()(database: Database) extends ConditionAccessDao {

  /**
   * codePiezo is bound as a parameter, and a code with no linked rows gives an empty Seq.
   */
  override def getByStation(codePiezo: Double): Seq[AccessibilityMode] = {
    database.withConnection { implicit c =>
      // The Champ filter keeps only condition-type codes_sandre entries. Rows come newest first by
      // start date.
      SQL"""select description, codeCondition, libelle, datedebut from LIEN_PIEZO_ACCESSIBILITES, codes_sandre
            WHERE lien_piezo_accessibilites.codecondition = codes_sandre.code
            AND Champ='ACCESSIBILITES.TYPE_CONDITION'
            AND CodePiezometre=$codePiezo
            ORDER BY DateDebut Desc""".as(AccessibilityMode.parser.*)
    }
  }
}
