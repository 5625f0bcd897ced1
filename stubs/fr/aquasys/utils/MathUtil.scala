// Stand-in for the maker's utility library (fr.aquasys.utils): rounding. Not the original code.
package fr.aquasys.utils

object MathUtil {
  def roundAt2(value: Double): Double = BigDecimal(value).setScale(2, BigDecimal.RoundingMode.HALF_UP).toDouble
}
