/*
 * Builds the data for a PDF edition of one installation's visit in a campaign, together with the
 * relative path of that PDF. The single method loads the installation with its links, then
 * resolves display names through the injected DAOs: the installation type, the campaign and its
 * type, three contributor roles and the town. Each contributor role is chosen by a type code read
 * from a SIEAU parameter. When the installation is not found, an empty EditionInstallation is
 * returned, but the path is still built.
 */
package controllers.fileExport

import javax.inject.Inject

import dao.itf.{CityDao, ContactDao}
import domain.edition.installation.EditionInstallation
import fr.aquasys.daeau.administration.itf.SieauParametersDao
import fr.aquasys.daeau.campaign.itf.{CampaignDao, VisitDao}
import fr.aquasys.daeau.installation.itf.InstallationDao
import fr.aquasys.daeau.referentials.contributor.itf.ContributorsDao
import fr.aquasys.daeau.referentials.sandreCode.dao.SandreCodeDao
import fr.aquasys.daeau.user.itf.UserDao
import fr.aquasys.rabbitmq.util.LogUtil
import play.api.db.Database

class InstallationEdition @Inject()(implicit logUtil: LogUtil, database: Database, installationDao: InstallationDao,
                                    visitDao: VisitDao, campaignDao: CampaignDao, sandreCodeDao: SandreCodeDao,
                                    contributorsDao: ContributorsDao, contactDao: ContactDao, userDao: UserDao,
                                    cityDao: CityDao, sieauParametersDao: SieauParametersDao) {
  /**
   * Returns the edition data together with its PDF target path.
   */
  def getExportInstallationVisit(campaignCode: Long, idInstallation: Int, user : String): (EditionInstallation, String) = {
    val installation = installationDao.getWithLinks(idInstallation)

    // Every lookup below runs only when the installation exists, so the DAOs are not queried for
    // an unknown id.
    val installationEdition =
      if(installation.isDefined) {
        // The type is matched when the installation's optional type id equals its id; an absent id
        // or an unknown type gives None.
        val installationType = installationDao.getInstallationTypes().find(t => installation.get.installationType.contains(t.id))
        val installationTypeName = installationType match {
          case Some(instType) => Some(instType.name)
          case _ => None
        }
        // The visit is read without being created; whether it exists decides which constructor is
        // used below.
        val visitLink = visitDao.getVisitWithoutCreate(campaignCode, idInstallation)
        val campaign = campaignDao.get(campaignCode, user)
        val campaignName = campaign match {
          case Some(c) => c.name
          case _ => None
        }

        val campaignTypeName = campaign match {
          case Some(c) =>
            // A campaign with no type is looked up with -10; any failed lookup still yields
            // Some("Inconnu"), so the name is None only when the campaign itself is missing.
            val sandreCode = sandreCodeDao.findByCode("CAMPAGNES.TYPE", c.campaignType.getOrElse(-10))
            sandreCode match {
              case Some(sc) =>
                Some(sc.name)
              case _ =>
                Some("Inconnu")
            }
          case _ => None
        }

        // The parameter is parsed with toLong, so a non-numeric value throws
        // NumberFormatException. A missing parameter compares -10 against -1 for untyped links, so
        // untyped links do not match it.
        val operatorCode = sieauParametersDao.getString("contributorTypeOperator", "SIEAU")
        val operatorCodeLong = operatorCode.map(x => x.toLong)
        val installationOperatorName = installation.get.link_contributors match {
          case Some(lc) =>
            // find keeps only the first link of the operator type; any further links of that type
            // are ignored.
            val found = lc.find(_.contributorType.getOrElse(-1) == operatorCodeLong.getOrElse(-10))
            found match {
              case Some(o) =>
                // A link without a contributor id is queried with -1.
                val cBdd = contributorsDao.getWithId(o.idContributor.map(_.toInt).getOrElse(-1))
                cBdd match {
                  case Some (c) =>
                    c.name
                  case _ =>
                    None
                }
              case _ =>
                None
            }
          case _ =>
            None
        }

        // Same resolution as the operator, for the technical centre type parameter.
        val technicalCenterCode = sieauParametersDao.getString("contributorTypeTechnicalCenter", "SIEAU")
        val technicalCenterCodeLong = technicalCenterCode.map(x => x.toLong)
        val installationTechnicalCenterName = installation.get.link_contributors match {
          case Some(lc) =>
            val found = lc.find(_.contributorType.getOrElse(-1) == technicalCenterCodeLong.getOrElse(-10))
            found match {
              case Some(o) =>
                val cBdd = contributorsDao.getWithId(o.idContributor.map(_.toInt).getOrElse(-1))
                cBdd match {
                  case Some (c) =>
                    c.name
                  case _ =>
                    None
                }
              case _ =>
                None
            }
          case _ =>
            None
        }

        // Same resolution again, for the entity type parameter.
        val entityCode = sieauParametersDao.getString("contributorTypeEntity", "SIEAU")
        val entityCodeLong = entityCode.map(x => x.toLong)
        val installationEntityName = installation.get.link_contributors match {
          case Some(lc) =>
            val found = lc.find(_.contributorType.getOrElse(-1) == entityCodeLong.getOrElse(-10))
            found match {
              case Some(o) =>
                val cBdd = contributorsDao.getWithId(o.idContributor.map(_.toInt).getOrElse(-1))
                cBdd match {
                  case Some (c) =>
                    c.name
                  case _ =>
                    None
                }
              case _ =>
                None
            }
          case _ =>
            None
        }

        val installationCityName = cityDao.getCityName(installation.get.townCode)

        // With a visit, the edition is built from the visit record; without one, only the campaign
        // code is passed.
        if (visitLink.isDefined) {
          new EditionInstallation(
            installation.get, installationTypeName, visitLink.get, campaignName, campaignTypeName,
            installationOperatorName, installationTechnicalCenterName, installationEntityName, installationCityName
          )
        }else{
          new EditionInstallation(
            installation.get, installationTypeName, campaignCode, campaignName, campaignTypeName,
            installationOperatorName, installationTechnicalCenterName, installationEntityName, installationCityName
          )
        }
      } else {
        // No installation: an empty edition is returned, while the target path still uses the
        // requested id.
        new EditionInstallation()
      }

    // Falls back to the bracketed id of the call when there is no installation or no code. For
    // example, id 42 with no code gives "EDITION/[42].pdf".
    val name = installation.flatMap(_.code).getOrElse("[" + idInstallation + "]")
    val targetName = "EDITION/" + name + ".pdf"

    (installationEdition, targetName)
  }
}
