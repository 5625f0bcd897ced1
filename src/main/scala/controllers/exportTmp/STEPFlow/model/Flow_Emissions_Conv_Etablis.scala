/*
 * Maps one twelve-column SQL result row into a case class of optional values, then turns it back
 * into a row of IAVal cells for export. The companion's implicit parser fills the fields by column
 * position, and toIAVal emits them in the same order, so the two must change together.
 */
package controllers.exportTmp.STEPFlow.model

import anorm.SqlParser.get
import anorm.~
import fr.aquasys.daeau.iaeau.model.IAVal
import fr.aquasys.utils.StringUtil
import anorm.RowParser

case class Flow_Emissions_Conv_Etablis(
                               col1: Option[String],
                               col2: Option[String],
                               col3: Option[String],
                               col4: Option[String],
                               col5: Option[String],
                               col6: Option[String],
                               col7: Option[String],
                               col8: Option[String],
                               col9: Option[String],
                               col10: Option[String],
                               col11: Option[Double],
                               col12: Option[String]) {
  /**
   * Field order here is the output order. Every column except col11 goes through
   * StringUtil.stringifyEmptyWithoutQuotes; col11 is the only numeric column and is passed to
   * IAVal as an Option[Double] without conversion.
   */
  def toIAVal : Seq[IAVal] = Seq(new IAVal(StringUtil.stringifyEmptyWithoutQuotes(col1)), new IAVal(StringUtil.stringifyEmptyWithoutQuotes(col2)), new IAVal(StringUtil.stringifyEmptyWithoutQuotes(col3)), new IAVal(StringUtil.stringifyEmptyWithoutQuotes(col4)), new IAVal(StringUtil.stringifyEmptyWithoutQuotes(col5)), new IAVal(StringUtil.stringifyEmptyWithoutQuotes(col6)), new IAVal(StringUtil.stringifyEmptyWithoutQuotes(col7)), new IAVal(StringUtil.stringifyEmptyWithoutQuotes(col8)), new IAVal(StringUtil.stringifyEmptyWithoutQuotes(col9)), new IAVal(StringUtil.stringifyEmptyWithoutQuotes(col10)), new IAVal(col11), new IAVal(StringUtil.stringifyEmptyWithoutQuotes(col12)))
}

object Flow_Emissions_Conv_Etablis {

  implicit val parser: RowParser[Flow_Emissions_Conv_Etablis] = {
      // Columns are read by position, not by name, so the query's select list must put these
      // twelve values in this order. A NULL column yields None instead of failing the parse.
      get[Option[String]](1) ~
      get[Option[String]](2) ~
      get[Option[String]](3) ~
      get[Option[String]](4) ~
      get[Option[String]](5) ~
      get[Option[String]](6) ~
      get[Option[String]](7) ~
      get[Option[String]](8) ~
      get[Option[String]](9) ~
      get[Option[String]](10) ~
      get[Option[Double]](11) ~
      get[Option[String]](12) map {
      case col1 ~ col2 ~ col3 ~ col4 ~ col5 ~ col6 ~ col7 ~ col8 ~ col9 ~ col10 ~ col11 ~ col12 =>
        Flow_Emissions_Conv_Etablis(col1, col2, col3, col4, col5, col6, col7, col8, col9, col10, col11, col12)
    }
  }
}
