// Stand-in for the maker's data-access library (fr.aquasys.daeau): pluviometer measure. Not the original code.
package fr.aquasys.daeau.pluviometry.model.chronic

import anorm._
import fr.aquasys.daeau.export.ExportedData
import fr.aquasys.daeau.station.model.StationSql
import org.joda.time.DateTime

case class PluvioChronicMeasure(date: DateTime, value: Option[Double]) {
  def toExportData(code: String, name: String, typeName: String): Seq[ExportedData] =
    StationSql.measureRow(code, name, date, value, typeName)
}

object PluvioChronicMeasure {
  val parser: RowParser[PluvioChronicMeasure] = Macro.parser[PluvioChronicMeasure]("datemesure", "valeur")
}
