// Stand-in for the maker's data-access library (fr.aquasys.daeau): pump as updated in a declaration. Not the original code.
package fr.aquasys.daeau.agri_mobile.links.declaration.updatedPump

case class UpdatedPump(id: Long, pumpType: Option[Int], materielType: Option[Int], mobilityCode: Option[Int], maxFlow: Option[Double],
                       operatingFlow: Option[Double], assignmentRate: Option[Double], rent: Option[Boolean], isShared: Option[Boolean])
