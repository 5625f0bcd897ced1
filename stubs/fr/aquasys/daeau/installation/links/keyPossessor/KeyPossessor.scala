// Stand-in for the maker's data-access library (fr.aquasys.daeau): key possessor of an installation. Not the original code.
package fr.aquasys.daeau.installation.links.keyPossessor

case class KeyPossessor(contributor: Option[Long])
