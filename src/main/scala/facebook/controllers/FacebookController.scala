/*
 * Publishes image files from an upload directory to a Facebook page on behalf of piezometers,
 * pluviometers, hydrometers or qualitometers, and records each outcome. execute reads every job
 * parameter as JSON, takes the page ID and token from the stored settings, checks that the
 * requested directory stays under UPLOAD_DIRECTORY, and sends each unprocessed file to the post
 * method for the station type. That method finds the station from the file name and gets its
 * internal reference, then publishFacebook uploads the file and renames it with the DONE_ or ERR_
 * prefix. recursiveListFiles skips any path holding those prefixes, so a renamed file is not sent
 * again on a later run.
 */
package facebook.controllers

import java.io.File
import java.nio.file.{Files, Paths}
import java.util.Base64

import com.google.inject.Inject
import facebook.dao.FacebookDao
import facebook.domain.input.FacebookParameterInput
import facebook.domain.input.FacebookParameterInput._
import fr.aquasys.rabbitmq.domain.JobInput
import fr.aquasys.rabbitmq.util.JobLogUtil._
import fr.aquasys.daeau.administration.itf.SieauParametersDao
import fr.aquasys.daeau.hydrometry.itf.{HydrologicalStationDao, HydrometryEventDao}
import fr.aquasys.daeau.piezometry.itf.{PiezometerDaeau, PiezometryEventDao}
import fr.aquasys.rabbitmq.util.LogUtil
import fr.aquasys.daeau.pluviometry.itf.{PluviometerDao, PluviometryEventDao}
import fr.aquasys.daeau.quality.itf.{QualitometerDao, QualityEventDao}
import play.api.libs.json.{JsNull, Json}

import scala.util.Try

