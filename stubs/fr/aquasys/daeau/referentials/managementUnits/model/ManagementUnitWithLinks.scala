// Stand-in for the maker's data-access library (fr.aquasys.daeau): management unit (aep_uge). Not the original code.
package fr.aquasys.daeau.referentials.managementUnits.model

import anorm._

case class ManagementUnitWithLinks(managementCode: Long, name: Option[String])

object ManagementUnitWithLinks {
  val parser: RowParser[ManagementUnitWithLinks] = Macro.parser[ManagementUnitWithLinks]("codeuge", "nom")
}
