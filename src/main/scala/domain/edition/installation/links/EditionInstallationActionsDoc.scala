/*
 * Pairs a visit action document's name with a pictures URL built from that name, and gives the
 * pair a Jsonx format.
 */
package domain.edition.installation.links

import ai.x.play.json.Jsonx
import domain.edition.installation.util.EditionInstallationUtil
import fr.aquasys.daeau.campaign.links.visit.action.VisitActionDocument
import play.api.libs.json.Format

case class EditionInstallationActionsDoc(name: Option[String], url: Option[String]) {
  /**
   * A document without a name gets no url either, since getPicturesUrl is applied only to a
   * present name.
   */
  def this(document: VisitActionDocument) = this(document.name, document.name.map(EditionInstallationUtil.getPicturesUrl))
}

object EditionInstallationActionsDoc {
  implicit val format: Format[EditionInstallationActionsDoc] = Jsonx.formatCaseClass[EditionInstallationActionsDoc]
}