class FacebookController @Inject()(implicit logUtil: LogUtil,
                                   facebookDao: FacebookDao, piezometerDaeau: PiezometerDaeau,
                                   piezometryEventDao: PiezometryEventDao, pluviometerDao: PluviometerDao,
                                   pluiometryEventDao: PluviometryEventDao, hydrometerDao: HydrologicalStationDao,
                                   hydrometryEventDao: HydrometryEventDao, qualitometerDao: QualitometerDao,
                                   qualityEventDao: QualityEventDao, sieauParametersDao: SieauParametersDao){

  /**
   * Prefixes are matched anywhere in the full path, so files under a folder whose name contains
   * DONE_ or ERR_ are skipped as well.
   */
  val DONE = "DONE_"
  val ERR = "ERR_"

  def execute(jobInput : JobInput): Unit = {
    // Missing parameters mean no work is done; each parameter is handled on its own, so one bad
    // entry does not stop the others.
    for(param <- jobInput.parameters.getOrElse(Seq())) {
      // Text that is not JSON becomes JsNull, which fails validation and is logged here instead of
      // throwing.
      Try(Json.parse(param)).getOrElse(JsNull).validate[FacebookParameterInput].fold(
        error => logUtil.error(s"Cant parse json to get facebook parameter: $error"),
        facebookParam => {
          try {
            val pageId = sieauParametersDao.getValue("facebookPageId")
            val userToken = sieauParametersDao.getValue("facebookToken")
            if(pageId.isDefined && userToken.isDefined) {
              val uploadDirectory = String.valueOf(System.getenv("UPLOAD_DIRECTORY"))
              // Plain concatenation: with base "/data/upload" and directory "img" the path is
              // "/data/uploadimg", which the check below rejects, so the directory needs its own
              // leading separator.
              val path = uploadDirectory + facebookParam.directory
              if(!isInsideDirectory(uploadDirectory, path))
                log(jobInput.jobExecutionId, WARNING, "Can't find directory", facebookParam.directory)
              else {
                val files = recursiveListFiles(new File(path))
                if(files.isEmpty)
                  log(jobInput.jobExecutionId, WARNING, "No file to publish", facebookParam.directory)
                // An unknown station type logs one warning for each file, not one for each
                // parameter.
                files.foreach(file => {
                  facebookParam.stationType match {
                    case "piezometry" => postPiezometer(file, pageId.get, userToken.get, jobInput.jobExecutionId)
                    case "pluviometry" => postPluviometer(file, pageId.get, userToken.get, jobInput.jobExecutionId)
                    case "hydrometry" => postHydrometer(file, pageId.get, userToken.get, jobInput.jobExecutionId)
                    case "quality" => postQualitometer(file, pageId.get, userToken.get, jobInput.jobExecutionId)
                    case _ => log(jobInput.jobExecutionId, WARNING, "Unknown station type", facebookParam.stationType)
                  }
                })
              }
            }else
              log(jobInput.jobExecutionId, WARNING, "Can't find facebook user token or facebook page ID", "")
          } catch {
            // listFiles returns null for a path that is not a directory, and the resulting
            // exception lands here. Any exception also stops the remaining files of this
            // parameter.
            case e:Exception =>
              logUtil.error(e.getMessage)
              log(jobInput.jobExecutionId, WARNING, "Can't find directory", facebookParam.directory)
          }
        })
    }
  }

  private def isInsideDirectory(base: String, path: String): Boolean = {
    // Normalising removes "..", so "/data/upload/../x" becomes "/data/x". Path.startsWith compares
    // whole name elements, so "/data/uploadimg" does not count as inside "/data/upload".
    val basePath = Paths.get(base).toAbsolutePath.normalize
    Paths.get(path).toAbsolutePath.normalize.startsWith(basePath)
  }

  // Files not yet marked as done or failed, searched through all subdirectories
  private def recursiveListFiles(file: File): Array[File] = {
    val files = file.listFiles()
    val good = files.filter(f => !f.getPath.contains(DONE) && !f.getPath.contains(ERR) && !f.isDirectory)
    good ++ files.filter(_.isDirectory).flatMap(recursiveListFiles)
  }

  /**
   * Text after the last dot: "chart.v2.png" gives "png", and "README" gives "".
   */
  private def getFileExtension(fileName: String): String = {
    val lastIndexOf = fileName.lastIndexOf(".")
    if (lastIndexOf == -1)
      ""
    else
      fileName.substring(lastIndexOf+1)
  }

  /**
   * The file stays in its own directory. Files.move without REPLACE_EXISTING throws if the
   * prefixed name already exists, and execute catches that.
   */
  private def renameFile(file :File, prefix: String) {
    Files.move(
      file.toPath,
      file.toPath.resolveSibling(prefix + file.getName)
    )
  }

  /**
   * Sends the whole file as Base64 along with its extension and the station reference as
   * locationId. It returns the post ID only on success; every outcome renames the file.
   */
  private def publishFacebook(file: File, internalReference: String, pageId: String, userToken: String, jobExecutionId: Long): Option[String] = {
    facebookDao
      .postFacebook(
        Base64.getEncoder.encodeToString(Files.readAllBytes(file.toPath)),
        getFileExtension(file.getName),
        Map("locationId" -> internalReference),
        pageId,
        userToken
      )
      .validate(resultPublish).fold(
      error => {
        // A response that fails to parse is treated as a failed publish, so the file is marked
        // ERR_.
        renameFile(file, ERR)
        log(jobExecutionId, ERROR, "Publish failed", error.toString())
        logUtil.error(s"Cant parse json to get facebook result: $error")
        None
      },
      result => {
        // Only the presence of the first element decides success; the second and third are only
        // used in the error log.
        if(result._1.isDefined) {
          renameFile(file, DONE)
          log(jobExecutionId, INFO, "Publish successful", file.getName)
          result._1
        }else {
          renameFile(file, ERR)
          log(jobExecutionId, ERROR, "Publish failed", result._3.getOrElse(""))
          logUtil.error(s"Error when publishing on facebook: [${result._2.getOrElse("")}] ${result._3.getOrElse("")}")
          None
        }
      })
  }

  /**
   * Both lookups must succeed; otherwise the file is marked ERR_ so it is not retried.
   */
  private def postPiezometer(file :File, pageId: String, userToken: String, jobExecutionId: Long) {
    piezometerDaeau.getPiezometerIdByFileName(file.getName) match {
      case Some(id) =>  piezometerDaeau.getInternalReference(id) match {
        case Some(ref) => val postId = publishFacebook(file, ref, pageId, userToken, jobExecutionId)

          // The technical event is added only when publishFacebook returned a post ID.
          postId.map(_ => piezometryEventDao.addTechnicalEvent(id, "Publish image on facebook"))
        case None =>
          log(jobExecutionId, WARNING, "Piezometer interval reference not found", file.getName)
          renameFile(file, ERR)
      }
      case None =>
        log(jobExecutionId, WARNING, "Piezometer not found", file.getName)
        renameFile(file, ERR)
    }
  }

  /**
   * Same flow as postPiezometer, using the pluviometer lookups and events.
   */
  private def postPluviometer(file :File, pageId: String, userToken: String, jobExecutionId: Long) {
    pluviometerDao.getPluviometerIdByFileName(file.getName) match {
      case Some(id) =>  pluviometerDao.getInternalReference(id) match {
        case Some(ref) => val postId = publishFacebook(file, ref, pageId, userToken, jobExecutionId)

          postId.map(_ => pluiometryEventDao.addTechnicalEvent(id, "Publish image on facebook"))
        case None =>
          log(jobExecutionId, WARNING, "Pluviometer interval reference not found", file.getName)
          renameFile(file, ERR)
      }
      case None =>
        log(jobExecutionId, WARNING, "Pluviometer not found", file.getName)
        renameFile(file, ERR)
    }
  }

  /**
   * Same flow as postPiezometer, using the hydrological station lookups and events.
   */
  private def postHydrometer(file :File, pageId: String, userToken: String, jobExecutionId: Long) {
    hydrometerDao.getHydrometerIdByFileName(file.getName) match {
      case Some(id) =>  hydrometerDao.getInternalReference(id) match {
        case Some(ref) => val postId = publishFacebook(file, ref, pageId, userToken, jobExecutionId)

          postId.map(_ => hydrometryEventDao.addTechnicalEvent(id, "Publish image on facebook"))
        case None =>
          log(jobExecutionId, WARNING, "Hydrometer interval reference not found", file.getName)

          renameFile(file, ERR)
      }
      case None =>
        log(jobExecutionId, WARNING, "Hydrometer not found", file.getName)

        renameFile(file, ERR)
    }
  }

  /**
   * Same flow as postPiezometer, using the qualitometer lookups and quality events.
   */
  private def postQualitometer(file :File, pageId: String, userToken: String, jobExecutionId: Long) {
    qualitometerDao.getQualitometerIdByFileName(file.getName) match {
      case Some(id) =>  qualitometerDao.getInternalReference(id) match {
        case Some(ref) => val postId = publishFacebook(file, ref, pageId, userToken, jobExecutionId)

          postId.map(_ => qualityEventDao.addTechnicalEvent(id, "Publish image on facebook"))
        case None =>
          log(jobExecutionId, WARNING, "Qualitometer interval reference not found", file.getName)
          renameFile(file, ERR)
      }
      case None =>
        log(jobExecutionId, WARNING, "Qualitometer not found", file.getName)
        renameFile(file, ERR)
    }
  }
}
