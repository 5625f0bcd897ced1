package dao

import javax.inject.Inject

import anorm._
import dao.itf.LinkedStationDao
import model.LinkedStation
import play.api.db.Database

class AnormLinkedStationDao @Inject()(implicit database: Database) extends LinkedStationDao {

  override def getLinkedStation(codebss: String): LinkedStation = {
    database.withConnection { implicit c =>
      // codebss is sent as a bind parameter. single throws when no qualitometre has this codebss.
      // When the joins yield several rows, e.g. a station linked to two installations, only the
      // first is kept. A qualitometre with no links still gives exactly one row, with every link
      // column null.
      SQL"""
           SELECT production.identifiant as uniteProductionCode,
           production.nom as uniteProductionNom,
           secteur.identifiant as secteurCode,
           secteur.libelle as secteurNom,
           distribution.nom as uniteDistributionNom,
           distribution.identifiant as uniteDistributionCode,
           installation.identifiant as installationCode,
           installation.nom as installationNom
           from qualitometres q left join
               (select distinct * from aep_unites_prod aup, lien_stations l
                where typestation = 5
                  and typestationliee = 3
                  and aup.identifiant = l.idstation) production
               on (q.codebss = production.idstationliee)
                           left join (select distinct * from aep_installations aei, lien_stations l
                                      where typestation = 7
                                        and typestationliee = 3
                                        and aei.identifiant = l.idstation) installation
               on (q.codebss = installation.idstationliee)
                           left join (select distinct * from aep_udi au, lien_stations l
                                      where typestation = 6
                                        and typestationliee = 3
                                        and au.identifiant = l.idstation) distribution
               on (q.codebss = distribution.idstationliee)
                           left join (select distinct * from aep_secteurs aes, lien_stations l
                                      where typestation = 8
                                       and typestationliee = 3
                                       and aes.identifiant::varchar(20) = l.idstation) secteur
               on (q.codebss = secteur.idstationliee)
            where q.codebss = $codebss
            limit 1
        """.as(LinkedStation.parser.single)
    }
  }

}
