// Stand-in for the maker's data-access library (fr.aquasys.daeau): qualitometer models and analysis search rows. Not the original code.
package fr.aquasys.daeau.quality.model

import anorm._
import fr.aquasys.daeau.export.ExportedData
import fr.aquasys.daeau.referentials.fraction.itf.FractionDao
import fr.aquasys.daeau.referentials.parameter.itf.ParameterDao
import fr.aquasys.daeau.referentials.support.itf.SupportDao
import fr.aquasys.daeau.referentials.unit.itf.UnitDao
import org.joda.time.DateTime

case class Qualitometer(id: Int, code: String, name: Option[String], nature: Option[Double], creation: Option[DateTime],
                        close: Option[DateTime], x: Option[Double], y: Option[Double], projection: Option[Double],
                        altitude: Option[Double], comment: Option[String], townCode: Option[String],
                        designation: Option[String], startDepth: Option[Double], endDepth: Option[Double],
                        recommendDepth: Option[Double], finality: Option[String], qualitometerType: Option[Double],
                        waterSourceType: Option[String], address: Option[String], fieldMode: Option[Double],
                        stateCode: Option[Double], location: Option[String], contactCode: Option[Double], qualityCode: Option[Double],
                        representativenessCode: Option[Double], watershed: Option[Double], her1: Option[Double],
                        her2: Option[Double], hydroCode: Option[String], strahlerRank: Option[Double],
                        strahlerValue: Option[Int], frType: Option[Double], canal: Option[String],
                        niveautypologiquetheo: Option[Double], pk: Option[Double], watershedSurfaceArea: Option[Double],
                        watershed2: Option[Double], watershed3: Option[Double], watershed4: Option[Double],
                        slope: Option[Double], confidential: Option[String], qualitointerCode: Option[String],
                        river: Option[String], calciumClass: Option[Int], fishCode: Option[Int],
                        previsionalVisitNumber: Option[Int], declarationTownCode: Option[String], stationType: Option[String])

object Qualitometer {
  val parser: RowParser[Qualitometer] = Macro.parser[Qualitometer]("codequalitometre", "codebss", "nom", "codenature",
    "datecreation", "datefermeture", "x", "y", "typeprojection", "altitude", "commentaires", "codecommune", "designation",
    "prof_debut", "prof_fin", "prof_recommandee", "finalite", "typequalitometre", "typeeau", "adresse", "modegisement",
    "codeetat", "localisation", "codecontact", "codequalite", "coderepresentativite", "bassinversant", "her1", "her2", "codehydro",
    "rangstrahler", "valeurstrahler", "typefr", "canal", "niveautypologiquetheo", "pk", "surfacebv", "bassinversant2",
    "bassinversant3", "bassinversant4", "pente", "confidentiel", "codequalitointer", "riviere", "classecalcium",
    "contextepiscicole", "nbvisitesprevisionnelles", "codecommunedeclaration", "typestation")
}

case class QualitometerLight(id: Int, code: String, name: Option[String], townCode: Option[String])

object QualitometerLight {
  val parser: RowParser[QualitometerLight] = Macro.parser[QualitometerLight]("codequalitometre", "codebss", "nom", "codecommune")
}

case class QualitometerOperation(dateStart: Option[DateTime])

// One analysis found by a search, with the station it belongs to.
case class AnalysisResult(stationCode: String, stationName: Option[String], date: Option[DateTime], parameter: Option[String],
                          result: Option[Double], unit: Option[String], support: Option[String], fraction: Option[String]) {
  def toExportData(unitDao: UnitDao, parameterDao: ParameterDao, supportDao: SupportDao, fractionDao: FractionDao): Seq[ExportedData] = Seq(
    ExportedData(Some(stationCode)), ExportedData(stationName),
    ExportedData(date.map(_.toString("dd/MM/yyyy")), cellType = Some("date"), format = Some("dd/MM/yyyy")),
    ExportedData(parameter), ExportedData(parameter.flatMap(parameterDao.get).map(_.name)),
    ExportedData(result.map(_.toString), cellType = Some("number")),
    ExportedData(unit.flatMap(unitDao.getUnit).flatMap(_.symbol)),
    ExportedData(support.flatMap(supportDao.get).flatMap(_.name)),
    ExportedData(fraction.flatMap(fractionDao.get).flatMap(_.name)))

  def getExportHeaders: Seq[ExportedData] = Seq("Code station", "Nom station", "Date", "Code paramètre", "Paramètre",
    "Résultat", "Unité", "Support", "Fraction").map(h => ExportedData(Some(h)))
}

object AnalysisResult {
  def parser(station: QualitometerLight): RowParser[AnalysisResult] =
    Macro.parser[(Option[DateTime], Option[String], Option[Double], Option[String], Option[String], Option[String])](
      "dateanalyse", "codeparametre", "resultat", "codeunite", "codesupport", "codefraction").map {
      case (d, p, r, u, s, f) => AnalysisResult(station.code, station.name, d, p, r, u, s, f)
    }
}
