// Stand-in for the maker's data-access library (fr.aquasys.daeau): declaration access (agri_declarations). Not the original code.
package fr.aquasys.daeau.agri_mobile.survey.itf

import anorm._
import com.google.inject.ImplementedBy
import fr.aquasys.daeau.agri_mobile.survey.domain.DeclarationWithLinks
import javax.inject.Inject
import play.api.db.Database

@ImplementedBy(classOf[AnormDeclarationDao])
trait DeclarationDao {
  def getDeclaration(id: Long): Option[DeclarationWithLinks]
  def getDeclarationByIdExploitation(idExploitation: Long): Option[DeclarationWithLinks]
}

class AnormDeclarationDao @Inject()(database: Database) extends DeclarationDao {
  def getDeclaration(id: Long): Option[DeclarationWithLinks] = database.withConnection { implicit c =>
    SQL"select * from agri_declarations where id = $id".as(DeclarationWithLinks.parser.singleOpt)
  }

  // The declaration of the latest survey.
  def getDeclarationByIdExploitation(idExploitation: Long): Option[DeclarationWithLinks] = database.withConnection { implicit c =>
    SQL"select * from agri_declarations where codeexploitation = $idExploitation order by enqueteid desc limit 1"
      .as(DeclarationWithLinks.parser.singleOpt)
  }
}
