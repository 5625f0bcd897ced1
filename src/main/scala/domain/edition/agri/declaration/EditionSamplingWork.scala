/*
 * Holds a sample casing's work details as edition text, with a Jsonx JSON format.
 */
package domain.edition.agri.declaration

import ai.x.play.json.Jsonx
import fr.aquasys.daeau.agri_mobile.links.exploitation.samplingPoint.sampleCasing.SampleCasing
import play.api.libs.json.Format

case class EditionSamplingWork(depth: Option[Double] = None, realisationDate: Option[String] = None, declarationDate: Option[String] = None,
                               receiptNumber: Option[String] = None, receiptDate: Option[String] = None, cementation: Option[String] = None,
                               concreteCoping: Option[String] = None, protectionHead: Option[String] = None,
                               copingHeight: Option[Double] = None) {

  /**
   * Dates become dd/MM/YYYY text and the three yes/no flags become OUI or NON. An unset date or
   * flag stays None rather than printing a default.
   */
  def this(casing: SampleCasing) = this(casing.depth, casing.realisationDate.map(_.toString("dd/MM/YYYY")),
    casing.declarationDate.map(_.toString("dd/MM/YYYY")), casing.receiptNumber, casing.receiptDate.map(_.toString("dd/MM/YYYY")),
    casing.cementation.map(if (_) "OUI" else "NON"), casing.concreteCoping.map(if (_) "OUI" else "NON"),
    casing.protectionHead.map(if (_) "OUI" else "NON"), casing.copingHeight)
}

object EditionSamplingWork {
  implicit val format: Format[EditionSamplingWork] = Jsonx.formatCaseClass[EditionSamplingWork]
}
