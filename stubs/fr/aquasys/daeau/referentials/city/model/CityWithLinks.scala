// Stand-in for the maker's data-access library (fr.aquasys.daeau): city. Not the original code.
package fr.aquasys.daeau.referentials.city.model

case class CityWithLinks(name: Option[String])
