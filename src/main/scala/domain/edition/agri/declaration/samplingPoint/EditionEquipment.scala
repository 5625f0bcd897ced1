/*
 * Builds one flat row of equipment data for an edition from a materiel, its pump, an updated pump
 * and optional count/volume chronicles. Each auxiliary constructor takes fields from its own mix
 * of sources and passes them to the primary constructor. Codes become labels through Sandre
 * lookups and the materiel-type DAO, which callers must have in implicit scope. Rented and shared
 * flags become "OUI", "NON" or an empty string. The companion gives the JSON format used to
 * serialise each row.
 */
package domain.edition.agri.declaration.samplingPoint

import ai.x.play.json.Jsonx
import domain.edition.agri.declaration.samplingPoint.equipment.EditionCountVolume
import fr.aquasys.daeau.agri_mobile.links.declaration.updatedPump.UpdatedPump
import fr.aquasys.daeau.materiel.domain.model.MaterielChronicle
import fr.aquasys.daeau.materiel.domain.model.pump.Pump
import fr.aquasys.daeau.materiel.domain.model.variousMateriel.VariousMateriel
import fr.aquasys.daeau.materiel.itf.variousMateriel.VariousMaterielTypeDao
import fr.aquasys.daeau.referentials.sandreCode.dao.SandreCodeDao
import _root_.util.EditionUtil

/**
 * Every field is an Option that defaults to None, so each constructor sets only what its source
 * provides. Delegation is positional, so the argument order in every `this(...)` call must match
 * this list.
 */
