/*
 * Describes a piezometer's maps, land parcel and section, and parses them from a database row with
 * anorm.
 */
package model.bookmark

case class PiezoInfoGeo(
  idPiezo: Double,
  ignMap: Option[String] = None,
  geoMap: Option[String] = None,
  parcel: Option[String] = None,
  section: Option[String] = None)

object PiezoInfoGeo {
  import anorm.SqlParser.get
  import anorm._

  /**
   * Only codepiezometre is required; the other columns may be null and become None.
   */
  val parser = {
    get[Double]("codepiezometre") ~
    get[Option[String]]("carteign") ~
    get[Option[String]]("cartegeologique")~
    get[Option[String]]("parcelle") ~
    get[Option[String]]("section") map {
      case idPiezo~ignMap~geoMap~parcel~section =>
        PiezoInfoGeo(idPiezo, ignMap, geoMap, parcel, section)
    }
  }
}
