/*
 * Reads the analysis rows of one sample from a per-station table named after the BSS code.
 * getAnalyses returns all of the sample's rows as AnalysisFull, while find narrows them by
 * parameter list, selection or group and returns them as Analysis.
 */
package dao

import javax.inject.Inject

import anorm._
import dao.itf.AnalysisDao
import model.searchAnalysis.Analysis
import play.api.db.Database
import quesu.model.AnalysisFull

class AnormAnalysisDao @Inject()(implicit database: Database) extends AnalysisDao {

  override def find(codeBss:String,numPrelevement:Int,listParam:Option[Seq[Int]],groupParam:Option[String],selectParam:Option[String]):Seq[Analysis]={
    database.withConnection { implicit c =>

      // Each filter below is joined with and, so passing several filters keeps only parameters
      // that match all of them.
      var req  =s"SELECT * FROM ${analysesTable(codeBss)}  WHERE numprelevement=$numPrelevement "
      if (selectParam.isDefined) req+= s" and codeparametre in (select codeparametre from  analyses_parametres_selections where code= {selectParam} ) "
      if(listParam.isDefined){
        req+= s" and codeparametre in ( "
                listParam.get.map(par=>
      req+= s"'$par' ,")
         // Ends the list with the first code again, so no trailing comma is left: Seq(3, 5) gives
         // in ('3' ,'5' ,'3' ). Some(empty) throws at head.
         req+= s"'${listParam.get.head}' ) "
      }
      if(groupParam.isDefined) req+= s" and codeparametre in (select codeparametre from analyses_parametres_groupes where codeclassegroupe = {groupParam} ) "

      // user-supplied codes are bound as parameters instead of being spliced into the query
      SQL(req).on(
        selectParam.toSeq.map(s => NamedParameter("selectParam", s)) ++
          groupParam.toSeq.map(g => NamedParameter("groupParam", g)): _*
      ).as(Analysis.parser.*)
    }

  }

  override def getAnalyses(codeBss: String, numPrelevement: Int):Seq[AnalysisFull]={
    database.withConnection { implicit c =>
      val req  =s"SELECT * FROM ${analysesTable(codeBss)}  WHERE numprelevement=$numPrelevement "
      SQL(req).as(AnalysisFull.parser.*)
    }
  }

  private def analysesTable(codeBss: String): String = {
    // Lowercases only A to Z and doubles any quote before quoting, so BSS01 becomes
    // "analyses_bss01".
    val name = ("analyses_" + codeBss).map(ch => if (ch >= 'A' && ch <= 'Z') (ch + 32).toChar else ch)
    "\"" + name.replace("\"", "\"\"") + "\""
  }

}
