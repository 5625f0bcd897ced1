// Stand-in for the maker's data-access library (fr.aquasys.daeau): published articles (cms_articles). Not the original code.
package fr.aquasys.daeau.cms.itf

import anorm._
import com.google.inject.ImplementedBy
import javax.inject.Inject
import org.joda.time.DateTime
import play.api.db.Database

case class Article(title: Option[String], dateDebut: DateTime, comment: Option[String], author: Option[String],
                   updateDate: Option[DateTime])

@ImplementedBy(classOf[AnormCmsDao])
trait CmsDao {
  def getAll: Seq[Article]
}

class AnormCmsDao @Inject()(database: Database) extends CmsDao {
  def getAll: Seq[Article] = database.withConnection { implicit c =>
    SQL"select * from cms_articles order by id".as(Macro.parser[Article]("titre", "datedebut", "commentaire", "auteur", "datemaj").*)
  }
}
