// Stand-in for the maker's data-access library (fr.aquasys.daeau): piezometer and its level scale. Not the original code.
package fr.aquasys.daeau.piezometry.model

import anorm._
import org.joda.time.DateTime

case class Piezometer(id: Int, code: String, name: Option[String], nature: Option[Int], creation: Option[DateTime],
                      close: Option[DateTime], x: Option[Double], y: Option[Double], altitude: Option[Double],
                      projection: Option[Int], cote: Option[Int], fieldMode: Option[Int], comment: Option[String],
                      townCode: Option[String], contactCode: Option[Int], designation: Option[String],
                      waterSourceType: Option[String], watershedCode: Option[Double], address: Option[String],
                      localization: Option[String], countryCode: Option[String], qualitointerCode: Option[String],
                      stateCode: Option[Double], jobExecutionId: Option[Int], updateLogin: Option[String],
                      updateDate: Option[DateTime])

object Piezometer {
  val parser: RowParser[Piezometer] = Macro.parser[Piezometer]("codepiezometre", "codebss", "nom", "codenature",
    "datecreation", "datefermeture", "x", "y", "altitude", "typeprojection", "expressioncote", "modegisement", "commentaire",
    "codecommune", "codecontact", "designation", "typeeau", "bassinversant", "adresse", "localisation", "codepays",
    "codequalitointer", "codeetat", "jobexecutionid", "loginmaj", "datemaj")
}

// Highest and lowest levels of the current year and of all time.
case class PiezometerScale(maxYear: Option[Double], minYear: Option[Double], maxTotal: Option[Double], minTotal: Option[Double])
