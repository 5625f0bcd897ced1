/*
 * Maps one SQL result row of eleven positional columns into a record, then turns that record into
 * a sequence of IAVal values in the same column order. The implicit parser reads columns 1 to 11
 * by position, so the query's select order must match it. toIAVal passes ten text columns through
 * StringUtil and hands the numeric tenth column over as it is.
 */
package controllers.exportTmp.STEPFlow.model

import anorm.SqlParser._
import anorm.{RowParser, ~}
import fr.aquasys.daeau.iaeau.model.IAVal
import fr.aquasys.utils.StringUtil

case class Flow_Declaration_Etablis(
  col1: Option[String],
  col2: Option[String],
  col3: Option[String],
  col4: Option[String],
  col5: Option[String],
  col6: Option[String],
  col7: Option[String],
  col8: Option[String],
  col9: Option[String],
  col10: Option[Double],
  col11: Option[String]) {

  /**
   * The output keeps col1 to col11 order, so reordering entries shifts every later position; only
   * col10 skips the string conversion.
   */
  def toIAVal: Seq [IAVal] = Seq (
    new IAVal (StringUtil.stringifyEmptyWithoutQuotes(col1)),
    new IAVal (StringUtil.stringifyEmptyWithoutQuotes(col2)),
    new IAVal (StringUtil.stringifyEmptyWithoutQuotes(col3)),
    new IAVal (StringUtil.stringifyEmptyWithoutQuotes(col4)),
    new IAVal (StringUtil.stringifyEmptyWithoutQuotes(col5)),
    new IAVal (StringUtil.stringifyEmptyWithoutQuotes(col6)),
    new IAVal (StringUtil.stringifyEmptyWithoutQuotes(col7)),
    new IAVal (StringUtil.stringifyEmptyWithoutQuotes(col8)),
    new IAVal (StringUtil.stringifyEmptyWithoutQuotes(col9)),
    new IAVal(col10),
    new IAVal (StringUtil.stringifyEmptyWithoutQuotes(col11))
  )
}

object Flow_Declaration_Etablis {
  implicit val parser: RowParser[Flow_Declaration_Etablis] = {
      // Columns are read by position, not by name, starting at 1. Column 10 must be numeric.
      get[Option[String]](1) ~
      get[Option[String]](2) ~
      get[Option[String]](3) ~
      get[Option[String]](4) ~
      get[Option[String]](5) ~
      get[Option[String]](6) ~
      get[Option[String]](7) ~
      get[Option[String]](8) ~
      get[Option[String]](9) ~
      get[Option[Double]](10) ~
      get[Option[String]](11) map {
      case col1 ~ col2 ~ col3 ~ col4 ~ col5 ~ col6 ~ col7 ~ col8 ~ col9 ~ col10 ~ col11 =>
        Flow_Declaration_Etablis(col1, col2, col3, col4, col5, col6, col7, col8, col9, col10, col11)
    }
  }
}
