// Stand-in for the maker's data-access library (fr.aquasys.daeau): SANDRE code. Not the original code.
package fr.aquasys.daeau.referentials.sandreCode.model

import anorm._

case class SandreCode(field: String, code: Int, name: String, reference: Option[String], comment: Option[String])

object SandreCode {
  val parser: RowParser[SandreCode] = Macro.parser[SandreCode]("champ", "code", "libelle", "codereference", "commentaire")
}
