/*
 * Builds a printable, JSON-ready declaration record by flattening a declaration, its contributor
 * and its exploitation into optional fields, with nested sequences for sampling points, users and
 * use summaries. The two auxiliary constructors copy identifiers and text from the source objects.
 * They also look up a readable status label through the implicit SandreCodeDao under the
 * "DECLARATIONS.STATUT" code list. The companion format serialises the result.
 */
package domain.edition.agri

import domain.edition.agri.declaration._
import fr.aquasys.daeau.agri_mobile.exploitation.domain.ExploitationWithLinks
import fr.aquasys.daeau.agri_mobile.survey.domain.DeclarationWithLinks
import fr.aquasys.daeau.referentials.contributor.model.ContributorWithLinks
import fr.aquasys.daeau.referentials.sandreCode.dao.SandreCodeDao
import util.EditionUtil

/**
 * Every field is optional, so partly filled records can still be built and serialised; the six
 * link sequences default to None.
 */
case class EditionDeclaration(
	idDeclaration: Option[Long],

	idContributor: Option[Long],
	nameContributor: Option[String],
	internalIdContributor: Option[String],

	statusCode: Option[Int],
	statusLabel: Option[String],

	updateDate: Option[String],
	updateLogin: Option[String],

	comment: Option[String],
	endDate: Option[String],

	// links
	link_declarationInstallation: Option[Seq[EditionSamplingPoint]] = None,
	link_users: Option[Seq[EditionUser]] = None,
	link_legalUsers: Option[Seq[EditionLegalUser]] = None,
	link_variousUsers: Option[Seq[EditionVariousUser]] = None,

	link_uses_real_summary: Option[Seq[EditionUseRealSummary]] = None,
	link_uses_requested_summary: Option[Seq[EditionUseRequestedSummary]] = None
) {
	/**
	 * This variant leaves both use summaries at their None defaults.
	 */
	def this(declaration: DeclarationWithLinks,
					 operator: ContributorWithLinks,
					 exploitation: ExploitationWithLinks,
					 endDate: Option[String],
					 link_declarationInstallation: Option[Seq[EditionSamplingPoint]],
					 link_users: Option[Seq[EditionUser]],
					 link_legalUsers: Option[Seq[EditionLegalUser]],
					 link_variousUsers: Option[Seq[EditionVariousUser]]
					)(implicit sandreCodeDao: SandreCodeDao) {
		// A missing status code is looked up as -1, and the label is always wrapped in Some
		// whatever the lookup returns. The update date becomes text through the given pattern,
		// while the internal identifier comes from the exploitation's codification.
		this(
			Some(declaration.idDeclaration),
			Some(declaration.idContributor), operator.name, exploitation.codification,
			declaration.statusCode, Some(EditionUtil.getSandreLabel(sandreCodeDao.findByCode("DECLARATIONS.STATUT",
			declaration.statusCode.getOrElse(-1)))),
			declaration.updateDate.map(_.toString("dd/MM/YYYY")), declaration.updateLogin,
			declaration.comment, endDate,
			link_declarationInstallation, link_users, link_legalUsers, link_variousUsers)
	}

	/**
	 * This variant matches the one above but also fills the real and requested use summaries.
	 */
	def this(declaration: DeclarationWithLinks,
					 operator: ContributorWithLinks,
					 exploitation: ExploitationWithLinks,
					 endDate: Option[String],
					 link_declarationInstallation: Option[Seq[EditionSamplingPoint]],
					 link_users: Option[Seq[EditionUser]],
					 link_legalUsers: Option[Seq[EditionLegalUser]],
					 link_variousUsers: Option[Seq[EditionVariousUser]],
					 link_uses_real_summary: Option[Seq[EditionUseRealSummary]],
					 link_uses_requested_summary: Option[Seq[EditionUseRequestedSummary]]
					)(implicit sandreCodeDao: SandreCodeDao) {
		this(
			Some(declaration.idDeclaration),
			Some(declaration.idContributor), operator.name, exploitation.codification,
			declaration.statusCode, Some(EditionUtil.getSandreLabel(sandreCodeDao.findByCode("DECLARATIONS.STATUT",
			declaration.statusCode.getOrElse(-1)))),
			declaration.updateDate.map(_.toString("dd/MM/YYYY")), declaration.updateLogin,
			declaration.comment, endDate,
			link_declarationInstallation, link_users, link_legalUsers, link_variousUsers,
			link_uses_real_summary, link_uses_requested_summary)
	}
}

object EditionDeclaration {
	import ai.x.play.json.Jsonx
	import play.api.libs.json.Format

	/**
	 * The format is derived from the primary constructor's field names, so renaming a field
	 * changes the JSON keys.
	 */
	implicit val format: Format[EditionDeclaration] = Jsonx.formatCaseClass[EditionDeclaration]
}
