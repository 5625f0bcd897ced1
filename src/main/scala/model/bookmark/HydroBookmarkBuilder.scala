/*
 * Fills a MapOfBookmarks with a hydro station's code, name, town code and coordinates, writing the
 * code and the name each under two keys. When a town code exists, it also adds a department and
 * the commune name found through the injected CityDao.
 */
package model.bookmark

import javax.inject.Inject

import domain.modelExport.StationModelExport
import fr.aquasys.daeau.referentials.city.itf.CityDao
import model.bookmark.BookmarksEnum._

class HydroBookmarkBuilder @Inject()(implicit cityDao:CityDao){

  def getMarkers(mapOfBookmarks : MapOfBookmarks, q : StationModelExport) {

    mapOfBookmarks.addValue(CODE_BSS, q.code)
    mapOfBookmarks.addValue(CODE_STATION, q.code)
    mapOfBookmarks.addValue(C_COMMUNE, q.townCode)
    mapOfBookmarks.addValue(NOM_HYDRO, q.name)
    mapOfBookmarks.addValue(NOM_STATION, q.name)
    mapOfBookmarks.addValue(COORDONNEE_X, q.xCoordinate)
    mapOfBookmarks.addValue(COORDONNEE_Y, q.yCoordinate)
    if (q.townCode.isDefined) {
      // The department is the town code's first two characters, so "33063" gives "33". A town code
      // shorter than two characters throws here.
      val dep : String = q.townCode.get.substring(0, 2)
      mapOfBookmarks.addValue(DEPARTEMENT, dep)
      cityDao.get(q.townCode.get) match {
        case Some(c) => mapOfBookmarks.addValue(COMMUNE, c.name)
        // When no city matches, COMMUNE stays unset.
        case None =>
      }
    }

  }
}
