/*
 * Reads the two OASIS export requests, for one exploitation or for several. Each carries a survey
 * id, sender and recipient contributor codes, and the output file name.
 */
package oasis.model

import play.api.libs.json.{Json, Reads}

case class OasisExportInput(exploitationId: Long, surveyId: Long, senderCode: Int, recipientCode: Int, fileName: String)

object OasisExportInput {
  implicit val reads: Reads[OasisExportInput] = Json.reads[OasisExportInput]
}

case class OasisExportsInput(senderCode: Int, recipientCode: Int, exploitationIds: Seq[Long], surveyId: Long, fileName: String)

object OasisExportsInput {
  implicit val reads: Reads[OasisExportsInput] = Json.reads[OasisExportsInput]
}
