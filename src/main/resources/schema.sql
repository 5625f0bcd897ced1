-- tables, columns and the function that the SQL of src/main/scala/dao names (PostgreSQL 15).
CREATE TABLE IF NOT EXISTS qualitometres (
  codequalitometre integer primary key,
  codebss text unique,
  nom text,
  codenature integer,
  typestation text,
  datecreation timestamp,
  datefermeture timestamp,
  x double precision,
  y double precision,
  altitude double precision,
  typeprojection integer,
  commentaires text,
  localisation text,
  prof_debut double precision,
  prof_fin double precision,
  codeetat integer,
  finalite text,
  codecommune text,
  codecontact integer
);

CREATE TABLE IF NOT EXISTS lien_stations (idstation text, typestation integer, idstationliee text, typestationliee integer);
CREATE TABLE IF NOT EXISTS aep_unites_prod (identifiant text, nom text);
CREATE TABLE IF NOT EXISTS aep_udi (identifiant text, nom text);
CREATE TABLE IF NOT EXISTS aep_secteurs (identifiant integer, libelle text);
CREATE TABLE IF NOT EXISTS aep_installations (
  codeinstallation integer primary key,
  identifiant text,
  nom text,
  codeuge integer,
  codesousuge integer,
  codecommune text,
  localisation text,
  x double precision,
  y double precision,
  typeprojection text,
  codeproprietaire integer,
  typeinstallation integer
);
CREATE TABLE IF NOT EXISTS masses_eaux (code_me text, libelle text);
CREATE TABLE IF NOT EXISTS lien_qualito_masse_eau (codequalitometre integer, code_me text);
CREATE TABLE IF NOT EXISTS reseaux (codereseau integer, libelle text);
CREATE TABLE IF NOT EXISTS lien_qualito_reseaux (codequalitometre integer, codereseau integer, datedebut timestamp);
CREATE TABLE IF NOT EXISTS intervenants (codeintervenant integer primary key, nom text, siret text);
CREATE TABLE IF NOT EXISTS lien_qualito_intervenants (codequalitometre integer, codeintervenant integer, typeintervenant integer, datefin timestamp, referenceinterne text);
CREATE TABLE IF NOT EXISTS qualitometres_points_operations (codequalitometre integer, codeoperation integer, codepoint integer, datedebut timestamp, datefin timestamp, qualification integer, statut integer);
CREATE TABLE IF NOT EXISTS codes_sandre (champ text, code integer, libelle text, codereference text);
CREATE TABLE IF NOT EXISTS communes (codecommune text, code_insee text, nom text);
CREATE TABLE IF NOT EXISTS contacts (codecontact integer primary key, nom text, codecommune text, codepostal text, adresse text, complementadresse text,
  email text, telephone text, telephone2 text, telportable text, fax text, datenaissance date);

CREATE OR REPLACE FUNCTION getsandrelabel(p_champ text, p_code integer) returns text language sql stable as
  $$ select libelle from codes_sandre where champ = p_champ and code = p_code limit 1 $$;

-- dynamic per-station analysis table, here for codebss 'BSS001' (analyses_ + lower-cased code)
CREATE TABLE IF NOT EXISTS analyses_bss001 (
  codequalitometre integer, numprelevement integer, numanalyse integer, dateanalyse timestamp,
  resultat double precision, numlabo text, codeparametre text, codeunite text, codequalification text,
  coderemarque text, limitequantification double precision, codefraction text, codelabo integer,
  codeproducteur integer, codemethode text, codesupport text
);
CREATE TABLE IF NOT EXISTS analyses_parametres_selections (code text, codeparametre text, typeliste integer);
CREATE TABLE IF NOT EXISTS analyses_parametres_selections_titre (code text, nom text, typeliste integer, defaut text, codeparent text);
-- parameter groups: codeparametre is the code of a parameter of the group codeclassegroupe
CREATE TABLE IF NOT EXISTS analyses_parametres_groupes (codeclassegroupe text, codeparametre text);
CREATE TABLE IF NOT EXISTS prelevements (
  codequalitometre integer, numprelevement integer, codeoperation integer, datedebut timestamp, heuredebut timestamp,
  commentaire text, codeproducteurprincipal integer, referenceproducteurprincipal text, codesupportprincipal text,
  niveaupiezoavantprelevement text, representativite integer, operateur text, profdebut integer, proffin integer,
  codemethodefractionprincipal text, zoneverticale text, accreditation text, codelaboprincipal integer
);
CREATE TABLE IF NOT EXISTS methodes (code text, libellelong text);
CREATE TABLE IF NOT EXISTS analyses_parametres (code text, nom text);
CREATE TABLE IF NOT EXISTS analyses_unites (code text, nom text, symbole text);

