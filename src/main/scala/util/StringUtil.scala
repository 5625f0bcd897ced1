package util

object StringUtil {

  /**
    * Formatage en chaine de caractère de la partie entière d'un Double avec séparateur de milliers
    * @param chaine valeur à formater
    * @return la valeur formatée, ou une chaine vide si absente ou nulle
    */
  def getThousandFormat (chaine: Option[Double]): Option[String] = {
    val result = chaine match {
      case Some(c) =>
        // Zero and None both give Some(""); toInt truncates, e.g. 1234567.8 gives "1,234,567",
        // with the separator taken from the default locale.
        if(c != 0) {
          "%,d".format(c.toInt)
        } else ""
      case None => ""
    }
    Some(result)
  }

}
