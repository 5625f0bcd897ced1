/*
 * Trait with no methods; Guice binds AnormPiezometerGeoInfoDao to it by default.
 */
package dao.itf

import com.google.inject.ImplementedBy

@ImplementedBy(classOf[dao.AnormPiezometerGeoInfoDao])
trait PiezometerGeoInfoDao
