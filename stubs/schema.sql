-- tables of the fr.aquasys.daeau stand-ins (agri_mobile, installation, campaign, export.exportTmp)
CREATE TABLE IF NOT EXISTS agri_declarations (id integer PRIMARY KEY, enqueteid integer NOT NULL, codeexploitation integer,
  codeintervenant integer NOT NULL, statut integer, datemaj timestamp, loginmaj text, commentaire text);
CREATE TABLE IF NOT EXISTS agri_exploitations_intervenants (codeexploitation integer, codeintervenant integer, typeintervenant integer, codecontact integer);
CREATE TABLE IF NOT EXISTS agri_prel_reservoirs_periodes (idreservoir integer, idperiode integer);
CREATE TABLE IF NOT EXISTS lien_installations_intervenants (codeinstallation integer, codeintervenant integer, typeintervenant integer);
CREATE TABLE IF NOT EXISTS inst_acces_sites (codeinstallation integer NOT NULL, cloture boolean, typecloture integer, hauteurcloture double precision,
  etatcloture integer, portail boolean, typeportail integer, etatportail integer, panneaurestriction boolean, etatpanneau integer,
  boitecles boolean, typecles integer, etatboitecles integer, marquefermeture text, modelefermeture text);
CREATE TABLE IF NOT EXISTS inst_detenteurs_cles (codeinstallation integer, codeintervenant integer);
CREATE TABLE IF NOT EXISTS inst_acces_regards (codeinstallation integer NOT NULL, typeacces integer, etat integer, commentaire text);
CREATE TABLE IF NOT EXISTS inst_elec_coms (codeinstallation integer NOT NULL, electricite boolean, telecom boolean, commentaire text);
CREATE TABLE IF NOT EXISTS inst_securites (codeinstallation integer NOT NULL, typesecurite integer, etat integer, commentaire text);
CREATE TABLE IF NOT EXISTS campagnes (id integer PRIMARY KEY, nom text, typecampagne integer);
CREATE TABLE IF NOT EXISTS campagnes_visites (idcampagne integer NOT NULL, idvisite integer NOT NULL, codeinstallation integer,
  datevisite timestamp, logintechnicien text, autrestechniciens text, participants text, commentaires text);
CREATE TABLE IF NOT EXISTS campagnes_visites_actions (idvisite integer, idaction integer, localisation integer, typeintervention integer,
  responsable integer, categorie integer, risque integer, typeequipement integer, echeance integer, commentaire text,
  commentairecorrection text, datecorrection timestamp);
CREATE TABLE IF NOT EXISTS campagnes_visites_actions_documents (idvisite integer, idaction integer, nom text);
CREATE TABLE IF NOT EXISTS export_tmp (id bigserial PRIMARY KEY, typeexport text NOT NULL, statut integer NOT NULL,
  datecreation timestamp NOT NULL DEFAULT now(), chemin text, jobexecutionid bigint, progression double precision, parametres text);
-- tables of the fr.aquasys.daeau stand-ins (piezometry, quality, pluviometry, hydrometry, station, referentials, cms, administration)
CREATE TABLE IF NOT EXISTS piezometres_mesures (codepiezometre integer NOT NULL, datemesure timestamp NOT NULL, typemesure integer,
  valeur double precision, pointinitial integer);
CREATE TABLE IF NOT EXISTS lien_piezo_intervenants (codepiezometre integer, codeintervenant integer, typeintervenant integer,
  datedebut timestamp, referenceinterne text);
CREATE TABLE IF NOT EXISTS lien_piezo_masse_eau (codepiezometre integer, code_me text NOT NULL);
CREATE TABLE IF NOT EXISTS lien_piezo_reseaux (codepiezometre integer, codereseau integer, datedebut timestamp);
CREATE TABLE IF NOT EXISTS lien_piezo_modes_mesures (codepiezometre integer, datedebut timestamp, datefin timestamp, methode integer,
  periodicite integer, commentaire text, profondeur double precision);
CREATE TABLE IF NOT EXISTS lien_piezo_info_geo (codepiezometre integer, carteign text, parcelle text, section text);
CREATE TABLE IF NOT EXISTS lien_piezo_lithologie (codepiezometre integer, codelithologie integer);
-- links of any station; typestation is 'piezometry', 'quality', 'pluviometry' or 'hydrometry'
CREATE TABLE IF NOT EXISTS lien_stations_aquiferes (typestation text, codestation integer, codeaquifere integer, commentaire text);
CREATE TABLE IF NOT EXISTS lien_stations_entites_hydro (typestation text, codestation integer, entitehydro text);
CREATE TABLE IF NOT EXISTS stations_systemes_altimetriques (typestation text, codestation integer, datedebut timestamp,
  codenature integer, altitude double precision, commentaire text);
CREATE TABLE IF NOT EXISTS stations_reperes (typestation text, codestation integer, datedebut timestamp, datefin timestamp,
  origine integer, hauteur double precision);
CREATE TABLE IF NOT EXISTS stations_localisations (typestation text, codestation integer, z double precision);
CREATE TABLE IF NOT EXISTS stations_evenements (typestation text NOT NULL, codestation integer NOT NULL, dateevenement timestamp,
  heureevenement timestamp, typeevenement text NOT NULL, commentaire text NOT NULL);
CREATE TABLE IF NOT EXISTS pluviometres (codepluviometre integer PRIMARY KEY, code text NOT NULL, nom text, datecreation timestamp,
  datefermeture timestamp, datemaj timestamp, x double precision, y double precision, altitude double precision, typeprojection integer,
  codecontact integer, commentaire text, codecommune text, adresse text, codepays text, loginmaj text, jobexecutionid integer,
  referenceinterne text);
CREATE TABLE IF NOT EXISTS pluviometres_mesures (codepluviometre integer NOT NULL, datemesure timestamp NOT NULL, typemesure integer,
  valeur double precision);
CREATE TABLE IF NOT EXISTS hydrometres (codehydrometre integer PRIMARY KEY, code text NOT NULL, nom text, datecreation timestamp,
  datefermeture timestamp, datemaj timestamp, x double precision, y double precision, altitude double precision,
  typeprojection integer, codecontact integer, bassinversant integer, commentaire text, codecommune text, localisation text,
  codepays text, loginmaj text, jobexecutionid integer, referenceinterne text);
CREATE TABLE IF NOT EXISTS hydrometres_mesures (codehydrometre integer NOT NULL, datemesure timestamp NOT NULL,
  heuremesure timestamp NOT NULL, typemesure integer NOT NULL, valeur double precision, debit double precision);
CREATE TABLE IF NOT EXISTS analyses_supports (code text, nom text);
CREATE TABLE IF NOT EXISTS analyses_fractions (code text, nom text);
CREATE TABLE IF NOT EXISTS sieau_parametres (module text, parametre text NOT NULL, valeur text);
CREATE TABLE IF NOT EXISTS cms_articles (id serial PRIMARY KEY, titre text, datedebut timestamp NOT NULL, commentaire text,
  auteur text, datemaj timestamp);
