package oasis.util

import javax.inject.Inject

import domain.edition.agri.EditionDeclaration
import fr.aquasys.daeau.agri_mobile.exploitation.domain.ExploitationWithLinks
import fr.aquasys.daeau.agri_mobile.survey.domain.DeclarationWithLinks
import fr.aquasys.daeau.referentials.contributor.itf.ContributorsDao
import fr.aquasys.daeau.referentials.contributor.model.ContributorWithLinks
import oasis.util.OasisUtil.el
import org.joda.time.DateTime

import scala.xml.{Node, NodeSeq}

class OasisBuilder @Inject()(contributorsDao: ContributorsDao, dispoCptageBuilder: OasisDispoCptageBuilder,
                             dispoCptageDonBuilder: OasisDispoCptageDonBuilder) {

  def node_Scenario(surveyId: Long, sender: ContributorWithLinks, recipient: ContributorWithLinks, fileName: String): NodeSeq =
    <Scenario>
      <CodeScenario>prel_eau_oasis</CodeScenario>
      <VersionScenario>9</VersionScenario>
      <NomFichier>{fileName}</NomFichier>
      <DateCreationFichier>{DateTime.now.toString("yyyy-MM-dd")}</DateCreationFichier>
      <Campagne>{surveyId}</Campagne>
      <Emetteur><CdIntervenant>{sender.id}</CdIntervenant>{el("NomIntervenant", sender.name)}</Emetteur>
      <Destinataire><CdIntervenant>{recipient.id}</CdIntervenant>{el("NomIntervenant", recipient.name)}</Destinataire>
    </Scenario>

  def getOasisNodes(edition: EditionDeclaration, surveyId: Long, sender: Option[ContributorWithLinks], recipient: Option[ContributorWithLinks],
                    declaration: DeclarationWithLinks, exploitation: ExploitationWithLinks): Seq[NodeSeq] = {
    val preleveur = el("CdPreleveur", edition.internalIdContributor)
    val points = edition.link_declarationInstallation.getOrElse(Nil)
    Seq(
      <Preleveur>{preleveur}{el("NomPreleveur", edition.nameContributor)}{el("CdMandataire", sender.map(_.id))}</Preleveur>,
      points.map(p => <PtPrel>{el("CdPtPrel", p.code)}{el("NomPtPrel", p.name)}{el("CommunePtPrel", p.cityName)}{preleveur}</PtPrel>),
      <Declaration>
        <CdDeclaration>{declaration.idDeclaration}</CdDeclaration>
        <Campagne>{surveyId}</Campagne>{preleveur}{el("CdDestinataire", recipient.map(_.id))}
        {edition.link_uses_real_summary.getOrElse(Nil).map(v => <VolumePrel>{el("CdPtPrel", v.code)}{el("Volume", v.realVolumeDb)}</VolumePrel>)}
      </Declaration>)
  }

  def getOasisNode(edition: EditionDeclaration, surveyId: Long, senderCode: Int, recipientCode: Int, declaration: DeclarationWithLinks,
                   exploitation: ExploitationWithLinks, fileName: String): Node = {
    def contributor(code: Int) = contributorsDao.get(code).getOrElse(ContributorWithLinks(code, None, None, None, None, None, None))
    val (sender, recipient) = (contributor(senderCode), contributor(recipientCode))
    <prel_eau_oasis xmlns:xsi="http://www.w3.org/2001/XMLSchema-instance" xmlns="http://xml.sandre.eaufrance.fr/scenario/prel_eau_oasis/9">
      {node_Scenario(surveyId, sender, recipient, fileName)}
      {getOasisNodes(edition, surveyId, Some(sender), Some(recipient), declaration, exploitation)}
      {dispoCptageBuilder.mergeDispoCptage(dispoCptageBuilder.getAllDispoCptage(edition, sender)).map(d => dispoCptageBuilder.getNode_DispoCptage(d._1, d._2, sender))}
      {dispoCptageDonBuilder.node_DispoCptageDon(edition, declaration, exploitation).map(_._2)}
    </prel_eau_oasis>
  }
}
