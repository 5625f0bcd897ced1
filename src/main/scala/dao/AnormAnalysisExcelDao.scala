/*
 * Reads analysis results for one station code from that station's own table analyses_<code>, joins
 * them with sampling, operation, code-label, method, parameter, unit and grouping tables, and maps
 * each row with AnalysisExcel.parser. Every public method runs in the same order: checkTableSuffix
 * validates the code, withConnection borrows a connection from the injected Database, one SELECT
 * DISTINCT runs, and all rows are parsed before the connection goes back. The three queries share
 * their column list, joins and ordering by operation start date, then sub-group and group name.
 * They differ only in how the parameter codes are chosen, and nothing is kept between calls.
 */
package dao

import anorm.SqlStringInterpolation
import dao.itf.AnalysisExcelDao
import javax.inject.Inject
import model.AnalysisExcel
import org.joda.time.DateTime
import play.api.db.Database

/**
 * The Database is the only dependency and the class holds no fields of its own, so each call works
 * only on the connection it borrows through withConnection and nothing but database itself is
 * shared between calls.
 */
class AnormAnalysisExcelDao @Inject()(implicit database: Database) extends AnalysisExcelDao {

  /**
   * The code is pasted raw into the table name with #$, not bound. Only letters, digits,
   * underscore and dollar pass, with at least one character required. Null or any other character
   * throws IllegalArgumentException.
   */
  private def checkTableSuffix(codebss: String): Unit =
    // matches tests the whole string, so a value such as 'BSS01;' fails even though it begins with
    // allowed characters. \p{L} and \p{N} accept any Unicode letter or digit, not just ASCII:
    // 'BSS_01' and 'é1' pass, while 'a-b', 'a b' and the empty string throw. The message does not
    // include the rejected value.
    require(codebss != null && codebss.matches("[\\p{L}\\p{N}_$]+"), "Invalid station code")

