package domain.edition.installation

import anorm.{RowParser, SqlParser}
import fr.aquasys.daeau.export.ExportedData
import anorm.~

/**
  * Represent a full installation informations
  *
  * @param pointCode Code of a point
  * @param pointUgeName Name of the uge
  * @param pointUgeId National id of the uge
  * @param pointSubUgeName Name of the point sub-uge
  * @param pointSubUgeId National id of the sub-uge
  * @param pointType Type of installation point
  * @param exploitation Exploitation point
  * @param interlocutorNumber Number of the point of interlocutor
  * @param pointName Name of the point
  * @param pointCity City of the point
  * @param pointINSEE INSEE code of the point
  * @param pointLocation Location of the point
  * @param pointX X coordinate of the point
  * @param pointY Y coordinate of the point
  * @param projection Projection
  * @param parcelCode Cadastre code of the point
  * @param ownerName Name of the owner of the installation
  * @param ownerCity City of address of the owner
  * @param ownerINSEE INSEE code of city of address of the owner
  * @param ownerPostalCode Postal code of the owner
  * @param ownerAddress Address of the owner
  * @param ownerComplAddress Complementary address of the owner
  * @param ownerMail Email of the owner
  * @param ownerPhone Phone of the owner
  * @param ownerPhone2 Phone number 2 of the owner
  * @param ownerMobile Mobile phone of the owner
  * @param ownerFax Fax of the owner
  * @param ownerBirthday Birthday of the owner
  * @param prelType Type of the offtake
  * @param prelNature Nature of the offtake
  * @param prelWatershed Watershed of the offtake
  * @param prelAquifer Aquifer of the offtake
  * @param prelEntHydroName Name of the hydrologic entity of the offtake
  * @param prelEntHydroId National id of the hydrologic entity of the offtake
  * @param prelBDCarthageName Name in carthage database of the offtake
  * @param prelBDCarthageId National id in carthage database of the offtake
  * @param prelZRE ZRE of the offtake
  * @param prelMiocene Miocene of the offtake
  * @param ouvrDepth Depth of the well
  * @param ouvrRealDate Realization date of the well
  * @param ouvrDeclDate Declaration date of the well
  * @param ouvrRecNum Recepissed number of the well
  * @param ouvrRecDate Recepissed date of the well
  * @param ouvrCimentation True if well is cemented
  * @param ouvrMargBeton Margelle beton of the well
  * @param ouvrProtecHead Protec head of the well
  * @param ouvrMargHeigth Height of the margelle
  * @param retId National id of the reservoir
  * @param retType Type of the reservoir
  * @param retCapacity Capacity of the reservoir
  * @param retFlow Flow of the reservoir
  * @param retReservFlow Reserved flow for the reservoir
  * @param retRemplMode Remplissage mode of the reservoir
  * @param retRemplType Type of remplissage of the reservoir
  * @param retRemplPeriod Period of remplissage of the reservoir
  * @param retUsePourcent Percent use of the reservoir
  * @param retShared True if the reservoir is shared with others
  * @param retComment Comment on the reservoir
  * @param idPump Id of the pump
  * @param naturePump Nature of the pump
  * @param categoryPump Category of the pump
  * @param typePump Type of the pump
  * @param maxFlowPump Max flow of the pump
  * @param useFlowPump Use flow of the pump
  * @param sharedPump True if the pump is shared
  * @param commentPump Comment of the pump
  * @param idCounter Id of the counter
  * @param typeCounter Type of the counter
  * @param coeffLectCounter Reading coefficient of the counter
  * @param brandCounter Brand of the counter
  * @param serialNumberCounter Serial number of the counter
  * @param yearInstCounter Year of installation of the counter
  * @param yearRevCounter Year of revision of the counter
  * @param sharedCounter True if counter is shared
  * @param commentCounter Comment on counter
  */
