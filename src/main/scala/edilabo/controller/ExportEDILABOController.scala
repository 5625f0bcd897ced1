/*
 * Answers EDILABO export messages with a JSON array, as text, of a station's samples over an
 * optional date range. Each public method validates its message into a parameter case class and
 * answers a 400 JSON error string when that fails. On success it passes samples a function that
 * adds one extra entry per sample: the planned parameters or the analyses. samples then adds each
 * sample's main laboratory, its main producer and its matching point, and serialises the whole
 * array.
 */
package edilabo.controller

import javax.inject.{Inject, Singleton}

import dao.itf.{AnalysisDao, QualitometerPointDao, SampleDao}
import edilabo.domain.{EDILABOParamPlanning, EDILABOParamRAI}
import fr.aquasys.daeau.contributor.domain.ContributorEDILABO
import fr.aquasys.daeau.referentials.contributor.itf.ContributorsDao
import fr.aquasys.rabbitmq.util.{ErrorUtil, LogUtil}
import model.{QualitometerPoint, SampleEdilabo}
import org.joda.time.DateTime
import play.api.libs.json.JodaWrites._
import play.api.libs.json._
import quesu.model.AnalysisFull

@Singleton
class ExportEDILABOController @Inject()(sampleDao: SampleDao, analysisDao: AnalysisDao, pointDao: QualitometerPointDao,
                                        contributorsDao: ContributorsDao)(implicit logUtil: LogUtil) {
  /**
   * Derived writers that Json.toJson uses for the point field and the analysis rows built in this
   * controller.
   */
  private implicit val pointWrites: Writes[QualitometerPoint] = Json.writes[QualitometerPoint]
  private implicit val analysisFullWrites: Writes[AnalysisFull] = Json.writes[AnalysisFull]

  def exportPlanning(message: JsValue): String = message.validate[EDILABOParamPlanning].fold(
    e => ErrorUtil.getJsonError(logUtil, s"Invalid EDILABO planning message: $e", 400),
    p => samples(p.id, p.startDate, p.endDate)(s =>
      "parameters" -> Json.toJson(analysisDao.find(p.codeBss, s.id.toInt, p.listParam, p.groupParam, p.selectParam))))

  def exportRAI(message: JsValue): String = message.validate[EDILABOParamRAI].fold(
    e => ErrorUtil.getJsonError(logUtil, s"Invalid EDILABO RAI message: $e", 400),
    p => samples(p.id, p.startDate, p.endDate)(s => "analyses" -> Json.toJson(analysisDao.getAnalyses(p.codeBss, s.id.toInt))))

  // each sample of the station and period with its laboratory, producer and point, plus the handler's entry
  private def samples(id: Double, start: Option[DateTime], end: Option[DateTime])(entry: SampleEdilabo => (String, JsValue)): String =
    JsArray(sampleDao.getByDate(id, start, end).map { s =>
      // The point code comes from the sample's qualitometer and operation, and the point is the
      // one among that qualitometer's points with this code. point is None when either lookup
      // finds nothing.
      val point = sampleDao.getcodePoint(s.qualitometer.toInt, s.operation.toInt)
        .flatMap(code => pointDao.find(s.qualitometer, None).flatMap(_.find(_.codepoint == code)))
      // The handler's entry is added last with +, so it replaces any sample field that has the
      // same key.
      Json.toJson(s).as[JsObject] ++ Json.obj("LaboPrincipal" -> contributor(s.codeLaboPrincipal),
        "ProducteurPrincipal" -> contributor(s.codeProducteurPrincipal), "point" -> point) + entry(s)
    }).toString

  /**
   * A missing code or an unknown contributor gives None. The Double code is truncated to Int for
   * the lookup.
   */
  private def contributor(code: Option[Double]): Option[ContributorEDILABO] =
    code.flatMap(c => contributorsDao.getWithId(c.toInt)).map(c => ContributorEDILABO(c.id, c.name, c.siret))
}
