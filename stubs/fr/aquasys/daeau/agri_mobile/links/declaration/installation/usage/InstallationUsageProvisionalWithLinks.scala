// Stand-in for the maker's data-access library (fr.aquasys.daeau): provisional water use of a declared installation. Not the original code.
package fr.aquasys.daeau.agri_mobile.links.declaration.installation.usage

case class InstallationUsageProvisionalWithLinks(idProvisionalUsage: Option[Long], idUsage: Long, requestedYearVolume: Option[Double])
