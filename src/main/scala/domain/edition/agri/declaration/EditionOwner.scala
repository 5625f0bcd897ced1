/*
 * Holds a sampling point owner's contact details as edition strings, every field but the id
 * defaulting to None, with a Jsonx JSON format.
 */
package domain.edition.agri.declaration

import ai.x.play.json.Jsonx
import fr.aquasys.daeau.referentials.city.itf.CityDao
import fr.aquasys.daeau.referentials.contact.Contact
import fr.aquasys.daeau.referentials.sandreCode.dao.SandreCodeDao
import fr.aquasys.utils.StringUtil.formatPhoneNumber
import play.api.libs.json.Format
import util.EditionUtil.getSandreLabel

case class EditionOwner(idOwner: Option[Int], civilityOwner: Option[String] = None, nameOwner: Option[String] = None,
                        addressOwner: Option[String] = None, additionalAddressOwner: Option[String] = None, cityOwner: Option[String] = None,
                        postalCodeOwner: Option[String] = None, phoneOwner: Option[String] = None, mobilePhoneOwner: Option[String] = None,
                        emailOwner: Option[String] = None) {

  /**
   * Filled from a Contact as EditionLegalUser is. Civility comes from the CONTACTS.CIVILITE label
   * (code -1 when unset) and the city name through CityDao. postalBox fills the postal code, and
   * both phones are always wrapped in Some after formatting.
   */
  def this(contact: Contact)(implicit sandreCodeDao: SandreCodeDao, cityDao: CityDao) = this(Some(contact.id),
    Some(getSandreLabel(sandreCodeDao.findByCode("CONTACTS.CIVILITE", contact.civility.getOrElse(-1)))), contact.name, contact.address,
    contact.additionalAddress, cityDao.get(contact.cityCode.getOrElse("")).flatMap(_.name), contact.postalBox,
    Some(formatPhoneNumber(contact.phoneTel.getOrElse(""))), Some(formatPhoneNumber(contact.mobile.getOrElse(""))), contact.email)
}

object EditionOwner {
  implicit val format: Format[EditionOwner] = Jsonx.formatCaseClass[EditionOwner]
}
