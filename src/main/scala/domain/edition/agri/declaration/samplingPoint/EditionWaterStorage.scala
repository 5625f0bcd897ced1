/*
 * Builds display-ready water storage records from either a sample tank or a declared tank, turning
 * raw codes into readable text. Both constructors format capacity and recovery flow with thousand
 * separators and resolve filling mode, type and period codes to labels through the implicit sandre
 * code DAO. They pass the used percentage and comment through unchanged. The companion's format
 * serialises the result to JSON.
 */
package domain.edition.agri.declaration.samplingPoint

import play.api.libs.json.Format

import fr.aquasys.daeau.agri_mobile.links.declaration.installation.tank.DeclarationTankWithLinks
import fr.aquasys.daeau.agri_mobile.links.exploitation.samplingPoint.sampleTank.SampleTankWithLinks
import ai.x.play.json.Jsonx
import fr.aquasys.daeau.referentials.sandreCode.dao.SandreCodeDao
import util.{EditionUtil, StringUtil}

/**
 * Text fields default to Some("") while the id, capacity, flow and percentage default to None, so
 * a default instance carries empty strings for its text fields.
 */
case class EditionWaterStorage(
                                idWaterStorage: Option[Long] = None,
                                capacity: Option[String] = None,
                                recoveryFlow: Option[String] = None,
                                fillingMode: Option[String] = Some(""),
                                fillingType: Option[String] = Some(""),
                                fillingPeriod: Option[String] = Some(""),
                                percentUsagePart: Option[Double] = None,
                                comment: Option[String] = Some("")) {

  /**
   * A missing mode, type or period code is looked up as 0, so every label lookup still runs; the
   * period label and the season suffix are then joined with no separator.
   */
  def this(sampleTank: SampleTankWithLinks)(implicit sandreCodeDao: SandreCodeDao) =
    this(
      sampleTank.idTank,
      StringUtil.getThousandFormat(sampleTank.capacity),
      StringUtil.getThousandFormat(sampleTank.recoveryFlow),
      Some(EditionUtil.getSandreLabel(sandreCodeDao.findByCode("PREL_AGRI.MODE_REMPLISSAGE", sampleTank.fillingMode.map(_.toInt).getOrElse(0)))),
      Some(EditionUtil.getSandreLabel(sandreCodeDao.findByCode("PREL_AGRI.TYPE_REMPLISSAGE", sampleTank.fillingType.map(_.toInt).getOrElse(0)))),
      Some(Seq(EditionUtil.getSandreLabel(sandreCodeDao.findByCode("PREL_AGRI.PERIODE_REMPLISSAGE", sampleTank.fillingPeriod.map(_.toInt).getOrElse(0))),
        // filling period 2 lists the linked seasons
        if(!sampleTank.fillingPeriod.contains(2))
          ""
        else {
          // Walks the full season list in its own order and keeps each season whose code appears
          // among the tank's linked periods, so seasons come out in list order, at most once each.
          val seasons = sandreCodeDao.getSandreList("USAGES.PERIODES_DETAILS")
            .foldLeft(Seq.empty[String])((acc, sandreCode) =>
              if(sampleTank.link_periodes.getOrElse(Seq()).find(_.idPeriode.contains(sandreCode.code)).isDefined)
                acc :+ sandreCode.name
              else
                acc
            )
          // For a period label L with matching seasons A and B this gives "(A, B)" and the field
          // becomes "L(A, B)"; with no matching season it is "()".
          s"(${seasons.mkString(", ")})"
        }).mkString("")),
      sampleTank.usedPercentage,
      sampleTank.comment)

  /**
   * Mirrors the sample tank constructor field for field for a declared tank, including the season
   * suffix for period 2.
   */
  def this(updatedTank: DeclarationTankWithLinks)(implicit sandreCodeDao: SandreCodeDao) =
    this(
      updatedTank.idTank,
      StringUtil.getThousandFormat(updatedTank.capacity),
      StringUtil.getThousandFormat(updatedTank.recoveryFlow),
      Some(EditionUtil.getSandreLabel(sandreCodeDao.findByCode("PREL_AGRI.MODE_REMPLISSAGE", updatedTank.fillingMode.map(_.toInt).getOrElse(0)))),
      Some(EditionUtil.getSandreLabel(sandreCodeDao.findByCode("PREL_AGRI.TYPE_REMPLISSAGE", updatedTank.fillingType.map(_.toInt).getOrElse(0)))),
      Some(Seq(EditionUtil.getSandreLabel(sandreCodeDao.findByCode("PREL_AGRI.PERIODE_REMPLISSAGE", updatedTank.fillingPeriod.map(_.toInt).getOrElse(0))),
        // filling period 2 lists the linked seasons
        if(!updatedTank.fillingPeriod.contains(2))
          ""
        else {
          val seasons = sandreCodeDao.getSandreList("USAGES.PERIODES_DETAILS")
            .foldLeft(Seq.empty[String])((acc, sandreCode) =>
              if(updatedTank.link_periodes.getOrElse(Seq()).find(_.idPeriode.contains(sandreCode.code)).isDefined)
                acc :+ sandreCode.name
              else
                acc
            )
          s"(${seasons.mkString(", ")})"
        }).mkString("")),
      updatedTank.usedPercentage,
      updatedTank.comment)
}

object EditionWaterStorage {
  /**
   * The format is derived by macro from the case class fields and is used to write and read
   * instances as JSON.
   */
  implicit val format: Format[EditionWaterStorage] = Jsonx.formatCaseClass[EditionWaterStorage]
}
