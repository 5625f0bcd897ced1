// Stand-in for the maker's data-access library (fr.aquasys.daeau): piezometer measure. Not the original code.
package fr.aquasys.daeau.piezometry.model.measure

import anorm._
import fr.aquasys.daeau.export.ExportedData
import fr.aquasys.daeau.station.model.StationSql
import org.joda.time.DateTime

case class PiezometerChronicRawMeasure(date: DateTime, value: Option[Double], initialPoint: Option[Int]) {
  def toExportData(code: String, name: String, typeName: String): Seq[ExportedData] =
    StationSql.measureRow(code, name, date, value, typeName)
}

object PiezometerChronicRawMeasure {
  val parser: RowParser[PiezometerChronicRawMeasure] =
    Macro.parser[PiezometerChronicRawMeasure]("datemesure", "valeur", "pointinitial")
}
