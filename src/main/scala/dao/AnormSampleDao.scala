/*
 * Reads the prelevements rows of one quality station, optionally bounded by dates, and finds the
 * point code tied to a station and operation pair.
 */
package dao

import javax.inject.Inject

import anorm.SqlParser.scalar
import anorm._
import dao.itf.SampleDao
import model.SampleEdilabo
import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormat
import play.api.db.Database

class AnormSampleDao @Inject()(implicit database: Database) extends SampleDao {

  override def getByDate(id: Double, startDate: Option[DateTime], endDate: Option[DateTime]): Seq[SampleEdilabo] = {
    database.withConnection { implicit c =>
    var req = "SELECT * FROM prelevements WHERE codequalitometre=" + id

    // Each bound is appended only when given; both test datedebut, are inclusive (>= and <=) and
    // are printed as year-month-day text.
    if (startDate.isDefined)
      req += " and datedebut >= '" + DateTimeFormat.forPattern("YYYY-MM-dd").print(startDate.get) + "' "

    if (endDate.isDefined)
      req += " and datedebut <=  '" + DateTimeFormat.forPattern("YYYY-MM-dd").print(endDate.get) + "' "

    SQL(req)
      .as(SampleEdilabo.parser.*)
    }
  }

  override def getcodePoint(id:Int, prev:Int): Option[Double] = {
    database.withConnection { implicit c =>
      // None when the station and operation pair has no row; singleOpt fails if several rows
      // match.
      SQL"select codepoint from qualitometres_points_operations where codequalitometre = $id  and codeoperation= $prev ".as(scalar[Double].singleOpt)
    }
  }
}
