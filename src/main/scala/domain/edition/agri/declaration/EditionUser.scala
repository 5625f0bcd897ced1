/*
 * Holds a user's id, name, job and birth date as edition text, with a Jsonx JSON format. The
 * secondary constructor takes them from a contributor and formats the birth date as dd/MM/YYYY.
 */
package domain.edition.agri.declaration

import ai.x.play.json.Jsonx
import fr.aquasys.daeau.referentials.contributor.model.ContributorWithLinks
import org.joda.time.DateTime
import play.api.libs.json.Format

case class EditionUser(idUser: Option[Int], nameUser: Option[String], jobUser: Option[String], birthDateUser: Option[String]) {
  def this(operator: ContributorWithLinks, job: String, birthdate: Option[DateTime]) =
    this(Some(operator.id), operator.name, Some(job), birthdate.map(_.toString("dd/MM/YYYY")))
}

object EditionUser {
  implicit val format: Format[EditionUser] = Jsonx.formatCaseClass[EditionUser]
}
