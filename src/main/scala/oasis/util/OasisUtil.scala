/*
 * Helpers for building OASIS XML and describing counting equipment. el renders an optional value
 * as an element, and the other methods look up a material's type name, its OASIS type reference or
 * its serial number.
 */
package oasis.util

import fr.aquasys.daeau.agri_mobile.links.declaration.updatedCounter.UpdatedCounter
import fr.aquasys.daeau.materiel.domain.model.variousMateriel.VariousMateriel
import fr.aquasys.daeau.materiel.itf.variousMateriel.VariousMaterielTypeDao
import fr.aquasys.daeau.referentials.sandreCode.dao.SandreCodeDao

import scala.xml._

object OasisUtil {
  /**
   * None yields an empty NodeSeq, so the element is left out. Some(12) gives <label>12</label>,
   * and the text is escaped when the XML is printed.
   */
  def el(label: String, value: Option[Any]): NodeSeq = value.toSeq.map(v => Elem(null, label, Null, TopScope, true, Text(v.toString)))

  def getCoutingEquipmentType(vm: VariousMateriel)(implicit variousMaterielTypeDao: VariousMaterielTypeDao): Option[String] =
    vm.materielType.flatMap(variousMaterielTypeDao.getVariousMaterielType(_)).flatMap(_.name)

  def getOASISCoutingEquipmentType(vm: VariousMateriel)(implicit sandreCodeDao: SandreCodeDao): Option[String] =
    vm.materielType.flatMap(sandreCodeDao.findByCode("MAT.TYPE_OASIS", _)).flatMap(_.reference)

  /**
   * A material without a serial number gives an empty string.
   */
  def getSerialNumber(vm: VariousMateriel): String = vm.serialNumber.getOrElse("")

  def getSerialNumber(vm: VariousMateriel, updatedCounter: UpdatedCounter): String = getSerialNumber(vm)
}