case class InstallationFull (
    pointCode: Option[String],
    pointUgeName: Option[String],
    pointUgeId: Option[String],
    pointSubUgeName: Option[String],
    pointSubUgeId: Option[String],
    pointType: Option[String],
    exploitation: Option[String],
    interlocutorNumber: Option[String],

    pointName: Option[String],
    pointCity: Option[String],
    pointINSEE: Option[String],
    pointLocation: Option[String],
    pointX: Option[Double],
    pointY: Option[Double],
    projection: Option[String],
    parcelCode: Option[String],

    ownerName: Option[String],
    ownerCity: Option[String],
    ownerINSEE: Option[String],
    ownerPostalCode: Option[String],
    ownerAddress: Option[String],
    ownerComplAddress: Option[String],
    ownerMail: Option[String],
    ownerPhone: Option[String],
    ownerPhone2: Option[String],
    ownerMobile: Option[String],
    ownerFax: Option[String],
    ownerBirthday: Option[String],

    prelType: Option[String],
    prelNature: Option[String],
    prelWatershed: Option[String],
    prelAquifer: Option[String],
    prelEntHydroName: Option[String],
    prelEntHydroId: Option[String],
    prelBDCarthageName: Option[String],
    prelBDCarthageId: Option[String],
    prelZRE: Option[String],
    prelMiocene: Option[String],

    ouvrDepth: Option[Double],
    ouvrRealDate: Option[String],
    ouvrDeclDate: Option[String],
    ouvrRecNum: Option[String],
    ouvrRecDate: Option[String],
    ouvrCimentation: Option[String],
    ouvrMargBeton: Option[String],
    ouvrProtecHead: Option[String],
    ouvrMargHeigth: Option[Double],

    retId: Option[String],
    retType: Option[String],
    retCapacity: Option[Double],
    retFlow: Option[Double],
    retReservFlow: Option[Double],
    retRemplMode: Option[String],
    retRemplType: Option[String],
    retRemplPeriod: Option[String],
    retUsePourcent: Option[String],
    retShared: Option[String],
    retComment: Option[String],

    idPump: Option[String],
    naturePump: Option[String],
    categoryPump: Option[String],
    typePump: Option[String],
    maxFlowPump: Option[Double],
    useFlowPump: Option[Double],
    sharedPump: Option[String],
    commentPump: Option[String],

    idCounter: Option[String],
    typeCounter: Option[String],
    coeffLectCounter: Option[Int],
    brandCounter: Option[String],
    serialNumberCounter: Option[String],
    yearInstCounter: Option[Int],
    yearRevCounter: Option[Int],
    sharedCounter: Option[String],
    commentCounter: Option[String]
)
{
  /**
   * Yields 75 cells in constructor order, one for each entry of getHeaders, which must stay
   * aligned index for index. Numbers are passed as text from toString and tagged "number". A
   * Double uses scientific notation from 10^7 upward, so a retCapacity of 12000000.0 is sent as
   * "1.2E7", and 3.0 is sent as "3.0". Int fields give plain text, so 2015 becomes "2015". Date
   * fields are passed through as stored text, tagged "date". Coordinates get no forceZero. Depth,
   * height, capacity, coefficient and years get "0". Flows get "0.00". An absent value of any
   * field is still one cell, so the column count never shrinks.
   */
  def toExportedData(): Seq[ExportedData] = Seq(
    ExportedData(pointCode),
    ExportedData(pointUgeName),
    ExportedData(pointUgeId),
    ExportedData(pointSubUgeName),
    ExportedData(pointSubUgeId),
    ExportedData(pointType),
    ExportedData(exploitation),
    ExportedData(interlocutorNumber),
    ExportedData(pointName),
    ExportedData(pointCity),
    ExportedData(pointINSEE),
    ExportedData(pointLocation),
    ExportedData(pointX.map(_.toString), forceZero = None, forceType = Some("number")),
    ExportedData(pointY.map(_.toString), forceZero = None, forceType = Some("number")),
    ExportedData(projection),
    ExportedData(parcelCode),
    ExportedData(ownerName),
    ExportedData(ownerCity),
    ExportedData(ownerINSEE),
    ExportedData(ownerPostalCode),
    ExportedData(ownerAddress),
    ExportedData(ownerComplAddress),
    ExportedData(ownerMail),
    ExportedData(ownerPhone),
    ExportedData(ownerPhone2),
    ExportedData(ownerMobile),
    ExportedData(ownerFax),
    ExportedData(ownerBirthday, forceZero = None, forceType = Some("date")),
    ExportedData(prelType),
    ExportedData(prelNature),
    ExportedData(prelWatershed),
    ExportedData(prelAquifer),
    ExportedData(prelEntHydroName),
    ExportedData(prelEntHydroId),
    ExportedData(prelBDCarthageName),
    ExportedData(prelBDCarthageId),
    ExportedData(prelZRE),
    ExportedData(prelMiocene),
    ExportedData(ouvrDepth.map(_.toString), forceZero = Some("0"), forceType = Some("number")),
    ExportedData(ouvrRealDate, forceZero = None, forceType = Some("date")),
    ExportedData(ouvrDeclDate, forceZero = None, forceType = Some("date")),
    ExportedData(ouvrRecNum),
    ExportedData(ouvrRecDate, forceZero = None, forceType = Some("date")),
    ExportedData(ouvrCimentation),
    ExportedData(ouvrMargBeton),
    ExportedData(ouvrProtecHead),
    ExportedData(ouvrMargHeigth.map(_.toString), forceZero = Some("0"), forceType = Some("number")),
    ExportedData(retId),
    ExportedData(retType),
    ExportedData(retCapacity.map(_.toString), forceZero = Some("0"), forceType = Some("number")),
    ExportedData(retFlow.map(_.toString), forceZero = Some("0.00"), forceType = Some("number")),
    ExportedData(retReservFlow.map(_.toString), forceZero = Some("0.00"), forceType = Some("number")),
    ExportedData(retRemplMode),
    ExportedData(retRemplType),
    ExportedData(retRemplPeriod),
    ExportedData(retUsePourcent),
    ExportedData(retShared),
    ExportedData(retComment),
    ExportedData(idPump),
    ExportedData(naturePump),
    ExportedData(categoryPump),
    ExportedData(typePump),
    ExportedData(maxFlowPump.map(_.toString), forceZero = Some("0.00"), forceType = Some("number")),
    ExportedData(useFlowPump.map(_.toString), forceZero = Some("0.00"), forceType = Some("number")),
    ExportedData(sharedPump),
    ExportedData(commentPump),
    ExportedData(idCounter),
    ExportedData(typeCounter),
    ExportedData(coeffLectCounter.map(_.toString), forceZero = Some("0"), forceType = Some("number")),
    ExportedData(brandCounter),
    ExportedData(serialNumberCounter),
    ExportedData(yearInstCounter.map(_.toString), forceZero = Some("0"), forceType = Some("number")),
    ExportedData(yearRevCounter.map(_.toString), forceZero = Some("0"), forceType = Some("number")),
    ExportedData(sharedCounter),
    ExportedData(commentCounter)
  )
}

