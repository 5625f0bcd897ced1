// Stand-in for the maker's data-access library (fr.aquasys.daeau): irrigation type. Not the original code.
package fr.aquasys.daeau.agri_mobile.referencial.irrigations.model

case class TypeIrrigation(id: Long, name: Option[String])
