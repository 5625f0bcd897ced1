/*
 * Fetches the flow and pump details of the borehole installation tied to one piezometer, as an
 * optional export record.
 */
package dao

import javax.inject.Inject

import anorm._
import dao.itf.InstallationBoreholeDao
import domain.FlowExportDataOutput
import play.api.db.Database

class AnormInstallationBoreholeDao @Inject()(implicit database: Database)
    extends InstallationBoreholeDao {

  override def getFlowExportData(idPiezo: Double): Option[FlowExportDataOutput] = {
    database.withConnection { implicit c =>
      // The piezometer reaches the installation through its codebss. With LIMIT 1 and singleOpt,
      // no match gives None and several matches give one row.
      SQL"""select f.debitheure, f.debitannee, f.cimentationtubage, f.typepompe
                  from inst_forages as f inner join aep_installations as ai on (f.codeinstallation=ai.codeinstallation)
                  inner join piezometres on (ai.identifiant=piezometres.codebss)
                  where codepiezometre=$idPiezo LIMIT 1""".
        as(FlowExportDataOutput.parser.singleOpt)
    }
  }

}
