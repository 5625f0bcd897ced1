/*
 * Flattens a visit action into a printable record of strings and labels for installation editions,
 * resolving Sandre codes through an implicit SandreCodeDao, and serializes it to JSON through a
 * Play Format on the companion.
 */
package domain.edition.installation.links

import ai.x.play.json.Jsonx
import domain.edition.installation.util.EditionInstallationUtil
import fr.aquasys.daeau.campaign.links.visit.action.VisitActionWithLinks
import fr.aquasys.daeau.referentials.sandreCode.dao.SandreCodeDao
import play.api.libs.json.Format

/**
 * Each optional field is None when its source value or label is absent; intervention type and
 * responsibility appear twice, as a numeric code and as a label, while the other coded fields hold
 * only labels.
 */
case class EditionInstallationActions(actionId: Option[String],
                                      localisation: Option[String],
                                      interventionTypeId: Option[Long],
                                      interventionTypeName: Option[String],
                                      responsabilityId: Option[Long],
                                      responsabilityName: Option[String],
                                      deadline: Option[String],
                                      comment: Option[String],
                                      category: Option[String],
                                      risk: Option[String],
                                      correctionDate: Option[String],
                                      commentCorrection: Option[String],
                                      equipmentType: Option[String],
                                      docActions: Option[Seq[EditionInstallationActionsDoc]]) {

  /**
   * Builds from a visit action, replacing codes with Sandre labels; intervention type and
   * responsibility also keep their raw codes.
   */
  def this(action: VisitActionWithLinks, installationType: Option[Int])
      (implicit sandreCodeDao: SandreCodeDao) = {
    // Deadline goes through getSandreLabelInt instead of getSandreLabel, and the correction date
    // is turned into text with the given pattern. Equipment type resolution also depends on
    // installationType. docActions is always Some, holding an empty Seq when the action has no
    // linked documents.
    this(
      action.idAction.map(_.toString),
      EditionInstallationUtil.getSandreLabel("VISITES_ACTIONS.SECTEUR", action.localisation),
      action.interventionType,
      EditionInstallationUtil.getSandreLabel("VISITES_ACTIONS.TYPE_INTERVENTION", action.interventionType),
      action.responsible,
      EditionInstallationUtil.getSandreLabel("VISITES_ACTIONS.RESPONSABILITE", action.responsible),
      EditionInstallationUtil.getSandreLabelInt("VISITES_ACTIONS.ECHEANCE", action.deadline),
      action.comment,
      EditionInstallationUtil.getSandreLabel("VISITES_ACTIONS.CATEGORIE", action.category),
      EditionInstallationUtil.getSandreLabel("VISITES_ACTIONS.RISQUE", action.risk),
      action.correctionDate.map(_.toString("dd/MM/YYY")),
      action.commentCorrection,
      EditionInstallationUtil.getEquipmentTypeName(sandreCodeDao, installationType, action.equipmentType),
      Some(action.link_documents.getOrElse(Seq()).map(new EditionInstallationActionsDoc(_)))
    )
  }
}

/**
 * Because the format sits in the companion, it is found implicitly wherever
 * EditionInstallationActions is serialized, with no import.
 */
object EditionInstallationActions {
  /**
   * Keys follow the field names, so renaming a field changes the JSON.
   */
  implicit val format: Format[EditionInstallationActions] = Jsonx.formatCaseClass[EditionInstallationActions]
}