CREATE TABLE IF NOT EXISTS piezometres (codepiezometre integer primary key, codebss text);
CREATE TABLE IF NOT EXISTS lien_piezo_accessibilites (codepiezometre integer, codecondition integer, description text, datedebut timestamp);
CREATE TABLE IF NOT EXISTS lien_piezo_amenagements (codepiezometre integer, codecle integer, description text, typeamenagement integer, datedebut timestamp);
CREATE TABLE IF NOT EXISTS mat_cles (codecle integer, libelle text);
CREATE TABLE IF NOT EXISTS lien_piezo_usages (codepiezometre integer, codeusage integer, description text, datedebut timestamp not null);
CREATE TABLE IF NOT EXISTS ouvrages_piezo (codepiezometre integer, typeouvrage text, typecapteur text, profondeur double precision,
  diametreinterieur double precision, diametreexterieur double precision, commentaire text);
CREATE TABLE IF NOT EXISTS inst_forages (codeinstallation integer, debitheure real, debitannee real, cimentationtubage text, typepompe text);

CREATE TABLE IF NOT EXISTS analyses_seuils_titres (code integer, libelle text not null, commentaire text, codereference text, statut integer, champ text);
CREATE TABLE IF NOT EXISTS analyses_seuils (typeseuil integer /* = analyses_seuils_titres.code */, codeparametre text, codeunite text,
  seuil1 double precision, seuil2 double precision, seuil3 double precision, seuil4 double precision);

CREATE TABLE IF NOT EXISTS qualitometres_points (
  codequalitometre integer, codepoint integer, identifiant text, nom text, x double precision, y double precision,
  longeurtotale double precision, largeurdebit double precision, xamont double precision, yamont double precision,
  xaval double precision, yaval double precision, profdebut double precision, proffin double precision,
  profondeurrecommandee double precision, datedebut timestamp, datefin timestamp, recommendation text,
  objetprincipal text, commentaires text,
  primary key (codequalitometre, codepoint)
);

-- installation export
CREATE TABLE IF NOT EXISTS aep_uge (codeuge integer, nom text, identifiant text);
CREATE TABLE IF NOT EXISTS agri_exploitations_points_prelevements (codeinstallation integer, codeexploitation integer, datedebut timestamp, datefin timestamp);
CREATE TABLE IF NOT EXISTS agri_exploitations (codeexploitation integer, codification text, codegestionnaire integer);
CREATE TABLE IF NOT EXISTS intervenants_codifications (codeintervenant integer, typecodification integer, codification text);
CREATE TABLE IF NOT EXISTS aep_installations_types (typeinstallation integer, libelle text);
CREATE TABLE IF NOT EXISTS lien_installations_info_geo (codeinstallation integer, parcelle text, section text);
CREATE TABLE IF NOT EXISTS agri_prel (codeinstallation integer, typeprelevement integer, codebdcarthage integer, codebv integer,
  codenappeaccompagnement integer, codebdlisa text, zre text, miocenezpr boolean);
