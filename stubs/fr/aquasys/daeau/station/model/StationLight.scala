// Stand-in for the maker's data-access library (fr.aquasys.daeau): light station, station events and shared station queries. Not the original code.
package fr.aquasys.daeau.station.model

import java.sql.Connection

import anorm._
import anorm.SqlParser._
import anorm.JodaParameterMetaData._
import fr.aquasys.daeau.export.ExportedData
import org.joda.time.DateTime
import play.api.libs.json.{Json, Reads}

case class StationLight(id: Int, code: Option[String], name: Option[String], stationType: String)

object StationLight {
  implicit val reads: Reads[StationLight] = Json.reads[StationLight]
}

case class StationEvent(date: Option[DateTime], eventHour: Option[DateTime], eventType: String, comment: String)

object StationEvent {
  val parser: RowParser[StationEvent] = Macro.parser[StationEvent]("dateevenement", "heureevenement", "typeevenement", "commentaire")

  def find(stationType: String, id: Int)(implicit c: Connection): Seq[StationEvent] =
    SQL"select * from stations_evenements where typestation = $stationType and codestation = $id order by dateevenement".as(parser.*)

  def addTechnical(stationType: String, id: Int, comment: String)(implicit c: Connection): Int =
    SQL"""insert into stations_evenements (typestation, codestation, dateevenement, heureevenement, typeevenement, commentaire)
          values ($stationType, $id, now(), now(), 'T', $comment)""".executeUpdate()
}

private[daeau] object StationSql {
  // The station whose code is the longest one contained in the file name.
  def idByFileName(table: String, idCol: String, codeCol: String, fileName: String)(implicit c: Connection): Option[Int] =
    SQL"""select #$idCol from #$table where #$codeCol <> '' and position(#$codeCol in $fileName) > 0
          order by length(#$codeCol) desc limit 1""".as(int(1).singleOpt)

  def internalReference(table: String, idCol: String, id: Int)(implicit c: Connection): Option[String] =
    SQL"select referenceinterne from #$table where #$idCol = $id".as(get[Option[String]](1).singleOpt).flatten

  // One exported measure row: code, name, date, value, type.
  def measureRow(code: String, name: String, date: DateTime, value: Option[Double], typeName: String): Seq[ExportedData] = Seq(
    ExportedData(Some(code)), ExportedData(Some(name)),
    ExportedData(Some(date.toString("dd/MM/yyyy HH:mm:ss")), cellType = Some("date"), format = Some("dd/MM/yyyy HH:mm:ss")),
    ExportedData(value.map(_.toString), cellType = Some("number")), ExportedData(Some(typeName)))

  // Measures of one station between two optional dates; type -1 takes every type.
  def measures[T](table: String, idCol: String, id: Int, typeId: Int, startDate: Option[DateTime], endDate: Option[DateTime],
                  parser: RowParser[T])(implicit c: Connection): Seq[T] =
    SQL"""select * from #$table where #$idCol = $id and ($typeId = -1 or typemesure = $typeId)
          and datemesure >= coalesce(cast($startDate as timestamp), '-infinity')
          and datemesure <= coalesce(cast($endDate as timestamp), 'infinity') order by datemesure""".as(parser.*)
}
