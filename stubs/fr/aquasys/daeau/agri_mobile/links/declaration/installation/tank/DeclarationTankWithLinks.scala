// Stand-in for the maker's data-access library (fr.aquasys.daeau): water storage as declared. Not the original code.
package fr.aquasys.daeau.agri_mobile.links.declaration.installation.tank

import fr.aquasys.daeau.agri_mobile.links.exploitation.samplingPoint.sampleTank.SampleTankPeriode

case class DeclarationTankWithLinks(idTank: Option[Long], capacity: Option[Double], recoveryFlow: Option[Double], fillingMode: Option[Int],
                                    fillingType: Option[Int], fillingPeriod: Option[Int], usedPercentage: Option[Double],
                                    comment: Option[String], link_periodes: Option[Seq[SampleTankPeriode]])
