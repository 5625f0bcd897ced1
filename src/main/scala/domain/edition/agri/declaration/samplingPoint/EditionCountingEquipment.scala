/*
 * Flattens one piece of counting equipment into optional, mostly string-ready fields for a
 * sampling point declaration edition, and gives it a JSON format. Auxiliary constructors build it
 * from a VariousMateriel alone, or together with a Counter, an UpdatedCounter and/or a sequence of
 * MaterielChronicle readings. The type lookups need an implicit VariousMaterielTypeDao and
 * SandreCodeDao in scope. When both readings and a reading coefficient are supplied, the total
 * index is computed through EditionUtil and stored twice, as a Double and as a thousand-formatted
 * string. Each reading also becomes an EditionCountIndex.
 */
package domain.edition.agri.declaration.samplingPoint

import ai.x.play.json.Jsonx
import domain.edition.agri.declaration.samplingPoint.countingEquipment.EditionCountIndex
import fr.aquasys.daeau.agri_mobile.links.declaration.updatedCounter.UpdatedCounter
import fr.aquasys.daeau.materiel.domain.model.MaterielChronicle
import play.api.libs.json._
import fr.aquasys.daeau.materiel.domain.model.counter.Counter
import fr.aquasys.daeau.materiel.domain.model.variousMateriel.VariousMateriel
import fr.aquasys.daeau.materiel.itf.variousMateriel.VariousMaterielTypeDao
import fr.aquasys.daeau.referentials.sandreCode.dao.SandreCodeDao
import oasis.util.OasisUtil._
import _root_.util.{EditionUtil, StringUtil}

/**
 * Every field defaults to None, so a constructor may pass only the leading arguments.
 * numberCountingEquipment receives the material reference, while referenceCountingEquipment
 * receives the serial number from getSerialNumber.
 */
