// Stand-in for the maker's data-access library (fr.aquasys.daeau): hydrometric measure (day, hour, type, value, flow). Not the original code.
package fr.aquasys.daeau.hydrometry.model

import anorm._
import fr.aquasys.daeau.export.ExportedData
import fr.aquasys.daeau.station.model.StationSql
import org.joda.time.DateTime

case class HydrologicalMeasure(creationDate: DateTime, hour: DateTime, measureType: Int, value: Option[Double], flow: Option[Double]) {
  private def row(code: String, name: String, typeName: String) =
    StationSql.measureRow(code, name, creationDate.withMillisOfDay(hour.getMillisOfDay), value, typeName)

  // A row when the measure has a value.
  def toExportData(code: String, name: String, typeName: String): Option[Seq[ExportedData]] =
    value.map(_ => row(code, name, typeName))

  // A row when the measure is of the given type.
  def toExportData(code: String, name: String, typeId: Int, typeName: String): Option[Seq[ExportedData]] =
    if (measureType == typeId) Some(row(code, name, typeName)) else None
}

object HydrologicalMeasure {
  val parser: RowParser[HydrologicalMeasure] =
    Macro.parser[HydrologicalMeasure]("datemesure", "heuremesure", "typemesure", "valeur", "debit")
}
