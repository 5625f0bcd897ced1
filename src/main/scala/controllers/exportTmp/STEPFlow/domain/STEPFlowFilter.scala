package controllers.exportTmp.STEPFlow.domain

import ai.x.play.json.Jsonx
import org.joda.time.DateTime

case class STEPFlowFilter(idInstallation: Int,
                          codeInstallation: String,
                          codeSelection: Option[String],
                          startDate:Option[DateTime],
                          endDate:Option[DateTime])

object STEPFlowFilter {
  /**
   * Implicit so Play JSON reads and writes filters without passing a format explicitly.
   */
  implicit val format = Jsonx.formatCaseClass[STEPFlowFilter]
}
