package oasis.controller

import java.io.{File, StringReader}
import javax.inject.Inject
import javax.xml.transform.stream.StreamSource
import javax.xml.validation._

import controllers.fileExport.SyntheseEdition
import fr.aquasys.daeau.agri_mobile.exploitation.ExploitationDao
import fr.aquasys.daeau.agri_mobile.survey.itf.DeclarationDao
import fr.aquasys.daeau.referentials.contributor.itf.ContributorsDao
import fr.aquasys.rabbitmq.util.{ErrorUtil, LogUtil}
import oasis.model.{OasisExportInput, OasisExportsInput}
import oasis.util.{OasisBuilder, OasisDispoCptageBuilder, OasisDispoCptageDonBuilder}
import org.xml.sax.{ErrorHandler, SAXParseException}
import play.api.libs.json.{JsValue, Json}

import scala.xml.{Node, NodeSeq}

class OasisExportController @Inject()(implicit logUtil: LogUtil,
                                      declarationDao: DeclarationDao,
                                      exploitationDao: ExploitationDao,
                                      contributorDao: ContributorsDao,
                                      syntheseEdition: SyntheseEdition,
                                      oasisBuilder: OasisBuilder,
                                      contributorsDao: ContributorsDao,
                                      oasisDispoCptageBuilder: OasisDispoCptageBuilder,
                                      oasisDispoCptageDonBuilder: OasisDispoCptageDonBuilder) {

  val modelDirectory = "MODELS_DIRECTORY"

  val validator: Option[Validator] = {
    val schemaFactory: SchemaFactory = SchemaFactory.newInstance("http://www.w3.org/2001/XMLSchema")
    sys.env.get(modelDirectory) match {
      case Some(directory) =>
        val file: File = new File(directory + File.separator + "OASIS/schema.xsd")
        if (file.exists()) Some(schemaFactory.newSchema(file).newValidator())
        else None
      case None => throw new Exception("Unknown environment variable")
    }
  }

  def exportDeclarationsOasis(message: JsValue):String = {
    message.validate[OasisExportsInput].fold(
      error => {
        ErrorUtil.getJsonError(logUtil, "Can't read Oasis export input : " + error, 400)
      },
      oasisInput => {
        val sender = contributorsDao.get(oasisInput.senderCode)
        val recipient = contributorsDao.get(oasisInput.recipientCode)
        if (sender.isDefined && recipient.isDefined) {
          val oasisNodes = oasisInput.exploitationIds.map(exploitationId => {
            val declarationFound = declarationDao.getDeclarationByIdExploitation(exploitationId)
            val exploitation = exploitationDao.getExploitation(exploitationId)
            (declarationFound, exploitation) match {
              case (Some(declaration), Some(exploitationWithLinks)) =>
                val edition = syntheseEdition.createSynthese(declaration, exploitationWithLinks)
                val nodes = oasisBuilder.getOasisNodes(edition, oasisInput.surveyId, sender, recipient,
                  declaration, exploitationWithLinks)
                val dispoCptAndInsts = oasisDispoCptageBuilder.getAllDispoCptage(edition, sender.get)
                val countersAndChronicles = oasisDispoCptageDonBuilder.node_DispoCptageDon(edition, declaration, exploitationWithLinks)
                (nodes, dispoCptAndInsts, countersAndChronicles)
              case _ =>
                logUtil.debug("exploitation : " + exploitationId + " non trouvé")
                (Seq(NodeSeq.Empty, NodeSeq.Empty, NodeSeq.Empty), Seq(), Seq())
            }
          })

          val (nodes, counters, countrersWithChonicles) = oasisNodes.unzip3

          val countersNode = oasisDispoCptageBuilder.mergeDispoCptage(counters.flatten)

          val transpose = if (nodes.isEmpty) Seq(Seq(), Seq(), Seq()) else nodes.transpose
          // chronicle nodes are grouped by counter id and only the first node of each group is kept
          val finalNode =
            <prel_eau_oasis xmlns:xsi="http://www.w3.org/2001/XMLSchema-instance" xmlns="http://xml.sandre.eaufrance.fr/scenario/prel_eau_oasis/9">
              {oasisBuilder.node_Scenario(oasisInput.surveyId, sender.get, recipient.get, oasisInput.fileName)}
              {transpose.head}
              {transpose(1)}
              {transpose(2)}
              {countersNode.map(cn => oasisDispoCptageBuilder.getNode_DispoCptage(cn._1, cn._2, sender.get))}
              {countrersWithChonicles.flatten.groupBy(_._1).map(_._2.head._2)}
            </prel_eau_oasis>

          val (httpCode, textError) = validate(finalNode)

          if (httpCode == 200) {
            Json.obj(
              "content" -> ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + finalNode.toString),
              "fileName" -> oasisInput.fileName
            ).toString
          } else ErrorUtil.getJsonError(logUtil, textError, httpCode)
        } else ErrorUtil.getJsonError(logUtil, "Sender or recipient undefined", 400)
      }
    )
  }

  def exportOasis(message: JsValue):String = {
    message.validate[OasisExportInput].fold(
      error => {
        ErrorUtil.getJsonError(logUtil, "Can't read Oasis export input : " + error, 400)
      },
      oasisInput => {
        val declaration = declarationDao.getDeclarationByIdExploitation(oasisInput.exploitationId)
        val exploitation = exploitationDao.getExploitation(oasisInput.exploitationId)
        if (declaration.isDefined && exploitation.isDefined) {
          val edition = syntheseEdition.createSynthese(declaration.get, exploitation.get)

          val oasis = oasisBuilder.getOasisNode(edition, oasisInput.surveyId, oasisInput.senderCode,
            oasisInput.recipientCode, declaration.get, exploitation.get, oasisInput.fileName)

          val (httpCode, textError) = validate(oasis)
          if (httpCode == 200) {
            Json.obj(
              "content" -> ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + oasis.toString),
              "fileName" -> oasisInput.fileName
            ).toString
          } else ErrorUtil.getJsonError(logUtil, textError, httpCode)
        } else ErrorUtil.getJsonError(logUtil, "Exploitation or declaration undefined", 400)
      }
    )
  }

  def validate(xmlFile: Node): (Int, String) = {
    var exceptions = List[String]()
    if (validator.isEmpty) (404, "Undefined xsd")
    else {
      try {
        validator.get.setErrorHandler(new ErrorHandler {
          override def warning(exception: SAXParseException): Unit = {exceptions ::= exception.getMessage}

          override def fatalError(exception: SAXParseException): Unit = {exceptions ::= exception.getMessage}

          override def error(exception: SAXParseException): Unit = {exceptions ::= exception.getMessage}
        })
        validator.get.validate(new StreamSource(new StringReader(xmlFile.toString())))
        if (exceptions.isEmpty) (200, "") else (500, exceptions.mkString("\n"))
      } catch {
        case e: SAXParseException =>
          logUtil.printError(e)
          (500, exceptions.mkString("\n"))
        case e: Exception =>
          logUtil.printError(e)
          (500, "Validation error")
      }
    }
  }
}
