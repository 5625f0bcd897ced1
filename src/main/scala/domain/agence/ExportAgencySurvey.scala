/*
 * Maps one database result row per survey export onto a flat record of forty-five optional fields,
 * and converts that record to and from JSON. Data flows from a SQL row through the Anorm `parser`
 * into `ExportAgencySurvey`, and then through the implicit Jsonx format into a JSON response. The
 * column order in `parser` must match the order of the case-class constructor, because both the
 * pattern and the constructor call rely on position. `idRead` is separate: it pulls only an
 * integer `id` out of incoming JSON.
 */
package domain.agence

import ai.x.play.json.Jsonx
import anorm.SqlParser._
import anorm.~
import play.api.libs.json.Reads
import play.api.libs.json.JsPath

/**
 * Every field is an Option, so a SQL NULL or an absent JSON key becomes None rather than an error.
 * The numeric types vary: indexes and volume are Double, some flows and irrigation values are
 * Float, id and readingCoefficient are Int, and the rest are kept as String.
 */
case class ExportAgencySurvey(
    recipientInstitution: Option[String],
    relevantInstitution: Option[String],
    id: Option[Int],
    socialReason: Option[String],
    siret: Option[String],
    mainCollectionPoint: Option[String],
    code: Option[String],
    referenceMeterReplaces: Option[String],
    designationWork: Option[String],
    name: Option[String],
    natureResource: Option[String],
    usage: Option[String],
    startIndex: Option[Double],
    endIndex: Option[Double],
    volume: Option[Double],
    incident: Option[String],
    stopDate: Option[String],
    resumptionDate: Option[String],
    resumptionIndex: Option[String],
    estimatedVol: Option[String],
    passage_0: Option[String],
    noserie: Option[String],
    brand: Option[String],
    deviceType: Option[String],
    validationDateAgency: Option[String],
    dateInstallationReview: Option[String],
    verificationType: Option[String],
    readingCoefficient: Option[Int],
    installationFlow: Option[Float],
    characteristicsMeter10: Option[String],
    characteristicsMeter11: Option[String],
    effectiveFlow: Option[String],
    characteristicsMeter13: Option[String],
    sprayIrrigation: Option[Float],
    otherMethodIrrigation: Option[Float],
    gravityIrrigation: Option[Float],
    characteristicActivity4: Option[String],
    estimatedVolume: Option[String],
    antifreezeVolume: Option[Float],
    characteristicActivity7: Option[String],
    characteristicActivity8: Option[String],
    characteristicActivity9: Option[String],
    allowedVolume: Option[String],
    sau: Option[String],
    information: Option[String])

/**
 * Holds the JSON format, the row parser and a reader for the `id` key.
 */
object ExportAgencySurvey {

  // More than 22 fields: the standard Json.format macro can't handle this case class
  implicit val exportAgencySurveyFormat = Jsonx.formatCaseClass[ExportAgencySurvey]

