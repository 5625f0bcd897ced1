/*
 * Holds an installation's id and code plus an optional selection code and optional start and end
 * DateTimes, with a derived play-json Format.
 */
package controllers.exportTmp.STEPFlow.domain

import ai.x.play.json.Jsonx
import org.joda.time.DateTime
import play.api.libs.json.JodaReads._, play.api.libs.json.JodaWrites._

case class STEPFlowFilter(idInstallation: Int,
                          codeInstallation: String,
                          codeSelection: Option[String],
                          startDate:Option[DateTime],
                          endDate:Option[DateTime])

object STEPFlowFilter {
  /**
   * Jsonx derives the Format from the case class fields, and the Joda imports supply the DateTime
   * reads and writes it needs.
   */
  implicit val format = Jsonx.formatCaseClass[STEPFlowFilter]
}