case class EditionEquipment(
  idEquipment: Option[Int] = None,
  numberEquipment: Option[String] = None,
  typeEquipment: Option[String] = None,
  natureEquipment: Option[String] = None,
  categoryEquipment: Option[String] = None,
  maxFlow: Option[Double] = None,
  usingFlow: Option[Double] = None,
  isRented: Option[String] = None,
  isShared: Option[String] = None,
  assignementRate: Option[Double] = None,
  totalVolume: Option[String] = None,
  link_count_volume: Option[Seq[EditionCountVolume]] = None
) {
  /**
   * Materiel-only row: pump type, flows, assignment rate, total volume and chronicles stay None. A
   * missing materielType or mobilityCode is looked up as -1, so the DAO's answer for -1 decides
   * the result. Category is always Some of whatever label getSandreLabel returns.
   */
  def this (variousMateriel : VariousMateriel)(implicit sandreCodeDao: SandreCodeDao, variousMaterielTypeDao : VariousMaterielTypeDao) {
    this (
      Some(variousMateriel.id),
      variousMateriel.reference,
      None,
      variousMaterielTypeDao.getVariousMaterielType(variousMateriel.materielType.getOrElse(-1)).flatMap(_.name),
      Some(EditionUtil.getSandreLabel(sandreCodeDao.findByCode("MAT.MOBILITE", variousMateriel.mobilityCode.getOrElse(-1)))),
      None,
      None,
      variousMateriel.rent match {
        // An unknown flag gives Some("") rather than None, so the field is filled but blank.
        case None => Some("")
        case Some(false) => Some("NON")
        case Some(true) => Some("OUI")
      },
      variousMateriel.isShared match {
        case None => Some("")
        case Some(false) => Some("NON")
        case Some(true) => Some("OUI")
      }
    )
  }

  /**
   * Same as the materiel-only row, plus totalVolume taken as given and one EditionCountVolume per
   * chronicle, in input order. An empty chronicle list gives Some(empty) and not None.
   */
  def this (variousMateriel : VariousMateriel, link_chronicle : Seq[MaterielChronicle], totalVolume : String)(implicit sandreCodeDao: SandreCodeDao, variousMaterielTypeDao : VariousMaterielTypeDao) {
    this (
      Some(variousMateriel.id),
      variousMateriel.reference,
      None,
      variousMaterielTypeDao.getVariousMaterielType(variousMateriel.materielType.getOrElse(-1)).flatMap(_.name),
      Some(EditionUtil.getSandreLabel(sandreCodeDao.findByCode("MAT.MOBILITE", variousMateriel.mobilityCode.getOrElse(-1)))),
      None,
      None,
      variousMateriel.rent match {
        case None => Some("")
        case Some(false) => Some("NON")
        case Some(true) => Some("OUI")
      },
      variousMateriel.isShared match {
        case None => Some("")
        case Some(false) => Some("NON")
        case Some(true) => Some("OUI")
      },
      None,
      Some(totalVolume),
      Some(link_chronicle.map(new EditionCountVolume(_)))
    )
  }

  /**
   * The pump supplies the type label, looked up under "POMPES.TYPE" with pumpType converted to Int
   * or -1, as well as maxFlow and operatingFlow. The materiel supplies the identity, nature,
   * category and flags.
   */
  def this (variousMateriel : VariousMateriel, pump: Pump)(implicit sandreCodeDao: SandreCodeDao, variousMaterielTypeDao : VariousMaterielTypeDao) {
    this (
      Some(variousMateriel.id),
      variousMateriel.reference,
      Some(EditionUtil.getSandreLabel(sandreCodeDao.findByCode("POMPES.TYPE", pump.pumpType.map(_.toInt).getOrElse(-1)))),
      variousMaterielTypeDao.getVariousMaterielType(variousMateriel.materielType.getOrElse(-1)).flatMap(_.name),
      Some(EditionUtil.getSandreLabel(sandreCodeDao.findByCode("MAT.MOBILITE", variousMateriel.mobilityCode.getOrElse(-1)))),
      pump.maxFlow,
      pump.operatingFlow,
      variousMateriel.rent match {
        case None => Some("")
        case Some(false) => Some("NON")
        case Some(true) => Some("OUI")
      },
      variousMateriel.isShared match {
        case None => Some("")
        case Some(false) => Some("NON")
        case Some(true) => Some("OUI")
      }
    )
  }

  /**
   * Combines the pump-based fields with chronicles and total volume. The assignement rate stays
   * None.
   */
  def this (variousMateriel : VariousMateriel, pump: Pump, link_chronicle : Seq[MaterielChronicle], totalVolume : String)(implicit sandreCodeDao: SandreCodeDao, variousMaterielTypeDao : VariousMaterielTypeDao) {
    this (
      Some(variousMateriel.id),
      variousMateriel.reference,
      Some(EditionUtil.getSandreLabel(sandreCodeDao.findByCode("POMPES.TYPE", pump.pumpType.map(_.toInt).getOrElse(-1)))),
      variousMaterielTypeDao.getVariousMaterielType(variousMateriel.materielType.getOrElse(-1)).flatMap(_.name),
      Some(EditionUtil.getSandreLabel(sandreCodeDao.findByCode("MAT.MOBILITE", variousMateriel.mobilityCode.getOrElse(-1)))),
      pump.maxFlow,
      pump.operatingFlow,
      variousMateriel.rent match {
        case None => Some("")
        case Some(false) => Some("NON")
        case Some(true) => Some("OUI")
      },
      variousMateriel.isShared match {
        case None => Some("")
        case Some(false) => Some("NON")
        case Some(true) => Some("OUI")
      }, None, Some(totalVolume),
      Some(link_chronicle.map(new EditionCountVolume(_)))
    )
  }



  /**
   * Pump-only row: the id comes from pump.id converted to Int. Reference, nature, category, rented
   * and shared stay None because no materiel is given.
   */
  def this (pump: Pump, link_chronicle : Seq[MaterielChronicle], totalVolume : String)(implicit sandreCodeDao: SandreCodeDao, variousMaterielTypeDao : VariousMaterielTypeDao) {
    this (
      Some(pump.id.toInt),
      None,
      Some(EditionUtil.getSandreLabel(sandreCodeDao.findByCode("POMPES.TYPE", pump.pumpType.map(_.toInt).getOrElse(-1)))),
      None,
      None,
      pump.maxFlow,
      pump.operatingFlow,
      None,
      None,
      None, Some(totalVolume),
      Some(link_chronicle.map(new EditionCountVolume(_)))
    )
  }

  /**
   * The updated pump supplies every looked-up and flag field, including the type used for nature.
   * Only the reference comes from variousMateriel.
   */
  def this (updatedPump : UpdatedPump, variousMateriel : VariousMateriel, link_chronicle : Seq[MaterielChronicle], totalVolume : String)(implicit sandreCodeDao: SandreCodeDao, variousMaterielTypeDao : VariousMaterielTypeDao) {
    this (
      Some(updatedPump.id.toInt),
      variousMateriel.reference,
      Some(EditionUtil.getSandreLabel(sandreCodeDao.findByCode("POMPES.TYPE", updatedPump.pumpType.map(_.toInt).getOrElse(-1)))),
      variousMaterielTypeDao.getVariousMaterielType(updatedPump.materielType.getOrElse(-1)).flatMap(_.name),
      Some(EditionUtil.getSandreLabel(sandreCodeDao.findByCode("MAT.MOBILITE", updatedPump.mobilityCode.getOrElse(-1)))),
      updatedPump.maxFlow,
      updatedPump.operatingFlow,
      updatedPump.rent match {
        case None => Some("")
        case Some(false) => Some("NON")
        case Some(true) => Some("OUI")
      },
      updatedPump.isShared match {
        case None => Some("")
        case Some(false) => Some("NON")
        // Shared with a known rate appends it to the text, for example a rate of 50.0 gives "OUI
        // 50.0". The same rate is also kept separately in assignementRate.
        case Some(true) => {
          updatedPump.assignmentRate match {
            case Some(r) => Some("OUI " + r)
            case None => Some("OUI")
          }
        }
      },
      updatedPump.assignmentRate, Some(totalVolume),
      Some(link_chronicle.map(new EditionCountVolume(_)))
    )
  }
}

object EditionEquipment {
  /**
   * Derives the Play JSON Format from the primary constructor's fields. It is found implicitly
   * wherever an EditionEquipment is written to or read from JSON.
   */
  implicit val format = Jsonx.formatCaseClass[EditionEquipment]
}