  /**
   * Chains forty-five typed column readers with `~`. Each `get[Option[T]]` returns None for NULL.
   * If a column is missing from the result set, or holds a value that cannot convert to T, the
   * whole row parse fails.
   */
  val parser = {
    get[Option[String]]("etablissement_destinataire") ~
      get[Option[String]]("etablissement_concerne") ~
      get[Option[Int]]("id") ~
      get[Option[String]]("raison_sociale") ~
      get[Option[String]]("siret") ~
      get[Option[String]]("point_prelevement_principal") ~
      get[Option[String]]("code") ~
      get[Option[String]]("ref_compteur_remplace") ~
      get[Option[String]]("designation_ouvrage") ~
      get[Option[String]]("nom") ~
      get[Option[String]]("nature_ressource") ~
      get[Option[String]]("usage") ~
      get[Option[Double]]("index_debut") ~
      get[Option[Double]]("index_fin") ~
      get[Option[Double]]("volume") ~
      get[Option[String]]("incident") ~
      get[Option[String]]("date_arret") ~
      get[Option[String]]("date_reprise") ~
      get[Option[String]]("index_reprise") ~
      get[Option[String]]("vol_estime") ~
      get[Option[String]]("passage_0") ~
      get[Option[String]]("noserie") ~
      get[Option[String]]("marque") ~
      get[Option[String]]("typeDispositif") ~
      get[Option[String]]("date_validation_agence") ~
      get[Option[String]]("date_revision_pose") ~
      get[Option[String]]("type_verification") ~
      get[Option[Int]]("coefflecture") ~
      get[Option[Float]]("debit_installation") ~
      get[Option[String]]("caracteristique_compteur_10") ~
      get[Option[String]]("caracteristique_compteur_11") ~
      get[Option[String]]("debit_efficace") ~
      get[Option[String]]("caracteristique_compteur_13") ~
      get[Option[Float]]("irrigation_aspersion") ~
      get[Option[Float]]("irrigation_autre_procede") ~
      get[Option[Float]]("irrigation_gravitaire") ~
      get[Option[String]]("caracteristique_activite_4") ~
      get[Option[String]]("volume_estime") ~
      get[Option[Float]]("volume_antigel") ~
      get[Option[String]]("caracteristique_activite_7") ~
      get[Option[String]]("caracteristique_activite_8") ~
      get[Option[String]]("caracteristique_activite_9") ~
      get[Option[String]]("volume_autorise") ~
      get[Option[String]]("sau") ~
      get[Option[String]]("renseignement") map {
        // The `~` chain nests to the left, so this pattern takes the values apart strictly by
        // position, not by name. For example, the thirteenth column, "index_debut", binds to
        // startIndex. A new column must be added in the same slot in the `get` chain, in this
        // pattern, in the constructor call and in the case class.
        case recipientInstitution ~ relevantInstitution ~ id ~ socialReason ~ siret ~ mainCollectionPoint ~ code ~
          referenceMeterReplaces ~ designationWork ~ name ~ natureResource ~ usage ~ startIndex ~ endIndex ~ volume ~
          incident ~ stopDate ~ resumptionDate ~ resumptionIndex ~ estimatedVol ~ passage_0 ~ noserie ~ brand ~
          deviceType ~ validationDateAgency ~ dateInstallationReview ~ verificationType ~ readingCoefficient ~
          installationFlow ~ characteristicsMeter10 ~ characteristicsMeter11 ~ effectiveFlow ~ characteristicsMeter13 ~
          sprayIrrigation ~ otherMethodIrrigation ~ gravityIrrigation ~ characteristicActivity4 ~ estimatedVolume ~
          antifreezeVolume ~ characteristicActivity7 ~ characteristicActivity8 ~ characteristicActivity9 ~
          allowedVolume ~ sau ~ information =>
          // Arguments are passed in the same positional order as the case-class fields, so a swap
          // between two fields of the same type would compile without error.
          ExportAgencySurvey(recipientInstitution, relevantInstitution, id, socialReason, siret, mainCollectionPoint, code, referenceMeterReplaces, designationWork, name, natureResource, usage, startIndex, endIndex, volume, incident, stopDate, resumptionDate, resumptionIndex, estimatedVol, passage_0, noserie, brand, deviceType, validationDateAgency, dateInstallationReview, verificationType, readingCoefficient, installationFlow, characteristicsMeter10, characteristicsMeter11, effectiveFlow, characteristicsMeter13, sprayIrrigation, otherMethodIrrigation, gravityIrrigation, characteristicActivity4, estimatedVolume, antifreezeVolume, characteristicActivity7, characteristicActivity8, characteristicActivity9, allowedVolume, sau, information)
      }
  }

  /**
   * This reader is stricter than the format, where id is optional. It yields a JsError when the
   * "id" key is absent or not an integer.
   */
  val idRead: Reads[Int] = (JsPath \ "id").read[Int]
}
