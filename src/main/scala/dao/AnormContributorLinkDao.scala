package dao

import anorm._
import dao.itf.ContributorLinkDao
import javax.inject.Inject
import model.ContributorLink
import play.api.db.Database

class AnormContributorLinkDao @Inject()(implicit database: Database) extends ContributorLinkDao {

  /**
   * Every contributor linked to the qualitometer, with the contributor's name, or "" when it has none.
   */
  override def getByStationQualito(idQualito: Int): Seq[ContributorLink] = database.withConnection { implicit c =>
    SQL"""select lqi.codeintervenant, lqi.typeintervenant, lqi.referenceinterne, coalesce(i.nom, '') as nom
          from lien_qualito_intervenants lqi left join intervenants i on i.codeintervenant = lqi.codeintervenant
          where lqi.codequalitometre = $idQualito""".as(ContributorLink.parser.*)
  }
}
