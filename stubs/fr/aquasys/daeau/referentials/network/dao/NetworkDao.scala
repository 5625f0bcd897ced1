// Stand-in for the maker's data-access library (fr.aquasys.daeau): networks (reseaux). Not the original code.
package fr.aquasys.daeau.referentials.network.dao

import java.util.{Calendar, Date}

import anorm._
import anorm.SqlParser._
import com.google.inject.ImplementedBy
import javax.inject.Inject
import play.api.db.Database

case class Network(code: Int, name: Option[String], mnemonic: Option[String], comment: Option[String],
                   datemaj: Option[Calendar], dce: Option[String])

object Network {
  val parser: RowParser[Network] = int("codereseau") ~ get[Option[String]]("libelle") ~ get[Option[String]]("mnemonique") ~
    get[Option[String]]("commentaire") ~ get[Option[Date]]("datemaj") ~ get[Option[String]]("dce") map {
    case code ~ name ~ mnemonic ~ comment ~ datemaj ~ dce =>
      Network(code, name, mnemonic, comment, datemaj.map { d => val cal = Calendar.getInstance(); cal.setTime(d); cal }, dce)
  }
}

@ImplementedBy(classOf[AnormNetworkDao])
trait NetworkDao {
  def getByIds(ids: Seq[Int]): Seq[Network]
}

class AnormNetworkDao @Inject()(database: Database) extends NetworkDao {
  def getByIds(ids: Seq[Int]): Seq[Network] = if (ids.isEmpty) Nil else database.withConnection { implicit c =>
    SQL"select * from reseaux where codereseau in ($ids) order by codereseau".as(Network.parser.*)
  }
}
