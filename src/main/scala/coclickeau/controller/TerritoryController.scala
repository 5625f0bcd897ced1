/*
 * Exports one scenario's results as an xlsx in the same JSON envelope as
 * ReferencialController.excelFile. The id is validated, the scenario's existence checked, then one
 * row per result gives zone, indicator, unit and value. Bad input answers {"error":400} and an
 * unknown scenario {"error":404}.
 */
package coclickeau.controller

import javax.inject.{Inject, Singleton}

import anorm._
import controllers.fileExport.XLSorCSVExportController
import fr.aquasys.rabbitmq.util.LogUtil
import fr.aquasys.utils.CommonReadUtil
import play.api.db.Database
import play.api.libs.json.{JsValue, Json}

@Singleton
class TerritoryController @Inject() (database: Database, XLSorCSVExportController: XLSorCSVExportController)(implicit logUtil: LogUtil) {

  def exportScenarioResultExcel(message: JsValue): String = {
    message.validate(CommonReadUtil.idReads).fold(
      error => {
        logUtil.error(s"Error validate scenario id : °$error")
        Json.obj("error" -> 400).toString()
      },
      id => database.withConnection { implicit c =>
        // The name is read only to test existence; singleOpt gives None for no row.
        SQL"SELECT nom FROM coclickeau_scenarios WHERE id = $id".as(SqlParser.str(1).singleOpt) match {
          case Some(_) =>
            // Rows are sorted by zone then indicator name, and a scenario without results still
            // yields a header-only file.
            val rows = SQL"""SELECT z.nom, i.nom, i.unite, r.valeur FROM coclickeau_scenarios_resultats r
                             JOIN coclickeau_zones z ON z.id = r.id_zone JOIN coclickeau_indicateurs i ON i.id = r.id_indicateur
                             WHERE r.id_scenario = $id ORDER BY z.nom, i.nom""".as(ReferencialController.cellsParser.*)
            ReferencialController.excelFile(s"export_resultats_scenario_$id", Seq("Zone", "Indicateur", "Unité", "Valeur"), rows, XLSorCSVExportController)
          case None =>
            logUtil.error(s"No scenario found with id : $id")
            Json.obj("error" -> 404).toString()
        }
      }
    )
  }
}
