/*
 * Runs the job that maintains and produces temporary exports: once the RabbitMQ message parses as
 * job parameters, it purges export records older than seven days together with their files under
 * the export directory's tmp folder. It then runs each waiting export through the generator that
 * matches its export type. Each record's status moves through the DAO from 1 (waiting) to 2 (in
 * progress), then to 3 (available) or 4 (error). A failing export is logged and marked, and the
 * remaining exports still run.
 */
package controllers.exportTmp

import java.io.File

import STEPFlow.STEPFlowController
import fr.aquasys.daeau.export.exportTmp.ExportTmpDao
import fr.aquasys.rabbitmq.util.{JobLogUtil, LogUtil}
import stationMeasures.ExportStationMeasuresController
import stationModelFile.ExportStationModelFileController
import fr.aquasys.daeau.job.model.{JobParameters, JobState}
import fr.aquasys.rabbitmq.api.constant.ExportRouting
import javax.inject.Inject

import org.joda.time.DateTime
import play.api.libs.json.{JsError, JsValue}

import scala.util.{Failure, Success, Try}

/**
  * Class of Export Master Controller
 *
  * @param logUtil                           Utility class to logs
  * @param ExportTmpDao                      Export dao to get export informations
  * @param ExportStationMeasuresController   Export Controller for stations measures data export
  * @param ExportStationModelFileController  Export Controller for stations models data export
  */
class ExportTmpController @Inject()(implicit logUtil: LogUtil, ExportTmpDao: ExportTmpDao,
                                    ExportStationMeasuresController: ExportStationMeasuresController,
                                    ExportStationModelFileController: ExportStationModelFileController,
                                    STEPFlowController: STEPFlowController)
  extends fr.aquasys.rabbitmq.api.Model {
  /**
    * @return The routing key concerning the job
    */
  override def getRoutingKey(): String = ExportRouting.EXPORT_TMP_JOB

  /**
    * Launch the job
    *
    * @param message Message sent by RabbitMQ to execute job
    */
  override def execute(routingKey:String, message: JsValue) {

    // If the message does not parse, only the validation error is logged and no export record is
    // purged or run.
    message.validate[JobParameters].fold(
      valid = { jobParameters =>
        val jobExecutionId: Long = jobParameters.jobExecutionId
        // The exception is only built when the variable is absent, and it is thrown before any
        // purge or export happens.
        val dirTmp = sys.env.getOrElse("EXPORT_DIRECTORY",throw new Exception("EXPORT_DIRECTORY is not in env")) + "/tmp/"
        // A record created at noon on the 1st is deleted by runs after noon on the 8th.
        ExportTmpDao.getAll.filter(e =>e.creationDate.plusDays(7).getMillis < new DateTime().getMillis).foreach(exp => {
          if(exp.filePath.isDefined){
            // Try discards any deletion error, so the record below is deleted even if its file
            // cannot be removed.
            Try(new File(dirTmp + exp.filePath.getOrElse("")).delete());
          }
          ExportTmpDao.delete(exp.id)
        })

        // The list is fetched again so that records purged above are not processed.
        ExportTmpDao.getAll.filter(_.status == 1).foreach(exp => { //status : 1 => waiting
          JobLogUtil.log(jobExecutionId, JobState.INFO, "Starting export n° " + exp.id, "")
          Try {
            ExportTmpDao.update(exp.copy(jobExecutionId = Some(jobExecutionId), status = 2)) //status : 2 => In progress
            val filePath = exp.exportType match {
              case "stationsMeasures" => ExportStationMeasuresController.exportStationsMeasuresZip(exp, jobExecutionId)
              case "stationsModels" => ExportStationModelFileController.exportStationsModelFileZip(exp, jobExecutionId)
              case "stepFlow" => STEPFlowController.calculateSTEPFlow(exp,jobExecutionId)
              // An unknown type is marked 4 here and then thrown, so the Failure branch marks it 4
              // again and logs a second error.
              case t =>
                ExportTmpDao.update(exp.copy(jobExecutionId = Some(jobExecutionId), status = 4)) //status : 4 => Error
                JobLogUtil.log(jobExecutionId, JobState.ERROR, "Unkwnown exportType : " + t, "")
                throw new Exception("Unkwnown exportType : " + t)
            }

            // The path returned by the generator is stored with full progress.
            ExportTmpDao.update(exp.copy(jobExecutionId = Some(jobExecutionId), status = 3, progress = Some(100), filePath = Some(filePath))) //status : 3 => Avalaible
            
          } match {
            // Catching here lets the loop go on to the next waiting export.
            case Failure(e) =>
              JobLogUtil.log(jobExecutionId, JobState.ERROR, "Error during export " + e.getMessage, "")
              logUtil.printError(e)
              ExportTmpDao.update(exp.copy(jobExecutionId = Some(jobExecutionId), status = 4)) //status : 4 => Error
            case Success(s) =>
          }
        })
      },
      invalid = { error =>
        print(error)
        logUtil.error("Error validate job input :\n" + JsError.toJson(error).toString)
      }
    )
  }
}
