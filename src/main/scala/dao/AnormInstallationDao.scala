/*
 * Builds a flat export of installations by running one PostgreSQL query through Anorm and turning
 * each parsed row into a list of exported values. The query starts from aep_installations and
 * left-joins the UGE and sub-UGE, the exploitation link current at now(), the commune, the owner
 * contact, the type, the geo parcels, the withdrawal characteristics, the works, the reservoirs,
 * and the pumps and counters current at now(). Each row is parsed into InstallationFull with its
 * parser, and the rows are then mapped through toExportedData outside the connection block.
 * Results are ordered by town code, town name, parcel and code.
 */
package dao

import javax.inject.Inject

import anorm._
import dao.itf.InstallationDao
import domain.edition.installation.InstallationFull
import fr.aquasys.daeau.export.ExportedData
import play.api.db.Database

/**
 * The implicit Play Database is the only state the class holds, so each call borrows its own
 * connection inside withConnection and releases it there. Because every join is a left join, an
 * installation with no related rows still comes back, with nulls in those columns. Dates are
 * turned into DD/MM/YYYY text and booleans into 'Oui' or 'Non' in SQL before parsing. A counter is
 * joined through the current pump's situation id with typesite 8, so when no current pump matches,
 * the counter columns are null as well.
 */
class AnormInstallationDao @Inject() (implicit database: Database) extends InstallationDao {

