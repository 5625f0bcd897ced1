// Stand-in for the maker's utility library (fr.aquasys.utils): station types. Not the original code.
package fr.aquasys.utils

object StationTypeUtil {
  val PIEZOMETRY = "piezometry"
  val HYDROMETRY = "hydrometry"
  val PLUVIOMETRY = "pluviometry"

  def StationType(stationType: String): String = stationType
}
