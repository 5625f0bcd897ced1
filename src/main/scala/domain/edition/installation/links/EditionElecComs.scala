/*
 * Converts an ElecCom into a record for JSON, turning its boolean electricity and telecom flags
 * into OUI or NON text, with a Jsonx format in the companion.
 */
package domain.edition.installation.links

import ai.x.play.json.Jsonx
import fr.aquasys.daeau.installation.links.elecCom.ElecCom
import play.api.libs.json.Format

case class EditionElecComs(idStation: Option[Long] = None, electricity: Option[String] = None, telecom: Option[String] = None,
                           comment: Option[String] = None) {
  /**
   * Some(true) becomes Some("OUI"), Some(false) becomes Some("NON"), and None stays None.
   */
  def this(elecCom: ElecCom) = this(Some(elecCom.idStation), elecCom.electricity.map(if (_) "OUI" else "NON"),
    elecCom.telecom.map(if (_) "OUI" else "NON"), elecCom.comment)
}

object EditionElecComs {
  implicit val format: Format[EditionElecComs] = Jsonx.formatCaseClass[EditionElecComs]
}
