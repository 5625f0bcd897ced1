/*
 * String identifiers for the five station types, kept together as constants.
 */
package constants

object StationTypeConstants {
  val STATION_TYPE_PIEZOMETER = "piezometry"
  val STATION_TYPE_QUALITOMETER = "quality"
  val STATION_TYPE_PLUVIOMETER = "pluviometry"
  val STATION_TYPE_HYDROMETER = "hydrometry"
  val STATION_TYPE_QUALITOMETER_RESEARCH = "research"
}