  /**
   * Returns one AnalysisExcel per distinct joined row whose parameter code appears in params, for
   * the station found in qualitometres by codebss. If no station has that code, the subquery
   * yields null, the equality with qpo.codeQualitometre is never true and the result is empty. The
   * remark label join compares coalesce(codeRemarque, '0') with '' || remarque.code, so a missing
   * remark code is looked up as '0' and the label code is compared as text. seuil1 to seuil4 are
   * always selected as null in this query.
   */
  override def getAnalysisByParams(codebss: String, params: Seq[String]): Seq[AnalysisExcel] = {
    // This must run before the interpolated SQL is built, because the same string becomes part of
    // the table name.
    checkTableSuffix(codebss)

    // The rows are fully parsed inside the block, so they are read before the connection is
    // released.
    database.withConnection { implicit c =>
      // The codes go into the IN list as raw text, so each one is quoted by hand with inner quotes
      // doubled. For example, Seq("1340", "a'b") gives '1340','a''b'. A null entry becomes the
      // text 'null'.
      val paramsStr = params.map(p => s"'${String.valueOf(p).replace("'", "''")}'").mkString(",")
      // Here #$ inserts text verbatim, while $codebss in the WHERE clause is a bound parameter.
      // DISTINCT drops duplicate rows that the joins can produce.
      SQL"""
           SELECT DISTINCT   qpo.dateDebut,
                             ap.Nom as nomParametre,
                             au.Nom as nomUnite,
                             resultat,
                             codeRemarque,
                             qpo.qualification as codeQualification,
                             qpo.statut as codeStatut,
                             remarque.libelle as nomRemarque,
                             qualification.libelle as nomQualification,
                             statut.libelle as nomStatut,
                             null as seuil1,
                             null as seuil2,
                             null as seuil3,
                             null as seuil4,
                             ana.codeParametre,
                             ana.codeUnite,
                             au.symbole as symboleUnite,
                             ana.codeMethode,
                             methodes.LibelleLong as nomMethode,
                             (select max(apst.nom) from analyses_parametres_selections_titre apst, analyses_parametres_selections aps
                                where (ana.codeparametre=aps.codeparametre
                                and aps.code=apst.code and aps.typeListe=0 and apst.defaut='X')
                             ) as nomGroupeParametre,
                             (select max(ssgroupe.nom) from analyses_parametres_selections_titre as ssgroupe,
                                                            analyses_parametres_selections_titre as groupe,
                                                            analyses_parametres_selections aps
                                where ana.codeparametre=aps.codeparametre
                                and (groupe.codeParent=ssgroupe.code and ssgroupe.typeListe=0)
                                and (aps.code=groupe.code and groupe.typeListe=0 and groupe.defaut='X')
                             ) as nomSousGroupeParametre,
                             ana.codeSupport
               from
                 analyses_#$codebss ana
                 INNER JOIN prelevements p
                    ON (ana.codeQualitometre=p.codeQualitometre AND ana.NumPrelevement=p.NumPrelevement)
                 INNER JOIN qualitometres_points_operations qpo
                    ON (p.codeQualitometre=qpo.codeQualitometre AND qpo.codeOperation=p.codeOperation)
                 LEFT JOIN codes_sandre as qualification
                    ON (qpo.qualification=qualification.code AND qualification.champ='ANALYSES.QUALIFICATION')
                 LEFT JOIN codes_sandre AS statut
                    ON (qpo.statut=statut.code AND statut.champ='ANALYSES.STATUT')
                 LEFT JOIN codes_sandre AS remarque
                    ON (coalesce(ana.codeRemarque, '0') = '' || remarque.code AND remarque.champ='ANALYSES.CODEREMARQUE')
                 LEFT JOIN methodes
                    ON (ana.CodeMethode=methodes.code)
                 LEFT JOIN analyses_parametres ap
                    ON (ana.CodeParametre=ap.code)
                 LEFT JOIN analyses_unites au
                    ON (ana.CodeUnite=au.code)
                 where qpo.codeQualitometre = (select codequalitometre from qualitometres where codebss = $codebss)
                 and ana.codeparametre in(#$paramsStr)
               order by qpo.dateDebut asc, nomSousGroupeParametre ASC, nomGroupeParametre ASC
         """.as(AnalysisExcel.parser.*)
    }
  }

  /**
   * This is the same query as getAnalysisByParams, plus a lower bound on the operation start date.
   */
  override def getAnalysisByParamsAndDate(codebss: String, params: Seq[String], startDate: DateTime): Seq[AnalysisExcel] = {
    // The table name check must come first here too, since codebss is spliced into
    // analyses_#$codebss below and an unchecked value would become part of the SQL text.
    checkTableSuffix(codebss)
    // A failure while running the query or parsing any row propagates out of withConnection as an
    // exception, so callers never receive a partial Seq.
    database.withConnection { implicit c =>
      // The codes are quoted by hand as in getAnalysisByParams, since #$ splices them unbound.
      val paramsStr = params.map(p => s"'${String.valueOf(p).replace("'", "''")}'").mkString(",")
      // Converted to java.util.Date so Anorm can bind it. The bound is inclusive (>=), so
      // operations starting exactly at startDate are kept.
      val date = startDate.toDate
      // Apart from the added qpo.datedebut >= $date line, this text matches getAnalysisByParams,
      // so a change to columns, joins or ordering has to be made in all three queries to keep them
      // aligned with AnalysisExcel.parser. The group and sub-group columns use max(), which picks
      // one name when a parameter sits under several default selections and gives null when it
      // sits under none. For example, a parameter listed under default titles 'A' and 'B' gets
      // nomGroupeParametre 'B'.
      SQL"""
           SELECT DISTINCT   qpo.dateDebut,
                             ap.Nom as nomParametre,
                             au.Nom as nomUnite,
                             resultat,
                             codeRemarque,
                             qpo.qualification as codeQualification,
                             qpo.statut as codeStatut,
                             remarque.libelle as nomRemarque,
                             qualification.libelle as nomQualification,
                             statut.libelle as nomStatut,
                             null as seuil1,
                             null as seuil2,
                             null as seuil3,
                             null as seuil4,
                             ana.codeParametre,
                             ana.codeUnite,
                             au.symbole as symboleUnite,
                             ana.codeMethode,
                             methodes.LibelleLong as nomMethode,
                             (select max(apst.nom) from analyses_parametres_selections_titre apst, analyses_parametres_selections aps
                                where (ana.codeparametre=aps.codeparametre
                                and aps.code=apst.code and aps.typeListe=0 and apst.defaut='X')
                             ) as nomGroupeParametre,
                             (select max(ssgroupe.nom) from analyses_parametres_selections_titre as ssgroupe,
                                                            analyses_parametres_selections_titre as groupe,
                                                            analyses_parametres_selections aps
                                where ana.codeparametre=aps.codeparametre
                                and (groupe.codeParent=ssgroupe.code and ssgroupe.typeListe=0)
                                and (aps.code=groupe.code and groupe.typeListe=0 and groupe.defaut='X')
                             ) as nomSousGroupeParametre,
                             ana.codeSupport
               from
                 analyses_#$codebss ana
                 INNER JOIN prelevements p
                    ON (ana.codeQualitometre=p.codeQualitometre AND ana.NumPrelevement=p.NumPrelevement)
                 INNER JOIN qualitometres_points_operations qpo
                    ON (p.codeQualitometre=qpo.codeQualitometre AND qpo.codeOperation=p.codeOperation)
                 LEFT JOIN codes_sandre as qualification
                    ON (qpo.qualification=qualification.code AND qualification.champ='ANALYSES.QUALIFICATION')
                 LEFT JOIN codes_sandre AS statut
                    ON (qpo.statut=statut.code AND statut.champ='ANALYSES.STATUT')
                 LEFT JOIN codes_sandre AS remarque
                    ON (coalesce(ana.codeRemarque, '0') = '' || remarque.code AND remarque.champ='ANALYSES.CODEREMARQUE')
                 LEFT JOIN methodes
                    ON (ana.CodeMethode=methodes.code)
                 LEFT JOIN analyses_parametres ap
                    ON (ana.CodeParametre=ap.code)
                 LEFT JOIN analyses_unites au
                    ON (ana.CodeUnite=au.code)
                 where qpo.codeQualitometre = (select codequalitometre from qualitometres where codebss = $codebss)
                 and ana.codeparametre in(#$paramsStr)
                 and qpo.datedebut >= $date
               order by qpo.dateDebut asc, nomSousGroupeParametre ASC, nomGroupeParametre ASC
         """.as(AnalysisExcel.parser.*)
    }
  }

  /**
   * The query has the same shape, but the parameter list is read from the stored selection matched
   * by selectionCode.
   */
  override def getAnalysisBySelection(codebss: String, selectionCode: String): Seq[AnalysisExcel] = {
    // The check is still required even though selectionCode is bound, because codebss is spliced
    // into the table name in this query as well.
    checkTableSuffix(codebss)
    // The IN subquery reads the parameter codes of the selection whose code equals selectionCode.
    // Because IN only tests membership, a code listed twice in that selection still matches each
    // analysis row once, so duplicates there do not multiply the results, and DISTINCT then
    // removes rows the joins repeat. A null codeparametre in the selection matches no row.
    database.withConnection { implicit c =>
      // selectionCode is bound with $, so unlike the params lists it needs no hand quoting. An
      // unknown selection code yields no rows.
      SQL"""
             SELECT DISTINCT   qpo.dateDebut,
                               ap.Nom as nomParametre,
                               au.Nom as nomUnite,
                               resultat,
                               codeRemarque,
                               qpo.qualification as codeQualification,
                               qpo.statut as codeStatut,
                               remarque.libelle as nomRemarque,
                               qualification.libelle as nomQualification,
                               statut.libelle as nomStatut,
                               null as seuil1,
                               null as seuil2,
                               null as seuil3,
                               null as seuil4,
                               ana.codeParametre,
                               ana.codeUnite,
                               au.symbole as symboleUnite,
                               ana.codeMethode,
                               methodes.LibelleLong as nomMethode,
                               (select max(apst.nom) from analyses_parametres_selections_titre apst, analyses_parametres_selections aps
                                  where (ana.codeparametre=aps.codeparametre
                                  and aps.code=apst.code and aps.typeListe=0 and apst.defaut='X')
                               ) as nomGroupeParametre,
                               (select max(ssgroupe.nom) from analyses_parametres_selections_titre as ssgroupe,
                                                              analyses_parametres_selections_titre as groupe,
                                                              analyses_parametres_selections aps
                                  where ana.codeparametre=aps.codeparametre
                                  and (groupe.codeParent=ssgroupe.code and ssgroupe.typeListe=0)
                                  and (aps.code=groupe.code and groupe.typeListe=0 and groupe.defaut='X')
                               ) as nomSousGroupeParametre,
                               ana.codeSupport
                 from
                   analyses_#$codebss ana
                   INNER JOIN prelevements p
                      ON (ana.codeQualitometre=p.codeQualitometre AND ana.NumPrelevement=p.NumPrelevement)
                   INNER JOIN qualitometres_points_operations qpo
                      ON (p.codeQualitometre=qpo.codeQualitometre AND qpo.codeOperation=p.codeOperation)
                   LEFT JOIN codes_sandre as qualification
                      ON (qpo.qualification=qualification.code AND qualification.champ='ANALYSES.QUALIFICATION')
                   LEFT JOIN codes_sandre AS statut
                      ON (qpo.statut=statut.code AND statut.champ='ANALYSES.STATUT')
                   LEFT JOIN codes_sandre AS remarque
                      ON (coalesce(ana.codeRemarque, '0') = '' || remarque.code AND remarque.champ='ANALYSES.CODEREMARQUE')
                   LEFT JOIN methodes
                      ON (ana.CodeMethode=methodes.code)
                   LEFT JOIN analyses_parametres ap
                      ON (ana.CodeParametre=ap.code)
                   LEFT JOIN analyses_unites au
                      ON (ana.CodeUnite=au.code)
                   where qpo.codeQualitometre = (select codequalitometre from qualitometres where codebss = $codebss)
                   and ana.codeparametre in (
                    select aps.codeparametre from analyses_parametres_selections aps where aps.code = $selectionCode
                   )
                 order by qpo.dateDebut asc, nomSousGroupeParametre ASC, nomGroupeParametre ASC""".as(AnalysisExcel.parser.*)
    }
  }
}
