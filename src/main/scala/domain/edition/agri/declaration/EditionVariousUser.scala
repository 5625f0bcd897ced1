/*
 * Maps a person tied to an agricultural declaration into a flat record of display strings, and
 * reads and writes that record as JSON. Four secondary constructors build it from a contact, from
 * a farm contributor plus its contact, or from an updated contributor with or without a contact.
 * They resolve coded values into labels through the implicit SandreCodeDao and city names through
 * the implicit CityDao. The companion's Format reads each of the thirteen JSON keys on its own,
 * reports every field error at once, and writes the fields back under the same keys, leaving out
 * the ones that are None.
 */
package domain.edition.agri.declaration

import java.io.{PrintWriter, StringWriter}

import fr.aquasys.daeau.referentials.contact.Contact
import fr.aquasys.daeau.referentials.sandreCode.dao.SandreCodeDao
import fr.aquasys.daeau.referentials.city.itf.CityDao
import fr.aquasys.daeau.agri_mobile.links.exploitation.contributors.ExploitationContributor
import fr.aquasys.daeau.agri_mobile.links.declaration.updatedContributor.UpdatedContributorWithLinks
import ai.x.play.json.JsLookupResultExtensions
import play.api.libs.json._
import fr.aquasys.utils.StringUtil.formatPhoneNumber
import _root_.util.EditionUtil.getSandreLabel

/**
 * Each field defaults to Some("") or Some(-1) rather than None, so a record built with defaults
 * writes those values into the JSON instead of leaving the keys out.
 */
case class EditionVariousUser(idVariousUser: Option[Int] = Some(-1),
                              jobUser: Option[String] = Some(""),
                              civilityVariousUser: Option[String] = Some(""),
                              nameVariousUser: Option[String] = Some(""),
                              birthDateVariousUser: Option[String] = Some(""),
                              addressVariousUser: Option[String] = Some(""),
                              additionalAddressVariousUser: Option[String] = Some(""),
                              cityVariousUser: Option[String] = Some(""),
                              postalCodeVariousUser: Option[String] = Some(""),
                              phoneVariousUser: Option[String] = Some(""),
                              mobilePhoneVariousUser: Option[String] = Some(""),
                              faxVariousUser: Option[String] = Some(""),
                              emailVariousUser: Option[String] = Some("")
                             ) {

  /**
   * Takes the job as None, so writes drops that key. A missing civility becomes -1 before the
   * CONTACTS.CIVILITE lookup. A missing city code is looked up as an empty string, and an unknown
   * city or a city without a name gives None. Missing phone, mobile or fax values are passed to
   * formatPhoneNumber as empty strings, so those three fields are always Some. The birth date,
   * when present, is rendered with the pattern "dd/MM/YYYY".
   */
  def this(contact: Contact)(implicit sandreCodeDao: SandreCodeDao, cityDao: CityDao) = this(
    Some(contact.id),
    None,
    Some(getSandreLabel(sandreCodeDao.findByCode("CONTACTS.CIVILITE", contact.civility.map(_.toInt).getOrElse(-1)))),
    contact.name,
    contact.birthdate.map(_.toString("dd/MM/YYYY")),
    contact.address,
    contact.additionalAddress,
    cityDao.get(contact.cityCode.getOrElse("")).flatMap(_.name),
    contact.postalBox,
    Some(formatPhoneNumber(contact.phoneTel.getOrElse(""))),
    Some(formatPhoneNumber(contact.mobile.getOrElse(""))),
    Some(formatPhoneNumber(contact.fax.getOrElse(""))),
    contact.email
  )

  /**
   * Matches the contact-only constructor except for the job. The job is the
   * EXPLOITATIONS.TYPEINTERVENANT label of the contributor's type, and a missing type is looked up
   * as code 2.
   */
  def this(exploitationContributor: ExploitationContributor, contact : Contact)(implicit sandreCodeDao: SandreCodeDao, cityDao: CityDao) = this(
    Some(contact.id),
    Some(getSandreLabel(sandreCodeDao.findByCode("EXPLOITATIONS.TYPEINTERVENANT", exploitationContributor.contributorType.getOrElse(2)))),
    Some(getSandreLabel(sandreCodeDao.findByCode("CONTACTS.CIVILITE", contact.civility.map(_.toInt).getOrElse(-1)))),
    contact.name,
    contact.birthdate.map(_.toString("dd/MM/YYYY")),
    contact.address,
    contact.additionalAddress,
    cityDao.get(contact.cityCode.getOrElse("")).flatMap(_.name),
    contact.postalBox,
    Some(formatPhoneNumber(contact.phoneTel.getOrElse(""))),
    Some(formatPhoneNumber(contact.mobile.getOrElse(""))),
    Some(formatPhoneNumber(contact.fax.getOrElse(""))),
    contact.email
  )

  /**
   * Takes the id, name, address, postal code, phones and email from the updated contributor, and
   * only civility and birth date from the contact. The job uses the first entry of
   * link_contributorTypes. For example, with no links or an empty list, headOption is None and
   * code 2 is looked up. The id is narrowed to Int with toInt.
   */
  def this(updatedContributor : UpdatedContributorWithLinks, contact : Option[Contact])(implicit sandreCodeDao: SandreCodeDao, cityDao: CityDao) = this(
    updatedContributor.idContributor.map(_.toInt),
    Some(getSandreLabel(sandreCodeDao.findByCode("EXPLOITATIONS.TYPEINTERVENANT", updatedContributor.link_contributorTypes.getOrElse(Seq()).headOption.map(_.contributorType).getOrElse(2)))),
    contact match {
      // Civility is resolved only when a contact exists, and a missing civility on that contact
      // becomes -1.
      case Some(c) => Some(getSandreLabel(sandreCodeDao.findByCode("CONTACTS.CIVILITE", c.civility.map(_.toInt).getOrElse(-1))))
      case None => None
    },
    updatedContributor.name,
    contact match {
      // Without a contact the birth date is None, so writes omits the key. This differs from the
      // single-argument constructor, which writes "".
      case Some(c) => c.birthdate.map(_.toString("dd/MM/YYYY"))
      case None => None
    },
    updatedContributor.road,
    updatedContributor.addressComplement,
    cityDao.get(updatedContributor.cityCode.getOrElse("")).flatMap(_.name),
    updatedContributor.postalCode,
    Some(formatPhoneNumber(updatedContributor.phoneTel.getOrElse(""))),
    Some(formatPhoneNumber(updatedContributor.mobile.getOrElse(""))),
    Some(formatPhoneNumber(updatedContributor.fax.getOrElse(""))),
    updatedContributor.email
  )

  /**
   * Takes the same values as the two-argument constructor with no contact, except that civility
   * and birth date are Some("") instead of None. The JSON therefore carries empty strings for
   * those two keys rather than leaving them out.
   */
  def this(updatedContributor : UpdatedContributorWithLinks)(implicit sandreCodeDao: SandreCodeDao, cityDao: CityDao) = this(
    updatedContributor.idContributor.map(_.toInt),
    Some(getSandreLabel(sandreCodeDao.findByCode("EXPLOITATIONS.TYPEINTERVENANT", updatedContributor.link_contributorTypes.getOrElse(Seq()).headOption.map(_.contributorType).getOrElse(2)))),
    Some(""),
    updatedContributor.name,
    Some(""),
    updatedContributor.road,
    updatedContributor.addressComplement,
    cityDao.get(updatedContributor.cityCode.getOrElse("")).flatMap(_.name),
    updatedContributor.postalCode,
    Some(formatPhoneNumber(updatedContributor.phoneTel.getOrElse(""))),
    Some(formatPhoneNumber(updatedContributor.mobile.getOrElse(""))),
    Some(formatPhoneNumber(updatedContributor.fax.getOrElse(""))),
    updatedContributor.email
  )
}

