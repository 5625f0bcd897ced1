/*
 * Turns a SQL result row into a flat record and then into an ordered sequence of IAVal values. The
 * companion parser reads seventeen nullable columns into a Flow_Etablissements, and toIAVal emits
 * one IAVal per field in the same column order, so both must stay aligned whenever a column is
 * added or moved.
 */
package controllers.exportTmp.STEPFlow.model

import anorm.SqlParser.get
import anorm.{RowParser, ~}
import fr.aquasys.daeau.iaeau.model.IAVal

/**
 * Each field matches the column at the same position, and its type must match what the parser
 * reads there.
 */
case class Flow_Etablissements(col1 : Option[String],
                               col2 : Option[String],
                               col3 : Option[String],
                               col4 : Option[String],
                               col5 : Option[String],
                               col6 : Option[String],
                               col7 : Option[String],
                               col8 : Option[Boolean],
                               col9 : Option[String],
                               col10 : Option[Boolean],
                               col11 : Option[Double],
                               col12 : Option[Double],
                               col13 : Option[String],
                               col14 : Option[String],
                               col15: Option[Int],
                               col16 : Option[Int],
                               col17 : Option[String]
                              ) {
  import fr.aquasys.utils.StringUtil._

  /**
   * Booleans become "TRUE" or "FALSE", and None becomes "". col9 skips stringifyEmptyWithoutQuotes
   * and falls back to "" directly. Integers are widened, so col15 = Some(3) gives Some(3.0).
   */
  def toIAVal: Seq[IAVal] = Seq(new IAVal(stringifyEmptyWithoutQuotes(col1)),
  new IAVal(stringifyEmptyWithoutQuotes(col2)),
  new IAVal(stringifyEmptyWithoutQuotes(col3)),
  new IAVal(stringifyEmptyWithoutQuotes(col4)),
  new IAVal(stringifyEmptyWithoutQuotes(col5)),
  new IAVal(stringifyEmptyWithoutQuotes(col6)),
  new IAVal(stringifyEmptyWithoutQuotes(col7)),
  new IAVal(col8.map(b => {if (b) "TRUE" else "FALSE"}).getOrElse("")),
  new IAVal(col9.getOrElse("")),
  new IAVal(col10.map(b => {if (b) "TRUE" else "FALSE"}).getOrElse("")),
  new IAVal(col11),
  new IAVal(col12),
  new IAVal(stringifyEmptyWithoutQuotes(col13)),
  new IAVal(stringifyEmptyWithoutQuotes(col14)),
  new IAVal(col15.map(_.toDouble)),
  new IAVal(col16.map(_.toDouble)),
  new IAVal(stringifyEmptyWithoutQuotes(col17)) )
}

// Columns are read by position (1 to 17)
object Flow_Etablissements {
  /**
   * Anorm column indices start at 1. A SQL NULL yields None, and a value of an incompatible type
   * makes the row fail to parse.
   */
  implicit val parser: RowParser[Flow_Etablissements] = (
    get[Option[String]](1) ~
    get[Option[String]](2) ~
    get[Option[String]](3) ~
    get[Option[String]](4) ~
    get[Option[String]](5) ~
    get[Option[String]](6) ~
    get[Option[String]](7) ~
    get[Option[Boolean]](8) ~
    get[Option[String]](9) ~
    get[Option[Boolean]](10) ~
    get[Option[Double]](11) ~
    get[Option[Double]](12) ~
    get[Option[String]](13) ~
    get[Option[String]](14) ~
    get[Option[Int]](15) ~
    get[Option[Int]](16) ~
    get[Option[String]](17)
  ) map {
    // The ~ chain nests to the left, so this pattern unpacks it in the same order it was built.
    case col1 ~ col2 ~ col3 ~ col4 ~ col5 ~ col6 ~ col7 ~ col8 ~ col9 ~ col10 ~ col11 ~ col12 ~ col13 ~ col14 ~ col15 ~ col16 ~ col17 =>
      Flow_Etablissements(col1, col2, col3, col4, col5, col6, col7, col8, col9, col10, col11, col12, col13, col14, col15, col16, col17)
  }
}
