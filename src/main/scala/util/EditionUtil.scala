/*
 * Builds display values for editions: labels from irrigation modes and Sandre codes, a consumption
 * total from meter chronicles, and a picture URL from an environment variable, each function
 * standalone with no shared state.
 */
package util

import fr.aquasys.daeau.agri_mobile.referencial.irrigations.model.TypeIrrigation
import fr.aquasys.daeau.materiel.domain.model.MaterielChronicle
import fr.aquasys.daeau.referentials.sandreCode.model.SandreCode

object EditionUtil {
  def getIrrigationModeLabel(irrigationModes: Seq[TypeIrrigation], codeIrrigationMode: Option[Long]): Option[String] = {
    codeIrrigationMode match {
      case Some(_) =>
        // Takes the first mode whose id equals the code; since a mode's name is itself optional, a
        // matching mode without a name still yields None.
        val modeIrrigation = irrigationModes.find(im => im.id == codeIrrigationMode.get)
        modeIrrigation match {
          case Some(mode) => mode.name
          case None => None
        }
      case _ => None
    }
  }

  // Difference between the latest and the earliest reading, multiplied by the counting coefficient
  def getTotalIndexByReadMode (chronicles: Seq[MaterielChronicle], readingCoeffCountingEquipment: Option[Long]): Option[Double] = {
    // Every chronicle needs a measureDate, and the first and last need a value, or the get calls
    // throw.
    val orderedChronicle = chronicles.sortBy(mc => mc.measureDate.get.getMillis)
    val resultWithoutCoeff = {
      // Readings 100 then 250 give 150; fewer than two readings give 0.
      if(orderedChronicle.length > 1) Some(orderedChronicle.last.value.get - orderedChronicle.head.value.get)
      else Some(0d)
    }

    // With coefficient 2, 150 becomes 300; with no coefficient the result is 0, not the raw
    // difference.
    readingCoeffCountingEquipment match {
      case Some(coeff) => Some(resultWithoutCoeff.get * coeff)
      case None => Some(0d)
    }

  }

  def getSandreLabel(sandreCode: Option[SandreCode]): String ={
    sandreCode match {
      case Some(s) => s.name
      case None => ""
    }
  }

  def getSandreLabelAndReference(sandreCode: Option[SandreCode]): String ={
    sandreCode match {
      // A missing reference yields " - " followed by the name.
      case Some(s) => s.reference.getOrElse("") + " - " + s.name
      case None => ""
    }
  }

  def getSandreName(sandreCode: Option[SandreCode]): Option[String] = {
    sandreCode match {
      case Some(s) => Some(s.name)
      case None => None
    }
  }

  def getSandreReference (sandreCode: Option[SandreCode]): Option[String] = {
    sandreCode match {
      case Some(s) => s.reference
      case None => None
    }
  }

  def getPicturesUrl(pictureName: String): String = {
    val envPictureDirectory = System.getenv("URL_UTILS") + "/PHOTOS/"
    envPictureDirectory + pictureName
  }
}
