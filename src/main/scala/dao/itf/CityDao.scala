package dao.itf

import com.google.inject.ImplementedBy

@ImplementedBy(classOf[dao.AnormCityDao])
trait CityDao {
  /** The name of the commune with this code, None when the code is None or unknown. */
  def getCityName(townCode: Option[String]): Option[String]
}