/**
 * Holds the row parser and the export headers. Both depend on the same fixed 75-field order as the
 * case class.
 */
object InstallationFull{
  /**
   * Available implicitly wherever a RowParser[InstallationFull] is required. The three value types
   * follow the field types: Double for coordinates, depth, height, capacity and flows; Int for the
   * counter coefficient and years; and String for everything else, including dates and the flags.
   */
  implicit val parser: RowParser[InstallationFull] = {
      // Columns are read by 1-based position, so the query must select exactly these 75 columns in
      // this order. Each SQL NULL becomes None. The parser fails on a column whose type does not
      // match, such as text at a Double position, or on a row with fewer than 75 columns. A query
      // that reorders two columns of the same type still parses, but the values land in the wrong
      // fields.
      SqlParser.get[Option[String]](1) ~
      SqlParser.get[Option[String]](2) ~
      SqlParser.get[Option[String]](3) ~
      SqlParser.get[Option[String]](4) ~
      SqlParser.get[Option[String]](5) ~
      SqlParser.get[Option[String]](6) ~
      SqlParser.get[Option[String]](7) ~
      SqlParser.get[Option[String]](8) ~
      SqlParser.get[Option[String]](9) ~
      SqlParser.get[Option[String]](10) ~
      SqlParser.get[Option[String]](11) ~
      SqlParser.get[Option[String]](12) ~
      SqlParser.get[Option[Double]](13) ~
      SqlParser.get[Option[Double]](14) ~
      SqlParser.get[Option[String]](15) ~
      SqlParser.get[Option[String]](16) ~
      SqlParser.get[Option[String]](17) ~
      SqlParser.get[Option[String]](18) ~
      SqlParser.get[Option[String]](19) ~
      SqlParser.get[Option[String]](20) ~
      SqlParser.get[Option[String]](21) ~
      SqlParser.get[Option[String]](22) ~
      SqlParser.get[Option[String]](23) ~
      SqlParser.get[Option[String]](24) ~
      SqlParser.get[Option[String]](25) ~
      SqlParser.get[Option[String]](26) ~
      SqlParser.get[Option[String]](27) ~
      SqlParser.get[Option[String]](28) ~
      SqlParser.get[Option[String]](29) ~
      SqlParser.get[Option[String]](30) ~
      SqlParser.get[Option[String]](31) ~
      SqlParser.get[Option[String]](32) ~
      SqlParser.get[Option[String]](33) ~
      SqlParser.get[Option[String]](34) ~
      SqlParser.get[Option[String]](35) ~
      SqlParser.get[Option[String]](36) ~
      SqlParser.get[Option[String]](37) ~
      SqlParser.get[Option[String]](38) ~
      SqlParser.get[Option[Double]](39) ~
      SqlParser.get[Option[String]](40) ~
      SqlParser.get[Option[String]](41) ~
      SqlParser.get[Option[String]](42) ~
      SqlParser.get[Option[String]](43) ~
      SqlParser.get[Option[String]](44) ~
      SqlParser.get[Option[String]](45) ~
      SqlParser.get[Option[String]](46) ~
      SqlParser.get[Option[Double]](47) ~
      SqlParser.get[Option[String]](48) ~
      SqlParser.get[Option[String]](49) ~
      SqlParser.get[Option[Double]](50) ~
      SqlParser.get[Option[Double]](51) ~
      SqlParser.get[Option[Double]](52) ~
      SqlParser.get[Option[String]](53) ~
      SqlParser.get[Option[String]](54) ~
      SqlParser.get[Option[String]](55) ~
      SqlParser.get[Option[String]](56) ~
      SqlParser.get[Option[String]](57) ~
      SqlParser.get[Option[String]](58) ~
      SqlParser.get[Option[String]](59) ~
      SqlParser.get[Option[String]](60) ~
      SqlParser.get[Option[String]](61) ~
      SqlParser.get[Option[String]](62) ~
      SqlParser.get[Option[Double]](63) ~
      SqlParser.get[Option[Double]](64) ~
      SqlParser.get[Option[String]](65) ~
      SqlParser.get[Option[String]](66) ~
      SqlParser.get[Option[String]](67) ~
      SqlParser.get[Option[String]](68) ~
      SqlParser.get[Option[Int]](69) ~
      SqlParser.get[Option[String]](70) ~
      SqlParser.get[Option[String]](71) ~
      SqlParser.get[Option[Int]](72) ~
      SqlParser.get[Option[Int]](73) ~
      SqlParser.get[Option[String]](74) ~
      SqlParser.get[Option[String]](75) map {
      // The ~ chain is left-associative, so each name binds by position and not by its spelling.
      // Swapping two names of the same type here compiles and silently puts one value into the
      // other's field.
      case pointCode~pointUgeName~pointUgeId~pointSubUgeName~pointSubUgeId~pointType~exploitation~interlocutorNumber~
        pointName~pointCity~pointINSEE~pointLocation~pointX~pointY~projection~parcelCode~
        ownerName~ownerCity~ownerINSEE~ownerPostalCode~ownerAddress~ownerComplAddress~ownerMail~ownerPhone~ownerPhone2~ownerMobile~ownerFax~ownerBirthday~
        prelType~prelNature~prelWatershed~prelAquifer~prelEntHydroName~prelEntHydroId~prelBDCarthageName~prelBDCarthageId~prelZRE~prelMiocene~
        ouvrDepth~ouvrRealDate~ouvrDeclDate~ouvrRecNum~ouvrRecDate~ouvrCimentation~ouvrMargBeton~ouvrProtecHead~ouvrMargHeigth~
        retId~retType~retCapacity~retFlow~retReservFlow~retRemplMode~retRemplType~retRemplPeriod~retUsePourcent~retShared~retComment~
        idPump~naturePump~categoryPump~typePump~maxFlowPump~useFlowPump~sharedPump~commentPump~
        idCounter~typeCounter~coeffLectCounter~brandCounter~serialNumberCounter~yearInstCounter~yearRevCounter~sharedCounter~commentCounter =>
        // The arguments are positional and follow the parameter order of the case class. Every
        // field is Option, so a missing value never fails construction.
        InstallationFull(
          pointCode, pointUgeName, pointUgeId, pointSubUgeName, pointSubUgeId, pointType, exploitation, interlocutorNumber,
          pointName, pointCity, pointINSEE, pointLocation, pointX, pointY, projection, parcelCode,
          ownerName, ownerCity, ownerINSEE, ownerPostalCode, ownerAddress, ownerComplAddress, ownerMail, ownerPhone, ownerPhone2, ownerMobile, ownerFax, ownerBirthday,
          prelType, prelNature, prelWatershed, prelAquifer, prelEntHydroName, prelEntHydroId, prelBDCarthageName, prelBDCarthageId, prelZRE, prelMiocene,
          ouvrDepth, ouvrRealDate, ouvrDeclDate, ouvrRecNum, ouvrRecDate, ouvrCimentation, ouvrMargBeton, ouvrProtecHead, ouvrMargHeigth,
          retId, retType, retCapacity, retFlow, retReservFlow, retRemplMode, retRemplType, retRemplPeriod, retUsePourcent, retShared, retComment,
          idPump, naturePump, categoryPump, typePump, maxFlowPump, useFlowPump, sharedPump, commentPump,
          idCounter, typeCounter, coeffLectCounter, brandCounter, serialNumberCounter, yearInstCounter, yearRevCounter, sharedCounter, commentCounter
        )
    }
  }