  /**
   * Returns one Seq[ExportedData] per query row, not per installation. An installation whose
   * one-to-many joins match several rows appears once per distinct combination. Such joins include
   * current exploitation links, geo parcels, and current pumps and counters.
   */
  override def getInstallationsDataFull(): Seq[Seq[ExportedData]] = {
    // inserted into the query as raw text through #$
    val pourcent = " %"
    // Interpolating " %" with $ would make it a bind placeholder inside a quoted SQL literal,
    // where JDBC does not treat it as a parameter. Spliced raw, the literal becomes '  %', so a
    // percentage of 40 reads "40  %" with two spaces. A null percentage yields null, because ||
    // with NULL is NULL in PostgreSQL.
    val installations: Seq[InstallationFull] = database.withConnection { implicit c =>
      // DISTINCT over the whole row only drops exact duplicates produced by the joins. Rows that
      // differ in any column stay separate.
      SQL"""SELECT DISTINCT *
                from (SELECT i.identifiant                                                                       code,
                             uge.nom                                                                             ugeName,
                             uge.identifiant                                                                     ugeId,
                             sous_uge.nom                                                                        sousUgeName,
                             sous_uge.identifiant                                                                sousUgeId,
                             ait.libelle                                                                         installationTypeLabel,
                             a_exploit.codification                                                              rattachement,
                             num_interloc.codification                                                           numInterlocuteur,
                             i.nom                                                                               nomPoint,
                             c_point.nom                                                                         townName,
                             i.codecommune                                                                       townCode,
                             i.localisation,
                             i.x,
                             i.y,
                             getSandreLabel('PIEZOMETRES.TYPEPROJECTION', i.typeprojection::integer)             projectionLabel,
                             (geo.parcelle || ' ' || geo.section)   as                                           codeparcellaire,

                             proprio.nom                                                                         nomProprio,
                             c_contact.nom                                                                       townNameProprio,
                             proprio.codecommune                                                                 townCodeProprio,
                             proprio.codepostal                                                                  codepostalProprio,
                             proprio.adresse                                                                     adresseProprio,
                             proprio.complementadresse                                                           complAdresseProprio,
                             proprio.email                                                                       emailProprio,
                             proprio.telephone                                                                   telephoneProprio,
                             proprio.telephone2                                                                  telephone2Proprio,
                             proprio.telportable                                                                 telportableProprio,
                             proprio.fax                                                                         faxProprio,
                             TO_CHAR(proprio.datenaissance, 'DD/MM/YYYY')                                        datenaissanceProprio,

                             getsandrelabel('PREL_AGRI.TYPE_PRELEVEMENT', a_char.typeprelevement)                typePrel,
                             getsandrelabel(case
                                                when a_char.typeprelevement = 0 then 'PREL_AGRI.NATURE_PRELEVEMENT'
                                                when a_char.typeprelevement = 1 then 'PREL_AGRI.NATURE_PRELEVEMENT_ESO'
                                                when a_char.typeprelevement = 2 then 'PREL_AGRI.NATURE_PRELEVEMENT_ESU'
                                                else 'PREL_AGRI.NATURE_PRELEVEMENT' end, a_char.typeprelevement) naturePrel,
                             bv.nom                                                                              bassinVersant,
                             aq.libelle                                                                          aquifere,
                             e_hydro.nom                                                                         ent_hydro_name,
                             e_hydro.code_sandre                                                                 ent_hydro_id,
                             sandre_carthage.libelle                                                             bdCarthage_name,
                             sandre_carthage.codereference                                                       bdCarthage_id,
                             a_char.zre                                                                          ZRE,
                             (case when a_char.miocenezpr then 'Miocène ZPR' else '' end)                        miocene,

                             a_ouvr.profondeur                                                                   profondeurOuvrage,
                             TO_CHAR(a_ouvr.daterealisation, 'DD/MM/YYYY')                                       daterealisationOuvrage,
                             TO_CHAR(a_ouvr.datedeclaration, 'DD/MM/YYYY')                                       datedeclarationOuvrage,
                             a_ouvr.numerorecepisse                                                              numerorecepisseOuvrage,
                             TO_CHAR(a_ouvr.daterecepisse, 'DD/MM/YYYY')                                         daterecepisseOuvrage,
                             (case when a_ouvr.cimentation then 'Oui' else 'Non' end)                            cimentationOuvrage,
                             (case when a_ouvr.margellebeton then 'Oui' else 'Non' end)                          margellebetonOuvrage,
                             (case when a_ouvr.teteprotection then 'Oui' else 'Non' end)                         teteprotectionOuvrage,
                             a_ouvr.hauteurmargelle                                                              hauteurMargelleOuvrage,

                             a_res.identifiant                                                                   identifiantRetenue,
                             typeretenue.libelle                                                                 typeRetenue,
                             a_res.capacite                                                                      capaciteRetenue,
                             a_res.debitreprise                                                                  debitRepriseRetenue,
                             a_res.debitreserve                                                                  debitReserveRetenue,
                             getsandrelabel('PREL_AGRI.MODE_REMPLISSAGE', a_res.moderemplissage)                 modeRemplissageRetenue,
                             typeremplissage.libelle                                                             typeRemplissageRetenue,
                             perioderemplissage.libelle                                                          periodeRemplissageRetenue,
                             (a_res.pourcentageutilisation || ' #$pourcent') as                                           pourcentageUtilisationRetenue,
                             (case when a_res.retenuepartagee then 'Oui' else 'Non' end)                         retenuepartagee,
                             a_res.commentaireouvrage                                                            commentaireRetenue,

                             mat_pump.code                                                                       codePompe,
                             mat_pump_type.libelle                                                               naturePompe,
                             getsandrelabel('MAT.MOBILITE', mat_pump.codemobilite)                               catPompe,
                             sandre_pump_type.libelle                                                            typePompe,
                             mat_pump_details.debitmaxi                                                          debitMaxPompe,
                             mat_pump_details.debitfonctionnement                                                debitFoncPompe,
                             (case when mat_pump.partage then 'Oui' else 'Non' end)                              partagePompe,
                             mat_pump.commentaire                                                                commentPompe,

                             mat_counter.code                                                                    codeCompteur,
                             mat_counter_type.libelle                                                            typeCompteur,
                             mat_counter_details.coefflecture                                                    coeffLectCompteur,
                             mat_counter_details.marque                                                          marqueCompteur,
                             mat_counter.noserie                                                                 noSerieCompteur,
                             mat_counter_details.anneepose                                                       anneePoseCompteur,
                             mat_counter_details.anneerevision                                                   anneeRevCompteur,
                             (case when mat_counter.partage then 'Oui' else 'Non' end)                           partageCompteur,
                             mat_counter.commentaire                                                             commentCompteur

                      from aep_installations i
                               left join aep_uge uge on (i.codeuge = uge.codeuge)
                               left join aep_uge sous_uge on (i.codesousuge = sous_uge.codeuge)
                               left join agri_exploitations_points_prelevements aepp on (i.codeinstallation = aepp.codeinstallation AND
                                                                                         ((aepp.datedebut isnull OR aepp.datedebut <= now()) AND
                                                                                          (aepp.datefin isnull OR aepp.datefin >= now())))
                               left join agri_exploitations a_exploit on (aepp.codeexploitation = a_exploit.codeexploitation)
                               left join intervenants_codifications num_interloc on (num_interloc.codeintervenant = a_exploit.codegestionnaire AND num_interloc.typecodification = 5)
                               left join communes c_point on (i.codecommune = c_point.codecommune)
                               left join contacts proprio on (i.codeproprietaire = proprio.codecontact)
                               left join communes c_contact on (proprio.codecommune = c_contact.codecommune)
                               left join aep_installations_types ait on (i.typeinstallation = ait.typeinstallation)
                               left join lien_installations_info_geo as geo on (i.codeinstallation = geo.codeinstallation)
                               left join agri_prel as a_char on (i.codeinstallation = a_char.codeinstallation)
                               left join codes_sandre as sandre_carthage
                                         on (sandre_carthage.champ = 'BDCARTHAGE' AND sandre_carthage.code = a_char.codebdcarthage)
                               left join bassins_versants as bv on (a_char.codebv = bv.codebv)
                               left join aquiferes as aq on (a_char.codenappeaccompagnement = aq.codeaquifere)
                               left join entites_hydrogeologiques as e_hydro on (a_char.codebdlisa = e_hydro.codeentitehydro)
                               left join agri_prel_ouvrages as a_ouvr on (i.codeinstallation = a_ouvr.codeinstallation)
                               left join agri_prel_reservoirs as a_res on (i.codeinstallation = a_res.codeinstallation)
                               left join codes_sandre as typeretenue on (typeretenue.champ = 'PREL_AGRI.TYPE_RESERVOIR' and
                                                                         typeretenue.code = a_res.typereservoir)
                               left join codes_sandre as typeremplissage on (typeremplissage.champ = 'PREL_AGRI.TYPE_REMPLISSAGE' and
                                                                             typeremplissage.code = a_res.typeremplissage)
                               left join codes_sandre as perioderemplissage
                                         on (perioderemplissage.champ = 'PREL_AGRI.PERIODE_REMPLISSAGE' and
                                             perioderemplissage.code = a_res.perioderemplissage)
                               left join mat_divers_situations as mat_situ_pump
                                         on (i.codeinstallation = mat_situ_pump.codesite AND mat_situ_pump.typesite = 7 AND
                                             ((mat_situ_pump.datesituation isnull OR mat_situ_pump.datesituation <= now()) AND
                                              (mat_situ_pump.datefinsituation isnull OR mat_situ_pump.datefinsituation >= now())))
                               left join mat_divers as mat_pump on (mat_situ_pump.id = mat_pump.id)
                               left join mat_divers_types as mat_pump_type on (mat_pump.type = mat_pump_type.typedivers)
                               left join mat_pompes as mat_pump_details on (mat_pump.id = mat_pump_details.id)
                               left join codes_sandre as sandre_pump_type
                                         on (sandre_pump_type.champ = 'POMPES.TYPE' AND
                                             sandre_pump_type.code = mat_pump_details.typepompe)
                               left join mat_divers_situations as mat_situ_counter
                                         on (mat_situ_pump.id = mat_situ_counter.codesite AND mat_situ_counter.typesite = 8 AND
                                             ((mat_situ_counter.datesituation isnull OR mat_situ_counter.datesituation <= now()) AND
                                              (mat_situ_counter.datefinsituation isnull OR mat_situ_counter.datefinsituation >= now())))
                               left join mat_divers as mat_counter on (mat_situ_counter.id = mat_counter.id)
                               left join mat_divers_types as mat_counter_type on (mat_counter.type = mat_counter_type.typedivers)
                               left join mat_comptages as mat_counter_details on (mat_counter.id = mat_counter_details.codeinstallation)
                      order by i.codecommune, townName, codeparcellaire, code) as allDatas
                order by townCode, townName, codeparcellaire, code;""".as(InstallationFull.parser.*)
    }

    // This runs after the connection is released, which works because .* already materialized
    // every row inside the block.
    installations.map(_.toExportedData)
  }

}
