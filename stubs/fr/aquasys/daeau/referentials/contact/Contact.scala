// Stand-in for the maker's data-access library (fr.aquasys.daeau): contacts. Not the original code.
package fr.aquasys.daeau.referentials.contact

import anorm._
import com.google.inject.ImplementedBy
import javax.inject.Inject
import org.joda.time.DateTime
import play.api.db.Database

case class Contact(id: Int, name: Option[String] = None, civility: Option[Int] = None, birthdate: Option[DateTime] = None,
                   address: Option[String] = None, additionalAddress: Option[String] = None, postalBox: Option[String] = None,
                   cityCode: Option[String] = None, phoneTel: Option[String] = None, desktopTel: Option[String] = None,
                   mobile: Option[String] = None, fax: Option[String] = None, email: Option[String] = None,
                   comment: Option[String] = None)

object Contact {
  val parser: RowParser[Contact] = Macro.parser[Contact]("codecontact", "nom", "civilite", "datenaissance", "adresse",
    "complementadresse", "codepostal", "codecommune", "telephone", "telephone2", "telportable", "fax", "email", "commentaire")
}

@ImplementedBy(classOf[AnormContactDao])
trait ContactDao {
  def get(id: Int): Option[Contact]
  def getAll: Seq[Contact]
}

class AnormContactDao @Inject()(database: Database) extends ContactDao {
  def get(id: Int): Option[Contact] = database.withConnection { implicit c =>
    SQL"select * from contacts where codecontact = $id".as(Contact.parser.singleOpt)
  }

  def getAll: Seq[Contact] = database.withConnection { implicit c =>
    SQL"select * from contacts order by codecontact".as(Contact.parser.*)
  }
}