  /**
   * These are the 75 column titles for the export rows. Label i names cell i of toExportedData, so
   * adding, removing or moving a field means editing this list, toExportedData, the parser and the
   * query together. "Débit de reprise retenue" labels retFlow.
   */
  def getHeaders(): Seq[String] = Seq(
    "Code",
    "UG",
    "UG Identifiant",
    "SUG",
    "SUG Identifiant",
    "Type",
    "Rattachement",
    "N° interlocuteur",

    "Nom du point",
    "Commune",
    "Code INSEE",
    "Localisation",
    "X",
    "Y",
    "Projection",
    "Code parcellaire",

    "Nom du propriétaire",
    "Commune propriétaire",
    "Code INSEE propriétaire",
    "Code postal propriétaire",
    "Adresse propriétaire",
    "Complément adresse propriétaire",
    "Email propriétaire",
    "Téléphone propriétaire",
    "Second téléphone propriétaire",
    "Portable propriétaire",
    "Fax propriétaire",
    "Date de naissance propriétaire",

    "Type de prélèvement",
    "Nature du prélèvement",
    "Bassin versant",
    "Aquifère",
    "Entité hydrogéologique",
    "Identifiant entité hydrogéologique",
    "BD CARTHAGE",
    "Identifiant BD CARTHAGE",
    "ZRE",
    "Miocène",

    "Profondeur ouvrage",
    "Date de réalisation ouvrage",
    "Date de déclaration ouvrage",
    "Numéro de récépissé ouvrage",
    "Date de récépissé ouvrage",
    "Cimentation ouvrage",
    "Margelle béton ouvrage",
    "Tête de protection ouvrage",
    "Hauteur margelle ouvrage",

    "Identifiant retenue",
    "Type retenue",
    "Capacité retenue",
    "Débit de reprise retenue",
    "Débit réserve retenue",
    "Mode de remplissage retenue",
    "Type de remplissage retenue",
    "Période de remplissage retenue",
    "Pourcentage d'utilisation retenue",
    "Retenue partagée",
    "Commentaire retenue",

    "Identifiant pompe",
    "Nature pompe",
    "Catégorie pompe",
    "Type pompe",
    "Débit max pompe",
    "Débit fonctionnement pompe",
    "Partage pompe",
    "Commentaire pompe",

     "Identifiant compteur",
     "Type compteur",
     "Coefficient lecture compteur",
     "Marque compteur",
     "N° série compteur",
     "Année d'installation compteur",
     "Année de révision compteur",
     "Partage compteur",
     "Commentaire compteur"
  )
}
