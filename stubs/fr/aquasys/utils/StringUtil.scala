// Stand-in for the maker's utility library (fr.aquasys.utils): text helpers. Not the original code.
package fr.aquasys.utils

object StringUtil {
  def stringifyEmptyWithoutQuotes(value: Option[String]): String = value.getOrElse("")

  def formatPhoneNumber(phone: String): String = phone.replaceAll("\\s", "").grouped(2).mkString(" ")
}
