/*
 * Maps one database row describing a quality station, together with its linked production, sector,
 * installation and distribution entries, into a flat AEPModel record. The single RowParser chains
 * one typed getter per column with ~, then destructures the nested pairs in the same order and
 * passes them to the constructor. The column list, the pattern and the constructor arguments must
 * therefore stay aligned position by position. Only codequalitometre and codebss are read as
 * non-optional, so every other column may be NULL.
 */
package model

import anorm.SqlParser._
import anorm.{RowParser, ~}

/**
 * Creation, closing and operation dates are kept as text rather than parsed. contactNumber holds
 * the numero_contrat column, and numberOperation holds count_operation as a Long.
 */
case class AEPModel(productionName: Option[String], productionId: Option[String], sectorName: Option[String],
                    sectorId: Option[Long], installationName: Option[String], installationId: Option[String],
                    distributionName: Option[String], distributionId: Option[String], codeQualito: Double,
                    codeBss: String, name: Option[String], natureCode: Option[Int], natureLabel: Option[String],
                    stationType: Option[String], creation: Option[String], close: Option[String], x: Option[Double],
                    y: Option[Double], altitude: Option[Double], projectionCode: Option[Int],
                    projectionName: Option[String], comment: Option[String], location: Option[String],
                    startDepth: Option[Double], endDepth: Option[Double], stateCode: Option[Int],
                    finality: Option[String], townCode: Option[String], townName: Option[String],
                    waterMassName: Option[String], waterMassCode: Option[String], networkName: Option[String],
                    networkCode: Option[Int], contactCode: Option[Int], contactName: Option[String],
                    ownerName: Option[String], ownerCode: Option[Int], operatorName: Option[String],
                    operatorCode: Option[Int], contactNumber: Option[String], operationStartDate: Option[String],
                    operationEndDate: Option[String], numberOperation: Option[Long])

object AEPModel {

  /**
   * Reads the column aliases of AnormAEPDao.getAEP, including its spelling contat_nom.
   */
  val parser: RowParser[AEPModel] = {
    // A NULL or absent codequalitometre or codebss makes the whole row fail to parse, because they
    // use plain get[Double] and get[String]. Every Option getter yields None for NULL instead. The
    // declared types must match the column contents; for example, an integer nature_code is read
    // through get[Option[Int]].
    get[Option[String]]("production_nom") ~ get[Option[String]]("production_identifiant") ~
      get[Option[String]]("secteur_nom") ~ get[Option[Long]]("secteur_identifiant") ~
      get[Option[String]]("installation_nom") ~ get[Option[String]]("installation_identifiant") ~
      get[Option[String]]("distribution_nom") ~ get[Option[String]]("distribution_identifiant") ~
      get[Double]("codequalitometre") ~ get[String]("codebss") ~ get[Option[String]]("nom") ~
      get[Option[Int]]("nature_code") ~ get[Option[String]]("nature_libelle") ~ get[Option[String]]("type_station") ~
      get[Option[String]]("datecreation") ~ get[Option[String]]("datefermeture") ~ get[Option[Double]]("x") ~
      get[Option[Double]]("y") ~ get[Option[Double]]("altitude") ~ get[Option[Int]]("projection_code") ~
      get[Option[String]]("projection_nom") ~ get[Option[String]]("commentaires") ~
      get[Option[String]]("localisation") ~ get[Option[Double]]("prof_debut") ~ get[Option[Double]]("prof_fin") ~
      get[Option[Int]]("codeetat") ~ get[Option[String]]("finalite") ~ get[Option[String]]("codecommune") ~
      get[Option[String]]("nom_commune") ~ get[Option[String]]("masse_eau_nom") ~
      get[Option[String]]("masse_eau_code") ~ get[Option[String]]("reseau_nom") ~ get[Option[Int]]("reseau_code") ~
      get[Option[Int]]("contact_code") ~ get[Option[String]]("contat_nom") ~ get[Option[String]]("proprietaire_nom") ~
      get[Option[Int]]("proprietaire_code") ~ get[Option[String]]("exploitant_nom") ~
      get[Option[Int]]("exploitant_code") ~ get[Option[String]]("numero_contrat") ~
      get[Option[String]]("date_debut_operation") ~ get[Option[String]]("date_fin_operation") ~
      get[Option[Long]]("count_operation") map {
      // The ~ pattern is left-nested, so each name binds the column at the same position in the
      // chain above. Renaming a variable is harmless, but reordering one breaks the mapping.
      // Neighbouring fields of the same type, such as the many Option[String] names and ids, would
      // be silently swapped rather than rejected by the compiler.
      case productionName ~ productionId ~ sectorName ~ sectorId ~ installationName ~ installationId ~
        distributionName ~ distributionId ~ codeQualito ~ codeBss ~ name ~ natureCode ~ natureLabel ~ stationType ~
        creation ~ close ~ x ~ y ~ altitude ~ projectionCode ~ projectionName ~ comment ~ location ~ startDepth ~
        endDepth ~ stateCode ~ finality ~ townCode ~ townName ~ waterMassName ~ waterMassCode ~ networkName ~
        networkCode ~ contactCode ~ contactName ~ ownerName ~ ownerCode ~ operatorName ~ operatorCode ~
        contactNumber ~ operationStartDate ~ operationEndDate ~ numberOperation =>
        // The arguments follow the constructor's parameter order, which here matches the column
        // order one for one.
        AEPModel(productionName, productionId, sectorName, sectorId, installationName, installationId,
          distributionName, distributionId, codeQualito, codeBss, name, natureCode, natureLabel, stationType,
          creation, close, x, y, altitude, projectionCode, projectionName, comment, location, startDepth, endDepth,
          stateCode, finality, townCode, townName, waterMassName, waterMassCode, networkName, networkCode,
          contactCode, contactName, ownerName, ownerCode, operatorName, operatorCode, contactNumber,
          operationStartDate, operationEndDate, numberOperation)
    }
  }
}
