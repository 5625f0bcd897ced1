/*
 * Reads and writes rows of the qualitometres_points table through Anorm, on connections borrowed
 * from the injected Play Database. Lookups filter by qualitometer id and, when a support code is
 * given, also by the identifiant column. get keeps only the most recent row, while find returns
 * every matching row. Both insert methods number new points by counting up from the highest
 * codepoint already stored for the qualitometer, and they always write identifiant '031' and nom
 * 'Eau'. getDate converts Joda dates to java.util.Date so they can be bound as parameters.
 */
package dao

import java.util.Date
import javax.inject.Inject

import anorm.SqlParser._
import anorm._
import dao.itf.QualitometerPointDao
import model.QualitometerPoint
import org.joda.time.DateTime
import play.api.db.Database
import util.AbstractDao.{findBy, getStringInsert}

import scala.util.Try

/**
 * Every method opens its own connection through withConnection, so separate calls share no
 * connection or transaction.
 */
class AnormQualitometerPointDao @Inject() (implicit database: Database) extends QualitometerPointDao {

  /**
    * Fetch one point which meets the search criteria
    *
    * @param id      id of the qualitometer
    * @param support support code
    */
  override def get(id: Double, support: Option[String]): Option[QualitometerPoint] = {
    // Sorting by datedebut descending with limit 1 keeps the latest point, and singleOpt gives
    // None when no row matches.
    database.withConnection { implicit c =>
      support match {
        case Some(code) =>
          SQL"SELECT * FROM qualitometres_points WHERE codequalitometre=$id AND identifiant=$code order by datedebut desc limit 1"
            .on('id -> id)
            .as(QualitometerPoint.parser.singleOpt)
        case _ =>
          SQL"SELECT * FROM qualitometres_points WHERE codequalitometre=$id order by datedebut desc limit 1"
            .on('id -> id)
            .as(QualitometerPoint.parser.singleOpt)
      }
    }
  }

  /**
    * add new points to the qualitometer
    *
    * @param qualitometerPoints points to be inserted
    * @param idqualito          id of the qualitometer
    */
  override def insert(qualitometerPoints: Seq[QualitometerPoint], idqualito: Double): Unit = {
    // An empty sequence does nothing, which also keeps the head call below from failing on an
    // empty list.
    if(qualitometerPoints.nonEmpty) {
      database.withConnection { implicit c =>
        val pk: Option[Int] = SQL("select max(q.codepoint) from qualitometres_points q where q.codequalitometre={idqualito}")
          .on('idqualito -> idqualito)
          .as(scalar[Int].singleOpt)

        // Numbering starts just after the current highest codepoint, or at 1 when the qualitometer
        // has no points. Each tail element increments the counter before it is used, so with a
        // maximum of 4, three new points get 5, 6 and 7 in sequence order.
        var idQualitometerPoint: Int = pk match {
          case Some(v) => v + 1
          case _ => 1
        }

        /* insert qualitometerpoint */
        BatchSql(
          getStringInsert(
            "qualitometres_points",
            List(
              "codequalitometre", "codepoint", "identifiant", "nom",
              "datedebut", "datefin", "profdebut", "proffin",
              "commentaires"
            )
          ),
          getNamedParameter(qualitometerPoints.head, idqualito, idQualitometerPoint),
          qualitometerPoints.tail.map(p => {idQualitometerPoint += 1; getNamedParameter(p, idqualito, idQualitometerPoint)}): _*
        ).execute()
      }

    }
  }

  override def insert(point: QualitometerPoint, idqualito: Double): Option[QualitometerPoint] = {

    database.withConnection { implicit c =>
      // This uses the same numbering rule as the batch insert but reads the maximum as a Double;
      // with a stored maximum of 2, the new point gets 3.
      val pk: Option[Double] = SQL"""
                SELECT MAX(codepoint)
                FROM qualitometres_points
                WHERE codequalitometre=$idqualito
            """.as(scalar[Double].singleOpt)

      val pointId: Double = pk match {
        case Some(v) => v + 1
        case _ => 1
      }

      // The codequalitometre column takes its value from the point itself, while idqualito only
      // scopes the maximum lookup above. RETURNING * lets the stored row be parsed back, and
      // singleOpt gives None if no row comes back.
      SQL"""
                INSERT INTO qualitometres_points (
                    codequalitometre,
                    codepoint,
                    identifiant,
                    nom,
                    datedebut,
                    datefin,
                    profdebut,
                    proffin,
                    commentaires
                ) VALUES (
                    ${point.codequalitometre},
                    $pointId,
                    '031',
                    'Eau',
                    ${getDate(point.start)},
                    ${getDate(point.end)},
                    ${point.startDepth},
                    ${point.endDepth},
                    ${point.comment}
                ) RETURNING *
            """.as(QualitometerPoint.parser.singleOpt)
    }
  }

  /**
    * Fetch all points which meets the search criteria
    *
    * @param idQualito id of the qualitometer
    * @param support   support code
    */
  override def find(idQualito: Double, support: Option[String]): Option[List[QualitometerPoint]] = {
    database.withConnection { implicit c =>
      support match {
        case Some(code) =>
          // Any exception from the query or from parsing becomes None. A successful query with no
          // matching rows gives Some of an empty list.
          Try(
            SQL(findBy("qualitometres_points", Seq("codequalitometre", "identifiant")))
              .on(
                'codequalitometre -> idQualito,
                'identifiant -> code
              )
              .as(QualitometerPoint.parser.*)
          ).toOption

        case None =>
          Try(
            SQL(findBy("qualitometres_points", "codequalitometre"))
              .on('codequalitometre -> idQualito)
              .as(QualitometerPoint.parser.*)
          ).toOption
      }
    }
  }

  /**
   * Builds the nine named parameters for one batch row, with names matching the column list passed
   * to getStringInsert.
   */
  private def getNamedParameter(qualitometerPoint: QualitometerPoint, idqualito: Double, idQualitometerPoint: Int): Seq[NamedParameter] = {
    val dateDebut: Option[Date] = getDate(qualitometerPoint.start)
    val dateFin: Option[Date] = getDate(qualitometerPoint.end)

    Seq(
      NamedParameter.string("codequalitometre" -> idqualito),
      NamedParameter.string("codepoint" -> idQualitometerPoint),
      NamedParameter.string("identifiant" -> "031"),
      NamedParameter.string("nom" -> "Eau"),
      NamedParameter.string("datedebut" -> dateDebut),
      NamedParameter.string("datefin" -> dateFin),
      NamedParameter.string("profdebut" -> qualitometerPoint.startDepth),
      NamedParameter.string("proffin" -> qualitometerPoint.endDepth),
      NamedParameter.string("commentaires" -> qualitometerPoint.comment)
    )

  }

  /**
   * An absent date stays None, and a present one becomes a java.util.Date for the same instant.
   */
  private def getDate(date: Option[DateTime]): Option[Date] = {
    date.map(d => d.toDate)
  }
}