case class EditionCountingEquipment(
    idCountingEquipment : Option[Int] = None,
    numberCountingEquipment : Option[String] = None,
    typeCountingEquipment : Option[String] = None,
    oasisTypeCountingEquipment : Option[String] = None,
    brandCountingEquipment : Option[String] = None,
    readingCoeffCountingEquipment : Option[Int] = None,
    referenceCountingEquipment : Option[String] = None,
    installationYearCountingEquipment : Option[Int] = None,
    revisionYearCountingEquipment : Option[Int] = None,
    commentCountingEquipment : Option[String] = None,
    isShared : Option[String] = None,
    updateDate: Option[String] = None,
    totalIndexDb: Option[Double] = None,
    totalIndex: Option[String] = None,
    link_count_index: Option[Seq[EditionCountIndex]] = None
) {
    /**
     * Material-only variant: brand, coefficient, both years and both total index fields are None.
     * link_count_index keeps its None default because only fourteen arguments are passed.
     */
    def this(variousMateriel: VariousMateriel
    )(implicit variousMaterielTypeDao : VariousMaterielTypeDao, sandreCodeDao: SandreCodeDao) {
       this(
           Some(variousMateriel.id),
           variousMateriel.reference,
           getCoutingEquipmentType(variousMateriel),
           getOASISCoutingEquipmentType(variousMateriel),
           None,
           None,
           Some(getSerialNumber(variousMateriel)),
           None,
           None,
           variousMateriel.comment,
           variousMateriel.isShared match{
               // The shared flag is turned into display text: absent gives an empty string, true
               // gives OUI and false gives NON. As a result, isShared is never None when built by
               // these constructors.
               case None => Some("")
               case Some(shared) => if(shared) Some("OUI") else Some("NON")
           },
           variousMateriel.updateDate.map(_.toString("dd/MM/YYYY")),
           None,
           None
       )
    }

    /**
     * Same fields as the material-only variant, plus every chronicle mapped to an
     * EditionCountIndex. No total is computed because there is no coefficient to apply. An empty
     * sequence yields Some of an empty Seq, not None.
     */
    def this(variousMateriel: VariousMateriel, link_chronicle: Seq[MaterielChronicle]
    )(implicit variousMaterielTypeDao : VariousMaterielTypeDao, sandreCodeDao: SandreCodeDao) {
       this(
           Some(variousMateriel.id),
           variousMateriel.reference,
           getCoutingEquipmentType(variousMateriel),
           getOASISCoutingEquipmentType(variousMateriel),
           None,
           None,
           Some(getSerialNumber(variousMateriel)),
           None,
           None,
           variousMateriel.comment,
           variousMateriel.isShared match{
               case None => Some("")
               case Some(shared) => if(shared) Some("OUI") else Some("NON")
           },
           variousMateriel.updateDate.map(_.toString("dd/MM/YYYY")),
           None,
           None,
           Some(link_chronicle.map(new EditionCountIndex(_)))
       )
    }

    /**
     * Adds the counter's brand, reading coefficient, installation year and revision year to the
     * material fields, without readings or totals.
     */
    def this(variousMateriel: VariousMateriel, counter: Counter
    )(implicit variousMaterielTypeDao : VariousMaterielTypeDao, sandreCodeDao: SandreCodeDao) {
       this(
           Some(variousMateriel.id),
           variousMateriel.reference,
           getCoutingEquipmentType(variousMateriel),
           getOASISCoutingEquipmentType(variousMateriel),
           counter.brand,
           counter.readingCoefficient,
           Some(getSerialNumber(variousMateriel)),
           counter.installationYear,
           counter.revisionYear,
           variousMateriel.comment,
           variousMateriel.isShared match{
               case None => Some("")
               case Some(shared) => if(shared) Some("OUI") else Some("NON")
           },
           variousMateriel.updateDate.map(_.toString("dd/MM/YYYY")),
           None,
           None
       )
    }

    /**
     * Combines the counter details with its readings; this is the only material-based variant that
     * fills the total index fields.
     */
    def this(variousMateriel: VariousMateriel, counter: Counter, link_chronicle: Seq[MaterielChronicle]
    )(implicit variousMaterielTypeDao : VariousMaterielTypeDao, sandreCodeDao: SandreCodeDao) {
       // getTotalIndexByReadMode is called twice with the same chronicles and the same
       // coefficient, widened to Long. The first result is kept as the Double totalIndexDb, and
       // the second is passed through StringUtil.getThousandFormat to give totalIndex.
       this(
           Some(variousMateriel.id),
           variousMateriel.reference,
           getCoutingEquipmentType(variousMateriel),
           getOASISCoutingEquipmentType(variousMateriel),
           counter.brand,
           counter.readingCoefficient,
           Some(getSerialNumber(variousMateriel)),
           counter.installationYear,
           counter.revisionYear,
           variousMateriel.comment,
           variousMateriel.isShared match{
               case None => Some("")
               case Some(shared) => if(shared) Some("OUI") else Some("NON")
           },
           variousMateriel.updateDate.map(_.toString("dd/MM/YYYY")),
           EditionUtil.getTotalIndexByReadMode(link_chronicle, counter.readingCoefficient.map(_.toLong)),
           StringUtil.getThousandFormat(EditionUtil.getTotalIndexByReadMode(link_chronicle, counter.readingCoefficient.map(_.toLong))),
           Some(link_chronicle.map(new EditionCountIndex(_)))
       )
    }

    /**
     * Built from a counter update: the id, brand, coefficient, years and comment come from
     * updatedCounter. The type, reference, shared flag and update date still come from
     * variousMateriel. The coefficient is narrowed with toInt to fit the Int field, and the
     * two-argument getSerialNumber also receives the update. Totals and readings keep their None
     * defaults.
     */
    def this(updatedCounter: UpdatedCounter, variousMateriel: VariousMateriel
    )(implicit variousMaterielTypeDao : VariousMaterielTypeDao, sandreCodeDao: SandreCodeDao) {
       this(
           Some(updatedCounter.id.toInt),
           variousMateriel.reference,
           getCoutingEquipmentType(variousMateriel),
           getOASISCoutingEquipmentType(variousMateriel),
           updatedCounter.brand,
           updatedCounter.readingCoefficient.map(_.toInt),
           Some(getSerialNumber(variousMateriel, updatedCounter)),
           updatedCounter.installationYear,
           updatedCounter.revisionYear,
           updatedCounter.comment,
           variousMateriel.isShared match{
               case None => Some("")
               case Some(shared) => if(shared) Some("OUI") else Some("NON")
           },
           variousMateriel.updateDate.map(_.toString("dd/MM/YYYY"))
       )
    }

    /**
     * Counter-update variant with readings. Unlike the variant above, it reads the shared flag
     * from updatedCounter, not from variousMateriel. It passes updatedCounter.readingCoefficient
     * to getTotalIndexByReadMode without the toLong widening that the Counter variant applies.
     */
    def this(updatedCounter: UpdatedCounter, variousMateriel: VariousMateriel, link_chronicle: Seq[MaterielChronicle]
    )(implicit variousMaterielTypeDao : VariousMaterielTypeDao, sandreCodeDao: SandreCodeDao) {
       this(
           Some(updatedCounter.id.toInt),
           variousMateriel.reference,
           getCoutingEquipmentType(variousMateriel),
           getOASISCoutingEquipmentType(variousMateriel),
           updatedCounter.brand,
           updatedCounter.readingCoefficient.map(_.toInt),
           Some(getSerialNumber(variousMateriel, updatedCounter)),
           updatedCounter.installationYear,
           updatedCounter.revisionYear,
           updatedCounter.comment,
           updatedCounter.isShared match{
               case None => Some("")
               case Some(shared) => if(shared) Some("OUI") else Some("NON")
           },
           variousMateriel.updateDate.map(_.toString("dd/MM/YYYY")),
           EditionUtil.getTotalIndexByReadMode(link_chronicle,updatedCounter.readingCoefficient),
           StringUtil.getThousandFormat(EditionUtil.getTotalIndexByReadMode(link_chronicle, updatedCounter.readingCoefficient)),
           Some(link_chronicle.map(new EditionCountIndex(_)))
       )
    }

}

object EditionCountingEquipment {
    /**
     * Jsonx.formatCaseClass derives both reads and writes from the case class fields, so the JSON
     * keys follow the field names, such as link_count_index.
     */
    implicit val format: Format[EditionCountingEquipment] = Jsonx.formatCaseClass[EditionCountingEquipment]
}
