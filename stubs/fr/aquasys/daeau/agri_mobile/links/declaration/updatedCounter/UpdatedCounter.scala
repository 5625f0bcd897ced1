// Stand-in for the maker's data-access library (fr.aquasys.daeau): counter as updated in a declaration. Not the original code.
package fr.aquasys.daeau.agri_mobile.links.declaration.updatedCounter

case class UpdatedCounter(id: Long, readingCoefficient: Option[Long], brand: Option[String], comment: Option[String],
                          installationYear: Option[Int], revisionYear: Option[Int], isShared: Option[Boolean])
