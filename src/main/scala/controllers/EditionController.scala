/*
 * Produces declaration and installation editions. The injected builders gather the edition data
 * and its target path, and EditionRenderer.render turns that data's JSON into the document and
 * returns the path. The two ...EditionJson methods skip rendering and return the edition data as
 * JSON text, after validating the message's id. Their error answers come from
 * ErrorUtil.getJsonError.
 */
package controllers

import javax.inject.{Inject, Singleton}

import controllers.fileExport.{EmptyDeclarationEdition, InstallationEdition, SyntheseEdition}
import domain.edition.installation.EditionInstallation
import fr.aquasys.edition.EditionRenderer
import fr.aquasys.rabbitmq.util.{ErrorUtil, LogUtil}
import fr.aquasys.utils.CommonReadUtil
import play.api.libs.functional.syntax._
import play.api.libs.json._

import scala.util.Try

/** Editions: each create... writes the edition as a PDF at its target path under $EXPORT_DIRECTORY and returns that path. */
@Singleton
class EditionController @Inject()(implicit logUtil: LogUtil, emptyDeclarationEdition: EmptyDeclarationEdition,
                                  syntheseEdition: SyntheseEdition, installationEdition: InstallationEdition) {

  /**
   * Reads campaignCode, idInstallation and user, in the order createInstallationEdition takes
   * them.
   */
  val installationVisitCampaignReads: Reads[(Long, Int, String)] =
    ((__ \ "campaignCode").read[Long] and (__ \ "idInstallation").read[Int] and (__ \ "user").read[String]).tupled

  /**
   * Reads the id and type fields of a message as a pair.
   */
  val idAndTypeReads: Reads[(Long, String)] = ((__ \ "id").read[Long] and (__ \ "type").read[String]).tupled

  def createEmptyDeclaration(id: Long): String = {
    // Only the edition and its path are needed to render; the third element is ignored.
    val (edition, targetPath, _) = emptyDeclarationEdition.getEmptyDeclaration(id)
    EditionRenderer.render(Json.toJson(edition), targetPath)
  }

  def createSynthese(id: Long): String = {
    val (edition, targetPath) = syntheseEdition.getSynthese(id)
    EditionRenderer.render(Json.toJson(edition), targetPath)
  }

  def createInstallationEdition(campaignCode: Long, idInstallation: Int, user: String): (EditionInstallation, String) = {
    // The edition is returned along with the rendered path, so the caller has its data without
    // building it again.
    val (edition, targetPath) = installationEdition.getExportInstallationVisit(campaignCode, idInstallation, user)
    (edition, EditionRenderer.render(Json.toJson(edition), targetPath))
  }

  def getEmptyDeclarationEditionJson(message: JsValue): String =
    editionJson(message)(id => Json.toJson(emptyDeclarationEdition.getEmptyDeclaration(id)._1))

  def getFullDeclarationEditionJson(message: JsValue): String =
    editionJson(message)(id => Json.toJson(syntheseEdition.getSynthese(id)._1))

  // An unknown declaration (or one without exploitation) is answered with error 404. A missing survey row
  // throws anorm.AnormException, which the RPC consumer answers with error 500.
  private def editionJson(message: JsValue)(edition: Long => JsValue): String = message.validate(CommonReadUtil.idReads).fold(
    error => ErrorUtil.getJsonError(logUtil, s"Error validate id : °$error", 400),
    id => Try(edition(id).toString).recover {
      // Only NoSuchElementException becomes a 404, for example from the .get on an unknown
      // declaration in getSynthese. Any other exception is not matched, so get rethrows it.
      case e: NoSuchElementException => ErrorUtil.getJsonError(logUtil, s"No declaration edition for id $id : $e", 404)
    }.get
  )
}
