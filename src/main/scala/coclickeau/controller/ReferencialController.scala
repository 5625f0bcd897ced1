/*
 * Turns reference tables into xlsx downloads. Each export method runs one fixed query, and
 * cellsParser reads every row as text cells whatever its columns. excelFile then puts the header
 * row on top, renders the sheet, and wraps the Base64 bytes in a JSON object with filename,
 * extension and content. TerritoryController reuses the same parser and packaging.
 */
package coclickeau.controller

import java.util.Base64
import javax.inject.{Inject, Singleton}

import anorm._
import controllers.fileExport.XLSorCSVExportController
import fr.aquasys.daeau.export.ExportedData
import play.api.db.Database
import play.api.libs.json.{JsValue, Json}

object ReferencialController {
  // one row of cells, whatever the columns of the query
  val cellsParser: RowParser[Seq[ExportedData]] = RowParser(row => Success(row.asList.map {
    // A nullable column comes back as an Option, so Some(3) becomes Some("3") and None stays an
    // empty cell.
    case value: Option[_] => ExportedData(value.map(_.toString))
    // Wrapping in Option turns a null into an empty cell instead of a failure in toString.
    case value => ExportedData(Option(value).map(_.toString))
  }))

  def excelFile(name: String, headers: Seq[String], rows: Seq[Seq[ExportedData]], XLSorCSVExportController: XLSorCSVExportController): String = {
    // The headers become the first row, so an empty table still yields a file with just the header
    // line.
    val result = XLSorCSVExportController.exportFile("xlsx", headers.map(h => ExportedData(Some(h))) +: rows)
    Json.obj(
      "file" -> Json.obj(
        "filename" -> (name + ".xlsx"),
        "extension" -> "xlsx",
        "content" -> new String(Base64.getEncoder.encode(result))
      )
    ).toString()
  }
}

@Singleton
class ReferencialController @Inject() (database: Database, XLSorCSVExportController: XLSorCSVExportController) {

  private def export(name: String, headers: Seq[String], query: SimpleSql[Row]): String = {
    // The parser's * reads all rows while the connection is open and gives an empty Seq for an
    // empty table.
    val rows = database.withConnection { implicit c => query.as(ReferencialController.cellsParser.*) }
    ReferencialController.excelFile(name, headers, rows, XLSorCSVExportController)
  }

  def exportCulturesExcel(message: JsValue): String =
    export("export_cultures", Seq("Code", "Nom"), SQL"SELECT id, nom FROM coclickeau_cultures ORDER BY id")

  def exportDrivingModesExcel(message: JsValue): String =
    export("export_modes_conduite", Seq("Code", "Nom"), SQL"SELECT id, nom FROM coclickeau_modes_conduite ORDER BY id")

  def exportZonesExcel(message: JsValue): String =
    export("export_zones", Seq("Code", "Nom"), SQL"SELECT id, nom FROM coclickeau_zones ORDER BY id")

  def exportIndicatorsExcel(message: JsValue): String =
    export("export_indicateurs", Seq("Code", "Nom", "Unité"), SQL"SELECT id, nom, unite FROM coclickeau_indicateurs ORDER BY id")

  /**
   * The cultures table is joined twice, once for each culture of the rule, and the inner joins
   * drop a rule whose culture is unknown.
   */
  def exportRotationRulesExcel(message: JsValue): String =
    export("export_regles_rotation", Seq("Code", "Culture", "Culture suivante", "Délai (années)"),
      SQL"""SELECT r.id, c.nom, s.nom, r.delai_annees FROM coclickeau_regles_rotation r
            JOIN coclickeau_cultures c ON c.id = r.id_culture JOIN coclickeau_cultures s ON s.id = r.id_culture_suivante ORDER BY r.id""")
}
