// Stand-in for the maker's data-access library (fr.aquasys.daeau): contributor as updated in a declaration. Not the original code.
package fr.aquasys.daeau.agri_mobile.links.declaration.updatedContributor

case class UpdatedContributorType(contributorType: Int)

case class UpdatedContributorWithLinks(idContributor: Option[Long], name: Option[String], road: Option[String],
                                       addressComplement: Option[String], cityCode: Option[String], postalCode: Option[String],
                                       phoneTel: Option[String], mobile: Option[String], fax: Option[String], email: Option[String],
                                       link_contributorTypes: Option[Seq[UpdatedContributorType]])