CREATE TABLE IF NOT EXISTS bassins_versants (codebv integer, nom text);
CREATE TABLE IF NOT EXISTS aquiferes (codeaquifere integer, libelle text);
CREATE TABLE IF NOT EXISTS entites_hydrogeologiques (codeentitehydro text, nom text, code_sandre text);
CREATE TABLE IF NOT EXISTS agri_prel_ouvrages (codeinstallation integer, profondeur double precision, daterealisation date, datedeclaration date,
  numerorecepisse text, daterecepisse date, cimentation boolean, margellebeton boolean, teteprotection boolean, hauteurmargelle double precision);
CREATE TABLE IF NOT EXISTS agri_prel_reservoirs (codeinstallation integer, identifiant text, typereservoir integer, capacite double precision,
  debitreprise double precision, debitreserve double precision, moderemplissage integer, typeremplissage integer,
  perioderemplissage integer, pourcentageutilisation double precision, retenuepartagee boolean, commentaireouvrage text);
CREATE TABLE IF NOT EXISTS mat_divers_situations (id integer, codesite integer, typesite integer, datesituation timestamp, datefinsituation timestamp, libellesite text);
CREATE TABLE IF NOT EXISTS mat_divers (id integer primary key, code text, type integer, codemobilite integer, partage boolean, commentaire text, noserie text);
CREATE TABLE IF NOT EXISTS mat_divers_types (typedivers integer, libelle text);
CREATE TABLE IF NOT EXISTS mat_pompes (id integer, debitmaxi real, debitfonctionnement double precision, typepompe integer);
CREATE TABLE IF NOT EXISTS mat_comptages (codeinstallation integer, coefflecture integer, marque text, anneepose integer, anneerevision integer);

-- agency survey export
CREATE TABLE IF NOT EXISTS agri_enquetes (id integer primary key, datedebut integer, datefin integer);
CREATE TABLE IF NOT EXISTS agri_declarations_pt_prel (enqueteid integer, codeexploitation integer, codeinstallation integer);
CREATE TABLE IF NOT EXISTS mat_chroniques (idmateriel integer, datemesure timestamp, datefin timestamp, typemesure integer, mesure double precision);
CREATE TABLE IF NOT EXISTS agri_prel_usages_previ (codeinstallation integer, enqueteid integer, idusage integer, typeirrigation integer,
  surface real, volumedemandeannuel real, anneeencours boolean);
CREATE TABLE IF NOT EXISTS agri_usages (idusage integer, elligibilite boolean);

-- coclickeau (referential and scenario result exports)
CREATE TABLE IF NOT EXISTS coclickeau_cultures (id integer PRIMARY KEY, nom text NOT NULL);
CREATE TABLE IF NOT EXISTS coclickeau_modes_conduite (id integer PRIMARY KEY, nom text NOT NULL);
CREATE TABLE IF NOT EXISTS coclickeau_zones (id integer PRIMARY KEY, nom text NOT NULL);
CREATE TABLE IF NOT EXISTS coclickeau_indicateurs (id integer PRIMARY KEY, nom text NOT NULL, unite text);
CREATE TABLE IF NOT EXISTS coclickeau_regles_rotation (
  id integer PRIMARY KEY,
  id_culture integer NOT NULL REFERENCES coclickeau_cultures(id),
  id_culture_suivante integer NOT NULL REFERENCES coclickeau_cultures(id),
  delai_annees integer
);
CREATE TABLE IF NOT EXISTS coclickeau_scenarios (id bigint PRIMARY KEY, nom text NOT NULL);
CREATE TABLE IF NOT EXISTS coclickeau_scenarios_resultats (
  id_scenario bigint NOT NULL REFERENCES coclickeau_scenarios(id),
  id_zone integer NOT NULL REFERENCES coclickeau_zones(id),
  id_indicateur integer NOT NULL REFERENCES coclickeau_indicateurs(id),
  valeur double precision
);

