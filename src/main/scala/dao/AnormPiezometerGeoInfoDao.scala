/*
 * Default PiezometerGeoInfoDao implementation; it declares no members of its own.
 */
package dao

import dao.itf.PiezometerGeoInfoDao

class AnormPiezometerGeoInfoDao extends PiezometerGeoInfoDao
