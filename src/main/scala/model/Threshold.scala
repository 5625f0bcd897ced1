/*
 * Converts threshold records between database rows and JSON. An Anorm parser maps French-named
 * columns into the six-field case class. A JSON writer and reader use the same field names, so
 * written JSON can be read back. toThresholdWithCorrectType rebuilds a record with its type field
 * normalised through ThresholdUtil.
 */
package model

import anorm.SqlParser._
import anorm.~
import play.api.libs.functional.syntax._
import play.api.libs.json.{JsPath, OWrites, Reads}
import _root_.util.ThresholdUtil

case class Threshold (
                       code:Int,
                       name:String,
                       comment:Option[String],
                       referenceCode:Option[String],
                       status: Option[Int],
                       thresholdType :Option[String]
                      )

object Threshold{

  implicit val writes: OWrites[Threshold] = (
    (JsPath \ "code").write[Int] and
      (JsPath \ "name").write[String] and
      (JsPath \ "comment").writeNullable[String] and
      (JsPath \ "referenceCode").writeNullable[String] and
      (JsPath \ "status").writeNullable[Int] and
      (JsPath \ "thresholdType").writeNullable[String]
    )(unlift(Threshold.unapply))

  /**
   * Only code and libelle are read as non-optional, so a null in either fails the row; the other
   * four columns yield None.
   */
  implicit val parser = {
      get[Int]("code") ~
      get[String]("libelle") ~
      get[Option[String]]("commentaire") ~
      get[Option[String]]("codereference") ~
      get[Option[Int]]("statut") ~
      get[Option[String]]("champ") map {
      case code ~ name ~ comment ~ referenceCode ~ status ~ thresholdType =>
        Threshold(code, name, comment, referenceCode, status, thresholdType)
    }
  }

  /**
   * Reads just the "id" key as an Int, apart from the full record reader.
   */
  val thresholdIdRead: Reads[Int] = (JsPath \ "id").read[Int]

  /**
   * Not implicit, so callers must pass it explicitly; absent optional keys become None.
   */
  val thresholdRead: Reads[Threshold] = (
      (JsPath \ "code").read[Int] and
        (JsPath \ "name").read[String] and
      (JsPath \ "comment").readNullable[String] and
      (JsPath \ "referenceCode").readNullable[String] and
      (JsPath \ "status").readNullable[Int] and
      (JsPath \ "thresholdType").readNullable[String]
    )(Threshold.apply _)

  /**
   * Copies every field unchanged except thresholdType, which goes through
   * ThresholdUtil.getThresholdType.
   */
  def toThresholdWithCorrectType(th:Threshold) = {
    Threshold(th.code,
      th.name,
      th.comment,
      th.referenceCode,
      th.status,
      ThresholdUtil.getThresholdType(th.thresholdType))
  }

}
