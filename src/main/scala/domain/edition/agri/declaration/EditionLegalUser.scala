/*
 * Holds a legal user's contact details as edition strings, with a Jsonx JSON format. The secondary
 * constructor fills it from a Contact, turning codes into labels.
 */
package domain.edition.agri.declaration

import ai.x.play.json.Jsonx
import fr.aquasys.daeau.referentials.city.itf.CityDao
import fr.aquasys.daeau.referentials.contact.Contact
import fr.aquasys.daeau.referentials.sandreCode.dao.SandreCodeDao
import fr.aquasys.utils.StringUtil.formatPhoneNumber
import play.api.libs.json.Format
import util.EditionUtil.getSandreLabel

case class EditionLegalUser(idLegalUser: Option[Int], civilityLegalUser: Option[String], nameLegalUser: Option[String],
                            addressLegalUser: Option[String], additionalAddressLegalUser: Option[String], cityLegalUser: Option[String],
                            postalCodeLegalUser: Option[String], phoneLegalUser: Option[String], mobilePhoneLegalUser: Option[String],
                            emailLegalUser: Option[String]) {

  /**
   * Civility is the CONTACTS.CIVILITE label, looked up with code -1 when unset. The city name
   * comes through CityDao, with an empty code when missing. Both phones are always wrapped in Some
   * after formatting, even when absent. postalBox fills the postal code.
   */
  def this(contact: Contact)(implicit cityDao: CityDao, sandreCodeDao: SandreCodeDao) = this(Some(contact.id),
    Some(getSandreLabel(sandreCodeDao.findByCode("CONTACTS.CIVILITE", contact.civility.getOrElse(-1)))), contact.name, contact.address,
    contact.additionalAddress, cityDao.get(contact.cityCode.getOrElse("")).flatMap(_.name), contact.postalBox,
    Some(formatPhoneNumber(contact.phoneTel.getOrElse(""))), Some(formatPhoneNumber(contact.mobile.getOrElse(""))), contact.email)
}

object EditionLegalUser {
  implicit val format: Format[EditionLegalUser] = Jsonx.formatCaseClass[EditionLegalUser]
}
