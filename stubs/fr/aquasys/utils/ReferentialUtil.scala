// Stand-in for the maker's utility library (fr.aquasys.utils): SANDRE labels. Not the original code.
package fr.aquasys.utils

import fr.aquasys.daeau.referentials.sandreCode.model.SandreCode

object ReferentialUtil {
  def getSandreLabel(field: String, code: Long, sandreCodes: Seq[SandreCode]): String =
    sandreCodes.find(s => s.field == field && s.code == code).map(_.name).getOrElse("")
}
