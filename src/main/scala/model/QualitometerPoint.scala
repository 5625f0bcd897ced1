/*
 * Holds one database row describing a point attached to a qualitometer, built through an Anorm row
 * parser. The parser reads twenty named columns in a fixed order and chains them with ~, and one
 * pattern match turns the result into the case class.
 */
package model

import anorm.{RowParser, SqlParser, ~}
import org.joda.time.DateTime

/**
 * Every field except the two codes is optional, so a NULL column becomes None instead of failing
 * the row.
 */
case class QualitometerPoint(codequalitometre: Double,
                             codepoint: Double,
                             identifier: Option[String],
                             name: Option[String],
                             xWater: Option[Double],
                             yWater: Option[Double],
                             totalLength: Option[Double],
                             flowWidth: Option[Double],
                             xUphill: Option[Double],
                             yUphill: Option[Double],
                             xDownstream: Option[Double],
                             yDownstream: Option[Double],
                             startDepth: Option[Double],
                             endDepth: Option[Double],
                             recommendedDepth: Option[Double],
                             start: Option[DateTime],
                             end: Option[DateTime],
                             recommendation: Option[String],
                             mainItem: Option[String],
                             comment: Option[String])

object QualitometerPoint {

  def parser: RowParser[QualitometerPoint] = {
      // The two code columns are read as plain Double, so a NULL or absent value in either fails
      // the row. Column names differ from field names: column x fills xWater, and xaval fills
      // xDownstream.
      SqlParser.get[Double]("codequalitometre") ~
      SqlParser.get[Double]("codepoint") ~
      SqlParser.get[Option[String]]("identifiant") ~
      SqlParser.get[Option[String]]("nom") ~
      SqlParser.get[Option[Double]]("x") ~
      SqlParser.get[Option[Double]]("y") ~
      SqlParser.get[Option[Double]]("longeurtotale") ~
      SqlParser.get[Option[Double]]("largeurdebit") ~
      SqlParser.get[Option[Double]]("xamont") ~
      SqlParser.get[Option[Double]]("yamont") ~
      SqlParser.get[Option[Double]]("xaval") ~
      SqlParser.get[Option[Double]]("yaval") ~
      SqlParser.get[Option[Double]]("profdebut") ~
      SqlParser.get[Option[Double]]("proffin") ~
      SqlParser.get[Option[Double]]("profondeurrecommandee") ~
      SqlParser.get[Option[DateTime]]("datedebut") ~
      SqlParser.get[Option[DateTime]]("datefin") ~
      SqlParser.get[Option[String]]("recommendation") ~
      SqlParser.get[Option[String]]("objetprincipal") ~
      SqlParser.get[Option[String]]("commentaires") map {
      // The pattern must name exactly as many values, in the same order, as the chain above. Most
      // neighbours share a type, so a swap still compiles and silently misplaces values.
      case codequalitometre ~ codepoint ~ identifier ~ name ~ xWater ~ yWater ~ totalLength ~
        flowWidth ~ xUphill ~ yUphill ~ xDownstream ~ yDownstream ~ startDepth ~ endDepth ~
        recommendedDepth ~ start ~ end ~ recommendation ~ mainItem ~ comment =>
        // Arguments are positional, so their order must match both the pattern and the case class
        // declaration.
        QualitometerPoint(codequalitometre, codepoint, identifier, name, xWater, yWater, totalLength,
          flowWidth, xUphill, yUphill, xDownstream, yDownstream, startDepth, endDepth,
          recommendedDepth, start, end, recommendation, mainItem, comment)
    }
  }
}
