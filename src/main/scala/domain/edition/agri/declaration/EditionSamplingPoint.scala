/*
 * Describes one sampling point of a declaration edition: the installation's identity and place,
 * the sample type, the watershed, aquifer and management units, and the owners, works, storages,
 * uses and equipments listed under it. The secondary constructor looks up the city name and sample
 * type label itself. The caller passes the other labels and lists ready-made. SyntheseEdition
 * later copies a point to replace its uses and equipments.
 */
package domain.edition.agri.declaration

import ai.x.play.json.Jsonx
import domain.edition.agri.declaration.samplingPoint.{EditionCountingEquipment, EditionEquipment, EditionWaterStorage}
import fr.aquasys.daeau.agri_mobile.links.exploitation.samplingPoint.SamplingPoint
import fr.aquasys.daeau.agri_mobile.links.exploitation.samplingPoint.sample.InstallationSample
import fr.aquasys.daeau.agri_mobile.survey.domain.DeclarationWithLinks
import fr.aquasys.daeau.installation.domain.InstallationWithLinks
import fr.aquasys.daeau.referentials.city.itf.CityDao
import fr.aquasys.daeau.referentials.sandreCode.dao.SandreCodeDao
import play.api.libs.json.Format
import util.EditionUtil

case class EditionSamplingPoint(idInstallation: Option[Long], code: Option[String], name: Option[String], cityName: Option[String],
                                location: Option[String], sampleType: Option[String], cadastre: Option[String], watershed: Option[String],
                                accompanyingAquifer: Option[String], managementUnit: Option[String], subManagementUnit: Option[String],
                                dbLisa: Option[String], dbSandreCodeLisa: Option[String],
                                link_owners: Option[Seq[EditionOwner]], link_samplingWorks: Option[Seq[EditionSamplingWork]],
                                link_waterStorages: Option[Seq[EditionWaterStorage]], link_uses: Option[Seq[EditionUse]],
                                link_equipments: Option[Seq[EditionEquipment]], link_countingEquipments: Option[Seq[EditionCountingEquipment]]) {

  /**
   * idInstallation comes from the sampling point, and code, name and location from the
   * installation. The city name is None when there is no town code or the code is unknown. The
   * sample type label uses code -1 when there is no sample or it has no type.
   */
  def this(samplingPoint: SamplingPoint, installation: InstallationWithLinks, sample: Option[InstallationSample],
           declaration: DeclarationWithLinks, cadastre: Option[String], watershed: Option[String], accompanyingAquifer: Option[String],
           managementUnit: Option[String], subManagementUnit: Option[String], dbLisa: Option[String], dbSandreCodeLisa: Option[String],
           link_owners: Option[Seq[EditionOwner]], link_samplingWorks: Option[Seq[EditionSamplingWork]],
           link_waterStorages: Option[Seq[EditionWaterStorage]], link_uses: Option[Seq[EditionUse]],
           link_equipments: Option[Seq[EditionEquipment]], link_countingEquipments: Option[Seq[EditionCountingEquipment]]
          )(implicit sandreCodeDao: SandreCodeDao, cityDao: CityDao) = this(
    samplingPoint.idInstallation, installation.code, installation.name, installation.townCode.flatMap(cityDao.get(_)).flatMap(_.name),
    installation.location,
    Some(EditionUtil.getSandreLabel(sandreCodeDao.findByCode("PREL_AGRI.TYPE_PRELEVEMENT", sample.flatMap(_.sampleType).getOrElse(-1)))),
    cadastre, watershed, accompanyingAquifer, managementUnit, subManagementUnit, dbLisa, dbSandreCodeLisa,
    link_owners, link_samplingWorks, link_waterStorages, link_uses, link_equipments, link_countingEquipments)
}

object EditionSamplingPoint {
  implicit val format: Format[EditionSamplingPoint] = Jsonx.formatCaseClass[EditionSamplingPoint]
}
