/*
 * Turns optional Sandre code records or numeric code values into display strings, and builds
 * picture URLs from an environment-configured base. Value lookups go through the SandreCodeDao
 * that the caller passes in, by code type string and integer value.
 */
package domain.edition.installation.util

import fr.aquasys.daeau.referentials.sandreCode.dao.SandreCodeDao
import fr.aquasys.daeau.referentials.sandreCode.model.SandreCode

object EditionInstallationUtil {
  /**
   * Yields the record's name, or an empty string when no record is given.
   */
  def getSandreLabel(sandreCode: Option[SandreCode]): String = {
    sandreCode match {
      case Some(sc) => sc.name
      case None => ""
    }
  }

  def getSandreLabelAndReference(sandreCode: Option[SandreCode]): String = {
    sandreCode match {
      // A missing reference becomes empty, so a record named "Pump" with no reference gives " -
      // Pump".
      case Some(sc) => sc.reference.getOrElse("") + " - " + sc.name
      case None => ""
    }
  }

  def getPicturesUrl(pictureName: String): String = {
    // The URL_UTILS environment variable overrides the built-in base address when it is set.
    val envUtil = if(System.getenv("URL_UTILS") == null) "https://utils.example/contents/"
    else System.getenv("URL_UTILS")

    val envPictureDirectory =
      if (envUtil!=null && envUtil.length>0) {
        // Adds a slash before PHOTOS/ only when the base does not already end with one.
        if (envUtil.charAt(envUtil.length-1).toString.equals("/")){
          envUtil+"PHOTOS/"
        }else{
          envUtil+"/PHOTOS/"
        }
      } else {
        ""
      }
    // Spaces become underscores, so "my pic.jpg" ends as ".../PHOTOS/my_pic.jpg".
    envPictureDirectory+pictureName.replace(" ","_")
  }

  def getEquipmentTypeName(sandreCodeDao: SandreCodeDao, typeInst: Option[Int], equipmentType: Option[Long]): Option[String] =
    equipmentType match {
      case Some(equType) =>
        sandreCodeDao.findByCode(getSandreType(typeInst), equType.toInt) match {
          case Some(sc) => Some(sc.name)
          // An unknown code still yields Some(""), whereas a missing equipment type yields None.
          case None => Some("")
        }
      case None => None
    }

  def getSandreType(typeInst: Option[Int]): String =
    if(typeInst.isDefined) {
      // The listed values select the AEP equipment type list, any other defined value selects
      // ASST, and no value gives an empty string.
      if(typeInst.get == 0 || typeInst.get == 10 || typeInst.get == 11 || typeInst.get == 12
        || typeInst.get == 13 || typeInst.get == 14 || typeInst.get == 16 || typeInst.get == 17
        || typeInst.get == 20) {
        "EQUIPEMENTS.TYPE_AEP"
      }
      else {
        "EQUIPEMENTS.TYPE_ASST"
      }
    }
    else {
      ""
    }

  def getSandreLabel(sandreCode: String, value: Option[Long])(implicit sandreCodeDao: SandreCodeDao): Option[String] =
    // A missing value is looked up as -1.
    sandreCodeDao.findByCode(sandreCode, value.map(_.toInt).getOrElse(-1)).map(_.name)

  def getSandreRef(sandreCode: String, value: Option[Long])(implicit sandreCodeDao: SandreCodeDao): Option[String] =
    // A found code that has no reference reports "0".
    sandreCodeDao.findByCode(sandreCode, value.map(_.toInt).getOrElse(-1)).map(sc=>sc.reference.getOrElse("0"))

  def getSandreLabelInt(sandreCode: String, value: Option[Int])(implicit sandreCodeDao: SandreCodeDao): Option[String] =
    sandreCodeDao.findByCode(sandreCode, value.getOrElse(-1)).map(_.name)

}
