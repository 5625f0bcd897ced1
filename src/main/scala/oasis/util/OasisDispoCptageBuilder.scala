package oasis.util

import domain.edition.agri.EditionDeclaration
import domain.edition.agri.declaration.samplingPoint.EditionCountingEquipment
import fr.aquasys.daeau.referentials.contributor.model.ContributorWithLinks
import oasis.util.OasisUtil.el

import scala.xml.NodeSeq

class OasisDispoCptageBuilder {

  def getAllDispoCptage(edition: EditionDeclaration, sender: ContributorWithLinks): Seq[(EditionCountingEquipment, Option[String])] = for {
    point <- edition.link_declarationInstallation.getOrElse(Nil)
    counter <- point.link_countingEquipments.getOrElse(Nil) if counter.idCountingEquipment.isDefined
  } yield (counter, point.code)

  def mergeDispoCptage(counters: Seq[(EditionCountingEquipment, Option[String])]): Seq[(EditionCountingEquipment, Seq[Option[String]])] =
    counters.groupBy(_._1.idCountingEquipment).toSeq.sortBy(_._1).map(g => (g._2.head._1, g._2.map(_._2).distinct))

  def getNode_DispoCptage(counter: EditionCountingEquipment, points: Seq[Option[String]], sender: ContributorWithLinks): NodeSeq =
    <DispoCptage>
      {el("CdDispoCptage", counter.idCountingEquipment)}{el("NumSerieDispoCptage", counter.referenceCountingEquipment)}
      {el("TypeDispoCptage", counter.oasisTypeCountingEquipment)}{el("MarqueDispoCptage", counter.brandCountingEquipment)}
      {el("CoefLecture", counter.readingCoeffCountingEquipment)}{points.map(el("CdPtPrel", _))}
    </DispoCptage>
}
