// Stand-in for the maker's data-access library (fr.aquasys.daeau): hydrometric station. Not the original code.
package fr.aquasys.daeau.hydrometry.model

import anorm._
import org.joda.time.DateTime

case class HydroStation(id: Int, code: String, name: Option[String], creationDate: Option[DateTime], closeDate: Option[DateTime],
                        updateDate: Option[DateTime], x: Option[Double], y: Option[Double], altitude: Option[Double],
                        projection: Option[Double], contactCode: Option[Double], watershedCode: Option[Double],
                        comment: Option[String], townCode: Option[String], localization: Option[String],
                        countryCode: Option[String], updateLogin: Option[String], jobExecutionId: Option[Int])

object HydroStation {
  val parser: RowParser[HydroStation] = Macro.parser[HydroStation]("codehydrometre", "code", "nom", "datecreation",
    "datefermeture", "datemaj", "x", "y", "altitude", "typeprojection", "codecontact", "bassinversant", "commentaire",
    "codecommune", "localisation", "codepays", "loginmaj", "jobexecutionid")
}