/**
 * Keeps the implicit Format where play-json's implicit search finds it when this type is read or
 * written.
 */
object EditionVariousUser {
  implicit val format = new Format[EditionVariousUser] {
    // Reads all thirteen fields before deciding anything, so a single failed read lists the errors
    // of every bad field rather than only the first.
    override def reads(json: JsValue): JsResult[EditionVariousUser] = {
      // Each field is read the same way. The value at the key is validated as an Option and its
      // error path is set to the key, so errors point at the field. The blocks for the other
      // twelve keys repeat this pattern.
      val idVariousUserResult:JsResult[Option[Int]] = {
        val lookup = json \ "idVariousUser"
        val path = JsPath() \ "idVariousUser"
        val resolved = path.asSingleJsResult(json)
        val result = lookup match {
          case JsDefined(_) => lookup.validateAuto[Option[Int]].repath(path)
          case _ => lookup.validateAuto[Option[Int]].repath(path)
        }
        // A success is kept as it is. On failure, asSingleJsResult is tried first. If the key does
        // not resolve to a single value, that lookup error is reported. If it does resolve, the
        // validation error from result is reported instead.
        result match {
          case s: JsSuccess[Option[Int]] => s
          case _ => resolved.flatMap(_ => result)
        }
      }

      // Follows the same lookup and error rule as idVariousUser, typed as Option[String].
      val jobUserResult:JsResult[Option[String]] = {
        val lookup = json \ "jobUser"
        val path = JsPath() \ "jobUser"
        val resolved = path.asSingleJsResult(json)
        val result = lookup match {
          case JsDefined(_) => lookup.validateAuto[Option[String]].repath(path)
          case _ => lookup.validateAuto[Option[String]].repath(path)
        }
        result match {
          case s: JsSuccess[Option[String]] => s
          case _ => resolved.flatMap(_ => result)
        }
      }

      val civilityVariousUserResult:JsResult[Option[String]] = {
        val lookup = json \ "civilityVariousUser"
        val path = JsPath() \ "civilityVariousUser"
        val resolved = path.asSingleJsResult(json)
        val result = lookup match {
          case JsDefined(_) => lookup.validateAuto[Option[String]].repath(path)
          case _ => lookup.validateAuto[Option[String]].repath(path)
        }
        result match {
          case s: JsSuccess[Option[String]] => s
          case _ => resolved.flatMap(_ => result)
        }
      }

      val nameVariousUserResult:JsResult[Option[String]] = {
        val lookup = json \ "nameVariousUser"
        val path = JsPath() \ "nameVariousUser"
        val resolved = path.asSingleJsResult(json)
        val result = lookup match {
          case JsDefined(_) => lookup.validateAuto[Option[String]].repath(path)
          case _ => lookup.validateAuto[Option[String]].repath(path)
        }
        result match {
          case s: JsSuccess[Option[String]] => s
          case _ => resolved.flatMap(_ => result)
        }
      }

      val birthDateVariousUserResult:JsResult[Option[String]] = {
        val lookup = json \ "birthDateVariousUser"
        val path = JsPath() \ "birthDateVariousUser"
        val resolved = path.asSingleJsResult(json)
        val result = lookup match {
          case JsDefined(_) => lookup.validateAuto[Option[String]].repath(path)
          case _ => lookup.validateAuto[Option[String]].repath(path)
        }
        result match {
          case s: JsSuccess[Option[String]] => s
          case _ => resolved.flatMap(_ => result)
        }
      }

      val addressVariousUserResult:JsResult[Option[String]] = {
        val lookup = json \ "addressVariousUser"
        val path = JsPath() \ "addressVariousUser"
        val resolved = path.asSingleJsResult(json)
        val result = lookup match {
          case JsDefined(_) => lookup.validateAuto[Option[String]].repath(path)
          case _ => lookup.validateAuto[Option[String]].repath(path)
        }
        result match {
          case s: JsSuccess[Option[String]] => s
          case _ => resolved.flatMap(_ => result)
        }
      }

      val additionalAddressVariousUserResult:JsResult[Option[String]] = {
        val lookup = json \ "additionalAddressVariousUser"
        val path = JsPath() \ "additionalAddressVariousUser"
        val resolved = path.asSingleJsResult(json)
        val result = lookup match {
          case JsDefined(_) => lookup.validateAuto[Option[String]].repath(path)
          case _ => lookup.validateAuto[Option[String]].repath(path)
        }
        result match {
          case s: JsSuccess[Option[String]] => s
          case _ => resolved.flatMap(_ => result)
        }
      }

      val cityVariousUserResult:JsResult[Option[String]] = {
        val lookup = json \ "cityVariousUser"
        val path = JsPath() \ "cityVariousUser"
        val resolved = path.asSingleJsResult(json)
        val result = lookup match {
          case JsDefined(_) => lookup.validateAuto[Option[String]].repath(path)
          case _ => lookup.validateAuto[Option[String]].repath(path)
        }
        result match {
          case s: JsSuccess[Option[String]] => s
          case _ => resolved.flatMap(_ => result)
        }
      }

      val postalCodeVariousUserResult:JsResult[Option[String]] = {
        val lookup = json \ "postalCodeVariousUser"
        val path = JsPath() \ "postalCodeVariousUser"
        val resolved = path.asSingleJsResult(json)
        val result = lookup match {
          case JsDefined(_) => lookup.validateAuto[Option[String]].repath(path)
          case _ => lookup.validateAuto[Option[String]].repath(path)
        }
        result match {
          case s: JsSuccess[Option[String]] => s
          case _ => resolved.flatMap(_ => result)
        }
      }

      val phoneVariousUserResult:JsResult[Option[String]] = {
        val lookup = json \ "phoneVariousUser"
        val path = JsPath() \ "phoneVariousUser"
        val resolved = path.asSingleJsResult(json)
        val result = lookup match {
          case JsDefined(_) => lookup.validateAuto[Option[String]].repath(path)
          case _ => lookup.validateAuto[Option[String]].repath(path)
        }
        result match {
          case s: JsSuccess[Option[String]] => s
          case _ => resolved.flatMap(_ => result)
        }
      }

      val mobilePhoneVariousUserResult:JsResult[Option[String]] = {
        val lookup = json \ "mobilePhoneVariousUser"
        val path = JsPath() \ "mobilePhoneVariousUser"
        val resolved = path.asSingleJsResult(json)
        val result = lookup match {
          case JsDefined(_) => lookup.validateAuto[Option[String]].repath(path)
          case _ => lookup.validateAuto[Option[String]].repath(path)
        }
        result match {
          case s: JsSuccess[Option[String]] => s
          case _ => resolved.flatMap(_ => result)
        }
      }

      val faxVariousUserResult:JsResult[Option[String]] = {
        val lookup = json \ "faxVariousUser"
        val path = JsPath() \ "faxVariousUser"
        val resolved = path.asSingleJsResult(json)
        val result = lookup match {
          case JsDefined(_) => lookup.validateAuto[Option[String]].repath(path)
          case _ => lookup.validateAuto[Option[String]].repath(path)
        }
        result match {
          case s: JsSuccess[Option[String]] => s
          case _ => resolved.flatMap(_ => result)
        }
      }

      val emailVariousUserResult:JsResult[Option[String]] = {
        val lookup = json \ "emailVariousUser"
        val path = JsPath() \ "emailVariousUser"
        val resolved = path.asSingleJsResult(json)
        val result = lookup match {
          case JsDefined(_) => lookup.validateAuto[Option[String]].repath(path)
          case _ => lookup.validateAuto[Option[String]].repath(path)
        }
        result match {
          case s: JsSuccess[Option[String]] => s
          case _ => resolved.flatMap(_ => result)
        }
      }

      // Keeps only the failures, in field order, and flattens their (path, errors) pairs into one
      // sequence. For example, if idVariousUser holds a string and emailVariousUser holds a
      // number, the sequence has two entries, one for each path.
      val errors = Seq(idVariousUserResult, jobUserResult, civilityVariousUserResult, nameVariousUserResult, birthDateVariousUserResult, addressVariousUserResult, additionalAddressVariousUserResult, cityVariousUserResult, postalCodeVariousUserResult, phoneVariousUserResult, mobilePhoneVariousUserResult, faxVariousUserResult, emailVariousUserResult) collect { case JsError(e) => e} flatten

      // The record is built only when no field failed, so every get below reads a JsSuccess.
      if (errors.isEmpty) {
        // Only IllegalArgumentException raised while building the record is turned into a JsError.
        // Any other exception passes on to the caller.
        try {
          JsSuccess(EditionVariousUser(
            idVariousUserResult.get,
            jobUserResult.get,
            civilityVariousUserResult.get,
            nameVariousUserResult.get,
            birthDateVariousUserResult.get,
            addressVariousUserResult.get,
            additionalAddressVariousUserResult.get,
            cityVariousUserResult.get,
            postalCodeVariousUserResult.get,
            phoneVariousUserResult.get,
            mobilePhoneVariousUserResult.get,
            faxVariousUserResult.get,
            emailVariousUserResult.get
          ))
        } catch {
          // The error message is the full stack trace written through a PrintWriter into a
          // StringWriter, and the exception itself is attached to the JsonValidationError.
          case e: IllegalArgumentException =>
            val sw = new StringWriter
            val pw = new PrintWriter(sw)
            e.printStackTrace(pw)
            JsError(JsonValidationError(sw.toString, e))
        }
      } else {
        // Returns all collected field errors together, each under its own key path.
        JsError(errors)
      }
    }

    // Writes all thirteen keys in field order, then drops any pair whose value is JsNull, so a
    // None field leaves out its key. For example, a record from the contact-only constructor has
    // jobUser None and has no jobUser key. Some("") is still written as an empty string. Reading
    // that output again gives the same field values, because keys that are left out are read under
    // the rule above.
    override def writes(o: EditionVariousUser): JsObject = JsObject(Seq(
          "idVariousUser" -> Json.toJson(o.idVariousUser),
          "jobUser" -> Json.toJson(o.jobUser),
          "civilityVariousUser" -> Json.toJson(o.civilityVariousUser),
          "nameVariousUser" -> Json.toJson(o.nameVariousUser),
          "birthDateVariousUser" -> Json.toJson(o.birthDateVariousUser),
          "addressVariousUser" -> Json.toJson(o.addressVariousUser),
          "additionalAddressVariousUser" -> Json.toJson(o.additionalAddressVariousUser),
          "cityVariousUser" -> Json.toJson(o.cityVariousUser),
          "postalCodeVariousUser" -> Json.toJson(o.postalCodeVariousUser),
          "phoneVariousUser" -> Json.toJson(o.phoneVariousUser),
          "mobilePhoneVariousUser" -> Json.toJson(o.mobilePhoneVariousUser),
          "faxVariousUser" -> Json.toJson(o.faxVariousUser),
          "emailVariousUser" -> Json.toJson(o.emailVariousUser)
    ).filterNot(_._2 == JsNull))
  }
}
