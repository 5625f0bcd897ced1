package oasis.util

import domain.edition.agri.EditionDeclaration
import fr.aquasys.daeau.agri_mobile.exploitation.domain.ExploitationWithLinks
import fr.aquasys.daeau.agri_mobile.survey.domain.DeclarationWithLinks
import oasis.util.OasisUtil.el

import scala.xml.NodeSeq

class OasisDispoCptageDonBuilder {

  def node_DispoCptageDon(edition: EditionDeclaration, declaration: DeclarationWithLinks,
                          exploitation: ExploitationWithLinks): Seq[(Int, NodeSeq)] = for {
    point <- edition.link_declarationInstallation.getOrElse(Nil)
    counter <- point.link_countingEquipments.getOrElse(Nil)
    id <- counter.idCountingEquipment
  } yield id -> <DispoCptageDon>
      <CdDispoCptage>{id}</CdDispoCptage>
      <CdDeclaration>{declaration.idDeclaration}</CdDeclaration>{el("CdPreleveur", exploitation.codification)}
      {counter.link_count_index.getOrElse(Nil).map(i => <Releve>{el("DateReleve", i.indexDate)}{el("IndexReleve", i.indexCountDb)}</Releve>)}
    </DispoCptageDon>
}
