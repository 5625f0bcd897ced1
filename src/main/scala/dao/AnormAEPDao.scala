/*
 * Loads one flat listing of water quality stations from the qualitometres table, each enriched
 * with its linked production units, installations, distribution units, sectors, water bodies,
 * network, owner, operator, operation statistics, code labels, commune and contact. A single
 * PostgreSQL query does all the joining and formatting on a connection borrowed for the call.
 * Anorm then maps each result row through AEPModel.parser. No state is kept between calls, so each
 * call to getAEP reads the current database contents.
 */
package dao

import anorm._
import dao.itf.AEPDao
import javax.inject.Inject
import model.AEPModel
import play.api.db.Database

/**
 * The injected Play Database is implicit and used only to borrow a connection for each call; the
 * class holds no other fields.
 */
class AnormAEPDao @Inject()(implicit database: Database) extends AEPDao {

  /**
   * Returns every station, including stations with no links, because qualitometres is the base
   * table and every other source is attached with a left join. A missing link comes back as nulls
   * in the matching columns, so AEPModel.parser has to accept those columns as absent. A station
   * can appear more than once when a joined source has several matches for it, for example two
   * water bodies or two owners for one codequalitometre. Of the subqueries, only the network and
   * operation ones are reduced to one row per station. Rows are ordered by codebss.
   */
  override def getAEP(): Seq[AEPModel] = {

    // withConnection returns the connection when the block ends, also when the query or row
    // parsing throws; nothing here catches the exception, so it reaches the caller.
    database.withConnection { implicit c =>
      // The outer select distinct drops rows that are identical after joining. Each AEP subquery
      // pairs an entity table with lien_stations for one fixed typestation value and
      // typestationliee 3, then matches idstationliee to codebss; the sector subquery casts
      // identifiant to varchar(20) to compare it with idstation. The reseau subquery uses distinct
      // on with datedebut desc, which keeps the latest network per station. operation_stat reduces
      // each station's operations to its earliest start, latest end and count. Dates are returned
      // as DD/MM/YYYY text, and a null date stays null. The case maps typestation codes 0 to 8 to
      // labels that carry the code in brackets; any other value gives 'N/A'.
      SQL"""select distinct
                                 production.nom as production_nom,
                                 production.identifiant as production_identifiant,
                                 secteur.libelle as secteur_nom,
                                 secteur.identifiant as secteur_identifiant,
                                 installation.nom as installation_nom,
                                 installation.identifiant as installation_identifiant,
                                 distribution.nom as distribution_nom,
                                 distribution.identifiant as distribution_identifiant,
                                 q.codequalitometre,
                                 q.codebss,
                                 q.nom,
                                 q.codenature as nature_code,
                                 nature.libelle as nature_libelle,
                                 case
                                   when q.typestation = '0' then 'POINT EAU SOUTERRAINE [0]'
                                   when q.typestation = '1' then 'COURS D''EAU [1]'
                                   when q.typestation = '2' then 'PLAN D''EAU [2]'
                                   when q.typestation = '3' then 'GRAND COURS D''EAU [3]'
                                   when q.typestation = '4' then 'MILIEU MARIN [4]'
                                   when q.typestation = '5' then 'AUTRE COURS D''EAU [5]'
                                   when q.typestation = '6' then 'SOURCE [6]'
                                   when q.typestation = '7' then 'EAU DISTRIBUEE [7]'
                                   when q.typestation = '8' then 'EAU TRAITEE [8]'
                                   else 'N/A'
                                     end as type_station,
                                 to_char(q.datecreation, 'DD/MM/YYYY') as datecreation,
                                 to_char(q.datefermeture, 'DD/MM/YYYY') as datefermeture,
                                 q.x,
                                 q.y,
                                 q.altitude,
                                 q.typeprojection as projection_code,
                                 proj.libelle as projection_nom,
                                 q.commentaires,
                                 q.localisation,
                                 q.prof_debut,
                                 q.prof_fin,
                                 q.codeetat,
                                 q.finalite,
                                 q.codecommune,
                                 com.nom as nom_commune, /*nom*/
                                 masse_eau.libelle as masse_eau_nom,
                                 masse_eau.code_me as masse_eau_code,
                                 reseau.libelle as reseau_nom,
                                 reseau.codereseau as reseau_code,
                                 q.codecontact as contact_code,
                                 con.nom as contat_nom,
                                 proprietaire.nom as proprietaire_nom,
                                 proprietaire.codeintervenant as proprietaire_code,
                                 exploitant.nom as exploitant_nom,
                                 exploitant.codeintervenant as exploitant_code,
                                 exploitant.referenceinterne as numero_contrat,
                                 to_char(operation_stat.date_debut_operation, 'DD/MM/YYYY') as date_debut_operation,
                                 to_char(operation_stat.date_fin_operation, 'DD/MM/YYYY') as date_fin_operation,
                                 operation_stat.count_operation
                 from qualitometres q left join
                          (select distinct * from aep_unites_prod aup, lien_stations l
                           where typestation = 5
                             and typestationliee = 3
                             and aup.identifiant = l.idstation) production
                          on (q.codebss = production.idstationliee)
                                      left join (select distinct * from aep_installations aei, lien_stations l
                                                 where typestation = 7
                                                   and typestationliee = 3
                                                   and aei.identifiant = l.idstation) installation
                          on (q.codebss = installation.idstationliee)
                                      left join (select distinct * from aep_udi au, lien_stations l
                                                 where typestation = 6
                                                   and typestationliee = 3
                                                   and au.identifiant = l.idstation) distribution
                          on (q.codebss = distribution.idstationliee)
                                      left join (select distinct * from aep_secteurs aes, lien_stations l
                                                 where typestation = 8
                                                  and typestationliee = 3
                                                  and aes.identifiant::varchar(20) = l.idstation) secteur
                          on (q.codebss = secteur.idstationliee)
                                      left join (select distinct lqm.*, me.libelle from masses_eaux me, lien_qualito_masse_eau lqm
                                                 where me.code_me = lqm.code_me) masse_eau
                          on (q.codequalitometre = masse_eau.codequalitometre)
                                      left join (select distinct on (lqr.codequalitometre) lqr.codequalitometre, lqr.codereseau, lqr.datedebut, re.libelle from reseaux re, lien_qualito_reseaux lqr
                                                 where re.codereseau = lqr.codereseau
                                                 order by lqr.codequalitometre, datedebut desc) reseau
                          on (q.codequalitometre = reseau.codequalitometre)
                                      left join (select distinct lqi.*, int.nom from intervenants int, lien_qualito_intervenants lqi
                                                 where int.codeintervenant = lqi.codeintervenant
                                                   and lqi.typeintervenant = 0
                                                   /*and (lqi.datefin >= '2019-09-24' or lqi.datefin is null)*/) proprietaire
                          on (q.codequalitometre = proprietaire.codequalitometre)
                                      left join (select distinct lqi.*, int.nom from intervenants int, lien_qualito_intervenants lqi
                                                 where int.codeintervenant = lqi.codeintervenant
                                                   and lqi.typeintervenant = 4
                                                   and (lqi.datefin >= '2019-09-24' or lqi.datefin is null)
                                                and (length(lqi.referenceinterne)=4 or lqi.referenceinterne is null or lqi.referenceinterne = '')) exploitant
                          on (q.codequalitometre = exploitant.codequalitometre)
                                      left join (select distinct qpo.codequalitometre, min(qpo.datedebut) as date_debut_operation, max(qpo.datefin) as date_fin_operation, count(qpo.codeoperation) as count_operation from qualitometres_points_operations qpo group by qpo.codequalitometre)operation_stat
                          on (q.codequalitometre = operation_stat.codequalitometre)
                                      left join codes_sandre proj
                          on(q.typeprojection = proj.code and proj.champ = 'PIEZOMETRES.TYPEPROJECTION')
                                      left join codes_sandre nature
                          on(q.codenature = nature.code and nature.champ = 'PIEZOMETRES.CODENATURE')
                                      left join communes com
                          on(q.codecommune = com.code_insee)
                                      left join contacts con
                          on(q.codecontact = con.codecontact)
           order by q.codebss""".as(AEPModel.parser.*)
    }

  }

}
