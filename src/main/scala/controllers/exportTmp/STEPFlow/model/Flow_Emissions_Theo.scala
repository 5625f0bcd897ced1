/*
 * Maps one eight-column SQL result row, read by position, into a case class and then into an
 * ordered sequence of IAVal cells for export. The implicit companion parser builds the instance,
 * and toIAVal keeps the same column order.
 */
package controllers.exportTmp.STEPFlow.model

import fr.aquasys.daeau.iaeau.model.IAVal
import fr.aquasys.utils.StringUtil._
import anorm.SqlParser.get
import anorm.{RowParser, ~}

case class Flow_Emissions_Theo (col1  : Option[String],
                                col2  : Option[Int],
                                col3  : Option[String],
                                col4  : Option[String],
                                col5  : Option[String],
                                col6  : Option[String],
                                col7  : Option[Double],
                                col8  : Option[Double]) {

  def toIAVal = {
    // col2 becomes its decimal text, or an empty string when null; col5 is text parsed to Double,
    // so non-numeric text throws NumberFormatException; col7 and col8 pass through as Options.
    Seq[IAVal](new IAVal(stringifyEmptyWithoutQuotes(col1)), new IAVal(col2.map(_.toString).getOrElse("")), new IAVal(stringifyEmptyWithoutQuotes(col3)), new IAVal(stringifyEmptyWithoutQuotes(col4)), new IAVal(col5.map(_.toDouble)), new IAVal(stringifyEmptyWithoutQuotes(col6)), new IAVal(col7), new IAVal(col8))
  }
}

object Flow_Emissions_Theo {
  implicit val parser: RowParser[Flow_Emissions_Theo] = {
    // Columns are fetched by index starting at 1, so the query must select them in this order.
    get[Option[String]](1) ~
      get[Option[Int]](2) ~
      get[Option[String]](3) ~
      get[Option[String]](4) ~
      get[Option[String]](5) ~
      get[Option[String]](6) ~
      get[Option[Double]](7) ~
      get[Option[Double]](8) map {
      case col1 ~ col2 ~ col3 ~ col4 ~ col5 ~ col6 ~ col7 ~ col8 =>
        Flow_Emissions_Theo(col1, col2, col3, col4, col5, col6, col7, col8)
    }
  }
}
