// Stand-in for the maker's data-access library (fr.aquasys.daeau): one value of an exported row, text or number. Not the original code.
package fr.aquasys.daeau.iaeau.model

case class IAVal(text: Option[String], number: Option[Double]) {
  def this(text: String) = this(Some(text), None)
  def this(number: Option[Double]) = this(None, number)
}
