// Stand-in for the maker's data-access library (fr.aquasys.daeau): pluviometer. Not the original code.
package fr.aquasys.daeau.pluviometry.model

import anorm._
import org.joda.time.DateTime

case class Pluviometer(id: Int, code: String, name: Option[String], creationDate: Option[DateTime], closeDate: Option[DateTime],
                       updateDate: Option[DateTime], x: Option[Double], y: Option[Double], altitude: Option[Double],
                       projectionType: Option[Int], contactCode: Option[Int], comment: Option[String], townCode: Option[String],
                       address: Option[String], countryCode: Option[String], updateLogin: Option[String], jobId: Option[Int])

object Pluviometer {
  val parser: RowParser[Pluviometer] = Macro.parser[Pluviometer]("codepluviometre", "code", "nom", "datecreation",
    "datefermeture", "datemaj", "x", "y", "altitude", "typeprojection", "codecontact", "commentaire", "codecommune", "adresse",
    "codepays", "loginmaj", "jobexecutionid")
}
