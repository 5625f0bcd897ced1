/*
 * Builds one agency export for a survey with a single SQL query that starts from the survey's
 * declared withdrawal points and joins each point's farm, manager, installation, commune, pump and
 * meter. Meter readings and usage declarations are aggregated in derived tables keyed by meter,
 * pump or installation, then rounded or summed into the export columns. idSurvey is the only input
 * and is bound as a parameter everywhere the query filters by survey. Columns selected as literals
 * or null come out the same on every row, and rows are mapped through ExportAgencySurvey.parser.
 */
package dao

import javax.inject.Inject

import anorm._
import dao.itf.SurveyDao
import domain.agence.ExportAgencySurvey
import play.api.db.Database

/**
 * Holds no state beyond the injected Database; each call opens and releases its own connection
 * through withConnection.
 */
class AnormSurveyDao @Inject() (implicit database: Database) extends SurveyDao {

  /**
   * Inner joins keep a point only if it has a declaration, a farm, a pump situation (typesite 7)
   * and a meter with a mat_comptages row, so a pump without a meter drops out, while a missing
   * manager, codification, commune or reading only leaves columns null. The survey bounds are
   * '01/01/' concatenated with datedebut and datefin, so for a survey from year N to year M the
   * start index is the latest type 2 reading before 1 January N and the end index the latest type
   * 2 reading from 1 January N up to, but excluding, 1 January M.
   */
  override def getExportAgencySurvey(idSurvey : Long) : Seq[ExportAgencySurvey] =
    // The volume sums type 1 measures of the pump (joined on mat_pompes.id, not the meter)
    // starting on or after 1 January N and ending before 1 January M. Irrigation surfaces are
    // summed per installation over this survey's current-year eligible usages and split by
    // typeirrigation: 2 to aspersion, 1 to gravitaire, any other value to autre; Volume_antigel
    // sums volumedemandeannuel for idusage 3. Nature_Ressource is 'Eau souterraine' only for
    // typeprelevement 1, so null takes the other label. date_revision_pose prefers anneerevision,
    // then anneepose, then 1900. Each distinct agency irrigation label of an installation yields
    // its own row.
    database.withConnection { implicit c =>
    // Builds the agency export rows for the given survey
    SQL"""select '03883' as etablissement_destinataire, ('O' || intervenants_codifications.codification || '_RIR_1') as etablissement_concerne, mat_divers.id, intervenants.nom as raison_sociale, siret,
                  (situ_pompes.libellesite || ' ' || localisation || ' ' || communes.nom) as point_prelevement_principal,
                  mat_divers.code, null as ref_compteur_remplace, localisation as designation_ouvrage, communes.nom,
                  case when agri_prel.typeprelevement=1 then 'Eau souterraine' else 'Eau superficielle continentale' end Nature_Ressource,
                  lib_usage as usage,
                  round(firstIndex.mesure) index_debut,
                  round(lastIndex.mesure) index_fin,
                  round(volumes.mesure) as volume,
                  'n' as incident,
                  null as date_arret, null as date_reprise, null as index_reprise, null as vol_estime, null as passage_0,
                  noserie, null marque, LEX_TYPEDISPO_AGENCE.libelle as typeDispositif,
                  null as date_validation_agence,
                  case when anneerevision is null then case when anneepose is null then '01/01/1900' else '01/01/' || anneepose end else '01/01/' || anneerevision end as date_revision_pose,
                  null as type_verification,
                  coefflecture, mat_pompes.debitmaxi as debit_installation,
                  null as Caracteristique_compteur_10,
                  null as Caracteristique_compteur_11,
                  null as Debit_efficace,
                  null as Caracteristique_compteur_13,
                  usage_aspersion.surface as Irrigation_aspersion,
                  usage_autre.surface as Irrigation_autre_procede,
                  usage_gravitaire.surface as Irrigation_gravitaire,
                  null as Caracteristique_activite_4,
                  null as Volume_estime,
                  usage_antigel.volume as Volume_antigel,
                  null as Caracteristique_activite_7,
                  null as Caracteristique_activite_8,
                  null as Caracteristique_activite_9,
                  null as Volume_autorise,
                  null as SAU,
                  null as Renseignement
                from agri_enquetes
                inner join agri_declarations_pt_prel on (agri_declarations_pt_prel.enqueteid=agri_enquetes.id)
                inner join agri_exploitations on (agri_declarations_pt_prel.codeexploitation=agri_exploitations.codeexploitation)
                left join intervenants on (agri_exploitations.codeGestionnaire=intervenants.codeintervenant)
                left join intervenants_codifications on (intervenants_codifications.codeIntervenant=intervenants.codeintervenant and typeCodification=4)
                left join agri_prel on (agri_declarations_pt_prel.codeInstallation=agri_prel.codeInstallation)
                left join aep_installations on (agri_prel.codeinstallation=aep_installations.codeinstallation)
                left join communes on (aep_installations.codecommune=communes.codeCommune)
                left join codes_sandre as LEX_TYPEPREL on (agri_prel.typeprelevement=LEX_TYPEPREL.code and (LEX_TYPEPREL.champ='PREL_AGRI.TYPE_PRELEVEMENT' or LEX_TYPEPREL.champ is null))
                inner join mat_divers_situations as situ_pompes on (situ_pompes.codesite=agri_declarations_pt_prel.codeinstallation and situ_pompes.typesite=7)
                left join mat_divers_situations as situ_compteurs on (situ_compteurs.codeSite=situ_pompes.id and situ_compteurs.typesite=8)
                left join mat_divers on (situ_compteurs.id=mat_divers.id)
                left join codes_sandre as LEX_TYPEDISPO_AGENCE on (mat_divers.type=LEX_TYPEDISPO_AGENCE.code and LEX_TYPEDISPO_AGENCE.champ='COMPTEURS.TYPE_AGENCE')
                left join mat_pompes on (situ_pompes.codesite=mat_pompes.id)
                inner join mat_comptages on (mat_divers.id=mat_comptages.codeinstallation)
                left join (select idmateriel, Max(datemesure) dateMesure from mat_chroniques, agri_enquetes where typemesure=2 and agri_enquetes.id=$idSurvey and datemesure<to_timestamp('01/01/' || agri_enquetes.datefin,'DD/MM/YYYY') and datemesure>=to_timestamp('01/01/' || agri_enquetes.dateDebut,'DD/MM/YYYY') group by idMateriel) lastDateIndex on (lastDateIndex.idmateriel=mat_divers.id)
                left join mat_chroniques lastIndex on (lastIndex.idmateriel=lastDateIndex.idmateriel and lastIndex.dateMesure=lastDateIndex.dateMesure and lastIndex.typemesure=2)
                left join (select idmateriel, Max(datemesure) dateMesure from mat_chroniques, agri_enquetes where typemesure=2 and agri_enquetes.id=$idSurvey and datemesure<to_timestamp('01/01/' || agri_enquetes.datedebut,'DD/MM/YYYY') group by idMateriel) firstDateIndex on (firstDateIndex.idmateriel=mat_divers.id)
                left join mat_chroniques firstIndex on (firstIndex.idmateriel=firstDateIndex.idmateriel and firstIndex.dateMesure=firstDateIndex.dateMesure and firstIndex.typemesure=2)
                left join (select idmateriel, sum(mesure) mesure from mat_chroniques, agri_enquetes where typemesure=1 and agri_enquetes.id=$idSurvey and mat_chroniques.datemesure>=to_timestamp('01/01/' || agri_enquetes.datedebut,'DD/MM/YYYY') and mat_chroniques.datefin<to_timestamp('01/01/' || agri_enquetes.datefin,'DD/MM/YYYY') group by idmateriel) volumes on (volumes.idmateriel=mat_pompes.id)
                left join (select distinct codeinstallation, LEX_irrigation_Agence.libelle lib_usage from agri_prel_usages_previ  inner join codes_sandre LEX_irrigation_Agence on (LEX_irrigation_Agence.code=agri_prel_usages_previ.typeirrigation and LEX_irrigation_Agence.champ='IRRIGATION.CATEGORIES_AGENCE')) prel_usages on (prel_usages.codeinstallation=agri_prel.codeinstallation)
                left join (select codeinstallation, sum(surface) surface from agri_prel_usages_previ inner join agri_enquetes on (agri_prel_usages_previ.enqueteid=agri_enquetes.id) inner join agri_usages on (agri_prel_usages_previ.idusage=agri_usages.idusage) where enqueteid=$idSurvey and anneeencours =true and elligibilite=true and typeirrigation=2 group by codeinstallation) usage_aspersion on (usage_aspersion.codeinstallation=agri_prel.codeinstallation)
                left join (select codeinstallation, sum(surface) surface from agri_prel_usages_previ inner join agri_enquetes on (agri_prel_usages_previ.enqueteid=agri_enquetes.id) inner join agri_usages on (agri_prel_usages_previ.idusage=agri_usages.idusage) where enqueteid=$idSurvey and anneeencours =true and elligibilite=true and typeirrigation=1 group by codeinstallation) usage_gravitaire on (usage_gravitaire.codeinstallation=agri_prel.codeinstallation)
                left join (select codeinstallation, sum(surface) surface from agri_prel_usages_previ inner join agri_enquetes on (agri_prel_usages_previ.enqueteid=agri_enquetes.id) inner join agri_usages on (agri_prel_usages_previ.idusage=agri_usages.idusage) where enqueteid=$idSurvey and anneeencours =true and elligibilite=true and typeirrigation not in (1,2) group by codeinstallation) usage_autre on (usage_autre.codeinstallation=agri_prel.codeinstallation)
                left join (select codeinstallation, sum(volumedemandeannuel) volume from agri_prel_usages_previ inner join agri_enquetes on (agri_prel_usages_previ.enqueteid=agri_enquetes.id)  where enqueteid=$idSurvey and anneeencours =true and idusage=3 group by codeinstallation) usage_antigel on (usage_antigel.codeinstallation=agri_prel.codeinstallation)
           where agri_enquetes.id=$idSurvey
           """.as(ExportAgencySurvey.parser.*)
  }

}
