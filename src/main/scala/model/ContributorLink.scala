/*
 * Parses a contributor link row into an optional contributor code, type and internal reference
 * plus a required name. A NULL in nom makes the row fail to parse.
 */
package model

import anorm.SqlParser._
import anorm.{RowParser, ~}

case class ContributorLink(idContributor: Option[Int], contributorType: Option[Int],
                           internalReference: Option[String], nameContributor: String)

object ContributorLink {
  val parser: RowParser[ContributorLink] = {
    get[Option[Int]]("codeintervenant") ~ get[Option[Int]]("typeintervenant") ~
      get[Option[String]]("referenceinterne") ~ get[String]("nom") map {
      case idContributor ~ contributorType ~ internalReference ~ nameContributor =>
        ContributorLink(idContributor, contributorType, internalReference, nameContributor)
    }
  }
}
