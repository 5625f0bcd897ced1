// Stand-in for the maker's data-access library (fr.aquasys.daeau): contributors linked to a qualitometer. Not the original code.
package fr.aquasys.daeau.station.links.contributor

import anorm._
import com.google.inject.ImplementedBy
import javax.inject.Inject
import play.api.db.Database

case class StationContributor(name: Option[String], siret: Option[String], internalReference: Option[String])

@ImplementedBy(classOf[AnormStationContributorDao])
trait StationContributorDao {
  def getQualitoContributorByStationIdAndContactType(id: Double, contactType: String): Option[StationContributor]
  def getQualitoContributorProducersByStationIdAndBSS(id: Double, code: String): Seq[StationContributor]
}

class AnormStationContributorDao @Inject()(database: Database) extends StationContributorDao {
  private val parser = Macro.parser[StationContributor]("nom", "siret", "referenceinterne")

  // The contact type is the label of the link's contributor type.
  def getQualitoContributorByStationIdAndContactType(id: Double, contactType: String): Option[StationContributor] =
    database.withConnection { implicit c =>
      SQL"""select i.nom, i.siret, l.referenceinterne from lien_qualito_intervenants l
            join intervenants i on i.codeintervenant = l.codeintervenant
            join codes_sandre s on s.champ = 'LIEN_QUALITO_INTERVENANTS.TYPEINTERVENANT' and s.code = l.typeintervenant
            where l.codequalitometre = $id and s.libelle = $contactType limit 1""".as(parser.singleOpt)
    }

  // The producers of the station's samples.
  def getQualitoContributorProducersByStationIdAndBSS(id: Double, code: String): Seq[StationContributor] =
    database.withConnection { implicit c =>
      SQL"""select distinct i.nom, i.siret, null::text as referenceinterne from prelevements p
            join intervenants i on i.codeintervenant = p.codeproducteurprincipal where p.codequalitometre = $id""".as(parser.*)
    }
}