-- columns only the fr.aquasys.daeau stand-ins (agri_mobile, installation, materiel) read
ALTER TABLE agri_enquetes ADD COLUMN IF NOT EXISTS annee integer;
ALTER TABLE agri_enquetes ADD COLUMN IF NOT EXISTS datelimite timestamp;
ALTER TABLE mat_divers ADD COLUMN IF NOT EXISTS location boolean;
ALTER TABLE mat_divers ADD COLUMN IF NOT EXISTS datemaj timestamp;
ALTER TABLE aep_installations ADD COLUMN IF NOT EXISTS datecreation timestamp;
ALTER TABLE agri_prel ADD COLUMN IF NOT EXISTS natureprelevement integer;
ALTER TABLE agri_prel ADD COLUMN IF NOT EXISTS codeusage integer;
ALTER TABLE agri_prel ADD COLUMN IF NOT EXISTS commentaire text;
ALTER TABLE agri_prel_reservoirs ADD COLUMN IF NOT EXISTS idreservoir integer;

-- the SQL of src/main/scala/dao (continued)
ALTER TABLE lien_piezo_amenagements ALTER COLUMN datedebut SET NOT NULL;

-- columns only the fr.aquasys.daeau stand-ins (piezometry, quality, station, referentials) read
ALTER TABLE piezometres ADD COLUMN IF NOT EXISTS nom text, ADD COLUMN IF NOT EXISTS codenature integer,
  ADD COLUMN IF NOT EXISTS datecreation timestamp, ADD COLUMN IF NOT EXISTS datefermeture timestamp,
  ADD COLUMN IF NOT EXISTS x double precision, ADD COLUMN IF NOT EXISTS y double precision,
  ADD COLUMN IF NOT EXISTS altitude double precision, ADD COLUMN IF NOT EXISTS typeprojection integer,
  ADD COLUMN IF NOT EXISTS expressioncote integer, ADD COLUMN IF NOT EXISTS modegisement integer,
  ADD COLUMN IF NOT EXISTS commentaire text, ADD COLUMN IF NOT EXISTS codecommune text, ADD COLUMN IF NOT EXISTS codecontact integer,
  ADD COLUMN IF NOT EXISTS designation text, ADD COLUMN IF NOT EXISTS typeeau text, ADD COLUMN IF NOT EXISTS bassinversant integer,
  ADD COLUMN IF NOT EXISTS adresse text, ADD COLUMN IF NOT EXISTS localisation text, ADD COLUMN IF NOT EXISTS codepays text,
  ADD COLUMN IF NOT EXISTS codequalitointer text, ADD COLUMN IF NOT EXISTS codeetat integer,
  ADD COLUMN IF NOT EXISTS jobexecutionid integer, ADD COLUMN IF NOT EXISTS loginmaj text, ADD COLUMN IF NOT EXISTS datemaj timestamp,
  ADD COLUMN IF NOT EXISTS referenceinterne text;
