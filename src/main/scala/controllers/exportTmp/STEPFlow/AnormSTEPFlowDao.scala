/*
 * Reads data about the establishments linked to one STEP installation code: their descriptions,
 * theoretical emissions, measured analyses and pollutant declarations. Each method runs one Anorm
 * interpolated SQL query and parses every returned row into a model case class, giving an empty
 * Seq when nothing matches. All methods take the caller's implicit JDBC Connection, so the caller
 * owns the connection and any transaction, and the calls share no state and can run in any order.
 * Establishments reach the STEP through INST_step_bassins_etablissements and INST_step_bassins,
 * and a second alias of aep_installations named step stands for the plant itself.
 */
package controllers.exportTmp.STEPFlow

import java.sql.Connection
import javax.inject.Inject

import anorm._
import controllers.exportTmp.STEPFlow.model._

/**
 * Has no fields or dependencies; the empty injected constructor only lets Guice build it for
 * STEPFlowDao users.
 */
class AnormSTEPFlowDao @Inject() extends STEPFlowDao {
  /**
    * Get the establishments linked to a STEP
    *
    * @param STEP STEP installation code
    * @param c database connection
    * @return establishments
    */
  override def get_Etablissements(STEP : Int)(implicit c : Connection) : Seq[Flow_Etablissements] = {
    // Inner joins on the basin tables keep only establishments linked to a basin of this STEP,
    // while the left joins to communes, activities and the two codes_sandre lookups keep a row
    // even when a label is missing. A lookup row matches on its code when champ is the expected
    // field or null. Establishments must be type 1 with a SIRET, have an activity status other
    // than '1' (or none), and have no end date or one not before the 2018 cutoff. DISTINCT removes
    // repeats caused by an establishment linked to several basins, and rows sort by category
    // label, commune name, then establishment name.
    SQL"""
            select distinct LEX_Categories.libelle, communes.nom, aep_installations.nom, siret, communes.codecommune , inst_sites_indus.codeactivite, inst_activites.libelle, conventionDeversement, LEX_Effectifs.libelle, icpe, aep_installations.x, aep_installations.y,
            step.identifiant, step.nom , inst_sites_indus.trancheeffectif, CAST(identifiantBassin AS INTEGER), nomBassin
            from aep_installations left join inst_sites_indus on (aep_installations.codeinstallation=inst_sites_indus.codeinstallation)
            left join communes on (aep_installations.codecommune=communes.codecommune)
            left join inst_activites on (inst_sites_indus.codeactivite=inst_activites.codeactivite)
            left join codes_sandre LEX_Categories on (inst_sites_indus.categorieActivite=LEX_Categories.code and (LEX_Categories.champ='ACTIVITES.CATEGORIE' or LEX_Categories.champ is null))
            left join codes_sandre LEX_Effectifs on (inst_sites_indus.trancheeffectif=LEX_Effectifs.code and (LEX_Effectifs.champ='SITE_INDUS.EFFECTIF' or LEX_Effectifs.champ is null))
            inner join INST_step_bassins_etablissements liens_Bassins on (inst_sites_indus.codeinstallation=Liens_Bassins.codeInstallation)
            inner join INST_step_bassins Bassins on (liens_bassins.idBassin=Bassins.idBassin)
            inner join aep_installations step on (bassins.codeinstallation=step.codeinstallation)
            where aep_installations.typeinstallation=1
            and (statutactivite is null or statutactivite<>'1') and (aep_installations.datefin is null or aep_installations.datefin>='01/01/2018')
            and siret is not null
            and step.codeinstallation=$STEP
            order by 1,2,3
             """.as(Flow_Etablissements.parser.*)
  }
  /**
    * Get the theoretical emissions of the establishments linked to a STEP
    *
    * @param STEP STEP installation code
    * @param parameters parameter codes
    * @param c database connection
    * @return theoretical emissions
    */
  override def get_Emissions_Theo(STEP : Int, parameters : Seq[String])(implicit c : Connection) : Seq[Flow_Emissions_Theo] = {
    // Anorm expands the parameters Seq into one bind placeholder per element inside the IN list,
    // and $STEP becomes a bind value too. The first branch covers sites of category 1 or 2,
    // labelled 'Industrie' for 1 and 'Artisans' otherwise, so a category 2 site with sourcedonnees
    // 5 gives 'Artisans' and 'BDREP'. The second branch covers categories 3 and above, labels them
    // 'Assimilés domestique' and reads the category 1 emission factors for the same activity code.
    // Rows whose two flux values are both zero are dropped, UNION removes duplicate rows across
    // the two branches, and the result sorts by SIRET then parameter code. The STEP is matched
    // directly on codestep instead of through the basin table.
    SQL"""
            select siret, trancheeffectif, case when inst_sites_indus.categorieactivite=1 then 'Industrie' else 'Artisans' end categorieActivite, case when sourcedonnees=0 then 'RSDE' else 'BDREP' end sourcedonnees,
            inst_activites_emissions.codeparametre, analyses_parametres.nom, fluxkgjourentreprise, fluxkgjouremploye
            from inst_activites_emissions
            inner join analyses_parametres on (inst_activites_emissions.codeParametre=analyses_parametres.code)
            inner join inst_sites_indus on (inst_activites_emissions.codeActivite=inst_sites_indus.codeActivite and inst_activites_emissions.categorieActivite=inst_sites_indus.categorieActivite)
            inner join aep_installations on (aep_installations.codeInstallation=inst_sites_indus.codeinstallation and (statutactivite is null or statutactivite<>'1') and (aep_installations.datefin is null or aep_installations.datefin>='01/01/2018'))
            inner join inst_step_bassins_etablissements Liens_Bassins on (inst_sites_indus.codeinstallation=Liens_Bassins.codeInstallation)
            where inst_sites_indus.categorieActivite in (1,2)
            and (fluxkgjourentreprise<>0 or fluxkgjouremploye <>0)
            and siret is not null
            and analyses_parametres.code in ($parameters)
            and siret is not null
            and Liens_Bassins.codestep=$STEP
            union
            select siret, trancheeffectif, 'Assimilés domestique' categorieActivite, case when sourcedonnees=0 then 'RSDE' else 'BDREP' end sourcedonnees,
            inst_activites_emissions.codeparametre, analyses_parametres.nom, fluxkgjourentreprise, fluxkgjouremploye
            from inst_activites_emissions
            inner join analyses_parametres on (inst_activites_emissions.codeParametre=analyses_parametres.code)
            inner join inst_sites_indus on (inst_activites_emissions.codeActivite=inst_sites_indus.codeActivite and inst_activites_emissions.categorieActivite=1)
            inner join aep_installations on (aep_installations.codeInstallation=inst_sites_indus.codeinstallation and (statutactivite is null or statutactivite<>'1') and (aep_installations.datefin is null or aep_installations.datefin>='01/01/2018'))
            inner join inst_step_bassins_etablissements Liens_Bassins on (inst_sites_indus.codeinstallation=Liens_Bassins.codeInstallation)
            where inst_sites_indus.categorieActivite >= 3
            and (fluxkgjourentreprise<>0 or fluxkgjouremploye <>0)
            and siret is not null
            and Liens_Bassins.codestep=$STEP
            and analyses_parametres.code in ($parameters)
            order by 1,5
           """.as(Flow_Emissions_Theo.parser.*)
  }
  /**
    * Get the measured emissions of the establishments linked to a STEP
    *
    * @param STEP STEP installation code
    * @param c database connection
    * @return measured emissions
    */
  override def get_Emissions_Conv_Etablis(STEP : Int)(implicit c : Connection) : Seq[Flow_Emissions_Conv_Etablis] = {
    // Returns every analysis row of an active establishment linked to the STEP, with no filter on
    // when the analysis was made. The parameter label comes from a left join, so an analysis whose
    // parameter code is absent from analyses_parametres still appears with an empty label. Rows
    // sort by STEP identifier, commune code, then SIRET.
    SQL"""
            select step.identifiant, step.nom, aep_installations.codecommune codeCommune, communes.nom commune, siret, aep_installations.nom etablissement, inst_sites_indus.codeactivite, inst_activites.libelle, codeparametre, analyses_parametres.libellelong, resultat, commentaireanalyse
            from inst_analyses inner join inst_sites_indus on (inst_analyses.codeInstallation=inst_sites_indus.codeInstallation)
            inner join aep_installations on (inst_analyses.codeInstallation=aep_installations.codeInstallation  and (statutactivite is null or statutactivite<>'1') and (aep_installations.datefin is null or aep_installations.datefin>='01/01/2018'))
            left join inst_activites on (inst_sites_indus.codeactivite=inst_activites.codeactivite)
            left join communes on (communes.codecommune=aep_installations.codecommune)
            inner join INST_step_bassins_etablissements liens_Bassins on (inst_sites_indus.codeinstallation=Liens_Bassins.codeInstallation)
            inner join INST_step_bassins Bassins on (liens_bassins.idBassin=Bassins.idBassin)
            inner join aep_installations step on (Bassins.codeInstallation=step.codeInstallation)
            left join analyses_parametres on (analyses_parametres.code=inst_analyses.codeparametre)
            where step.codeinstallation=$STEP
            order by 1,3,5
           """.as(Flow_Emissions_Conv_Etablis.parser.*)

  }
  /**
    * Get the declarations of the establishments linked to a STEP
    *
    * @param STEP STEP installation code
    * @param c database connection
    * @return declarations
    */
  override def get_Declaration_Etablis(STEP : Int)(implicit c : Connection) : Seq[Flow_Declaration_Etablis] = {
    // Uses the same establishment and basin join chain as the measured emissions query, but reads
    // inst_activites_declarations and keeps only declaration years from 2018 onward. Each row
    // carries the pollutant, quantity and unit as stored. Rows sort by STEP identifier, commune
    // code, then SIRET.
    SQL"""
            select step.identifiant, step.nom, aep_installations.codecommune codeCommune, communes.nom commune, siret, aep_installations.nom etablissement, inst_sites_indus.codeactivite, inst_activites.libelle, polluant, quantite, unite
            from inst_activites_declarations inner join inst_sites_indus on (inst_activites_declarations.codeInstallation=inst_sites_indus.codeInstallation)
            inner join aep_installations on (inst_activites_declarations.codeInstallation=aep_installations.codeInstallation and (statutactivite is null or statutactivite<>'1') and (aep_installations.datefin is null or aep_installations.datefin>='01/01/2018'))
            left join inst_activites on (inst_sites_indus.codeactivite=inst_activites.codeactivite)
            left join communes on (communes.codecommune=aep_installations.codecommune)
            inner join INST_step_bassins_etablissements liens_Bassins on (inst_sites_indus.codeinstallation=Liens_Bassins.codeInstallation)
            inner join INST_step_bassins Bassins on (liens_bassins.idBassin=Bassins.idBassin)
            inner join aep_installations step on (Bassins.codeInstallation=step.codeInstallation)
            where anneedeclaration>=2018
            and step.codeinstallation=$STEP
            order by 1,3,5
           """.as(Flow_Declaration_Etablis.parser.*)

  }


}
