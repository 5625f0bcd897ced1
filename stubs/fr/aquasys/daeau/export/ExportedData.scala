// Stand-in for the maker's data-access library (fr.aquasys.daeau): one cell of an exported table. Not the original code.
package fr.aquasys.daeau.export

case class ExportedData(value: Option[String], cellType: Option[String] = None, color: Option[String] = None,
                        format: Option[String] = None, forceZero: Option[String] = None, forceType: Option[String] = None)
