/*
 * Reads the two EDILABO export requests from JSON. Both need a station id and a codeBss and take
 * an optional date range. The planning request also takes optional parameter list, group and
 * selection filters.
 */
package edilabo.domain

import org.joda.time.DateTime
import play.api.libs.json.JodaReads._
import play.api.libs.json.{Json, Reads}

case class EDILABOParamPlanning(id: Double, codeBss: String, startDate: Option[DateTime], endDate: Option[DateTime],
                                listParam: Option[Seq[Int]], groupParam: Option[String], selectParam: Option[String])

object EDILABOParamPlanning {
  implicit val reads: Reads[EDILABOParamPlanning] = Json.reads[EDILABOParamPlanning]
}

case class EDILABOParamRAI(id: Double, codeBss: String, startDate: Option[DateTime], endDate: Option[DateTime])

object EDILABOParamRAI {
  implicit val reads: Reads[EDILABOParamRAI] = Json.reads[EDILABOParamRAI]
}