ALTER TABLE qualitometres ADD COLUMN IF NOT EXISTS designation text, ADD COLUMN IF NOT EXISTS prof_recommandee double precision,
  ADD COLUMN IF NOT EXISTS typequalitometre integer, ADD COLUMN IF NOT EXISTS typeeau text, ADD COLUMN IF NOT EXISTS adresse text,
  ADD COLUMN IF NOT EXISTS modegisement integer, ADD COLUMN IF NOT EXISTS coderepresentativite integer, ADD COLUMN IF NOT EXISTS codequalite integer,
  ADD COLUMN IF NOT EXISTS bassinversant integer, ADD COLUMN IF NOT EXISTS her1 integer, ADD COLUMN IF NOT EXISTS her2 integer,
  ADD COLUMN IF NOT EXISTS codehydro text, ADD COLUMN IF NOT EXISTS rangstrahler integer, ADD COLUMN IF NOT EXISTS valeurstrahler integer,
  ADD COLUMN IF NOT EXISTS typefr integer, ADD COLUMN IF NOT EXISTS canal text, ADD COLUMN IF NOT EXISTS niveautypologiquetheo integer,
  ADD COLUMN IF NOT EXISTS pk double precision, ADD COLUMN IF NOT EXISTS surfacebv double precision,
  ADD COLUMN IF NOT EXISTS bassinversant2 integer, ADD COLUMN IF NOT EXISTS bassinversant3 integer,
  ADD COLUMN IF NOT EXISTS bassinversant4 integer, ADD COLUMN IF NOT EXISTS pente double precision,
  ADD COLUMN IF NOT EXISTS confidentiel text, ADD COLUMN IF NOT EXISTS codequalitointer text, ADD COLUMN IF NOT EXISTS riviere text,
  ADD COLUMN IF NOT EXISTS classecalcium integer, ADD COLUMN IF NOT EXISTS contextepiscicole integer,
  ADD COLUMN IF NOT EXISTS nbvisitesprevisionnelles integer, ADD COLUMN IF NOT EXISTS codecommunedeclaration text,
  ADD COLUMN IF NOT EXISTS referenceinterne text;
ALTER TABLE codes_sandre ADD COLUMN IF NOT EXISTS commentaire text;
ALTER TABLE contacts ADD COLUMN IF NOT EXISTS civilite integer, ADD COLUMN IF NOT EXISTS commentaire text;
ALTER TABLE intervenants ADD COLUMN IF NOT EXISTS codesandre text, ADD COLUMN IF NOT EXISTS mnemonique text,
  ADD COLUMN IF NOT EXISTS representantlegal integer, ADD COLUMN IF NOT EXISTS typestructure integer;
ALTER TABLE masses_eaux ADD COLUMN IF NOT EXISTS code_europeen text;
ALTER TABLE aquiferes ADD COLUMN IF NOT EXISTS codemargat text;
ALTER TABLE reseaux ADD COLUMN IF NOT EXISTS mnemonique text, ADD COLUMN IF NOT EXISTS commentaire text,
  ADD COLUMN IF NOT EXISTS datemaj timestamp, ADD COLUMN IF NOT EXISTS dce text;
ALTER TABLE aep_unites_prod ADD COLUMN IF NOT EXISTS datemiseservice timestamp, ADD COLUMN IF NOT EXISTS datearrete timestamp,
  ADD COLUMN IF NOT EXISTS debitautorise double precision;
ALTER TABLE agri_usages ADD COLUMN IF NOT EXISTS description text;

-- tables and columns the STEP flow queries (AnormSTEPFlowDao) name
ALTER TABLE aep_installations ADD COLUMN IF NOT EXISTS datefin timestamp;
ALTER TABLE analyses_parametres ADD COLUMN IF NOT EXISTS libellelong text;
CREATE TABLE IF NOT EXISTS inst_sites_indus (codeinstallation integer, codeactivite text, categorieactivite integer, trancheeffectif integer,
  siret text, statutactivite text, conventiondeversement boolean, icpe boolean);
CREATE TABLE IF NOT EXISTS inst_activites (codeactivite text, libelle text);
CREATE TABLE IF NOT EXISTS inst_step_bassins (idbassin integer, codeinstallation integer, identifiantbassin text, nombassin text);
CREATE TABLE IF NOT EXISTS inst_step_bassins_etablissements (codeinstallation integer, idbassin integer, codestep integer);
CREATE TABLE IF NOT EXISTS inst_activites_emissions (codeparametre text, codeactivite text, categorieactivite integer,
  fluxkgjourentreprise double precision, fluxkgjouremploye double precision, sourcedonnees integer);
CREATE TABLE IF NOT EXISTS inst_analyses (codeinstallation integer, codeparametre text, resultat double precision, commentaireanalyse text);
CREATE TABLE IF NOT EXISTS inst_activites_declarations (codeinstallation integer, polluant text, quantite double precision, unite text,
  anneedeclaration integer);
