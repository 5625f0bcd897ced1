// Stand-in for the maker's data-access library (fr.aquasys.daeau): reading (chronicle) of a materiel. Not the original code.
package fr.aquasys.daeau.materiel.domain.model

import org.joda.time.DateTime

case class MaterielChronicle(measureDate: Option[DateTime], endDate: Option[DateTime], value: Option[Double])
