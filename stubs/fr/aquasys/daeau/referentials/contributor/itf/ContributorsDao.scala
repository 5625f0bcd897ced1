// Stand-in for the maker's data-access library (fr.aquasys.daeau): contributors (intervenants). Not the original code.
package fr.aquasys.daeau.referentials.contributor.itf

import anorm._
import com.google.inject.ImplementedBy
import fr.aquasys.daeau.referentials.contributor.model.ContributorWithLinks
import javax.inject.Inject
import play.api.db.Database

@ImplementedBy(classOf[AnormContributorsDao])
trait ContributorsDao {
  def getWithId(id: Int): Option[ContributorWithLinks]
  def get(id: Int): Option[ContributorWithLinks] = getWithId(id)
}

class AnormContributorsDao @Inject()(database: Database) extends ContributorsDao {
  def getWithId(id: Int): Option[ContributorWithLinks] = database.withConnection { implicit c =>
    SQL"select * from intervenants where codeintervenant = $id".as(ContributorWithLinks.parser.singleOpt)
  }
}
