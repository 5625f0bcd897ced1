// Stand-in for the maker's utility library (fr.aquasys.utils): dates. Not the original code.
package fr.aquasys.utils

import org.joda.time.DateTime

object DateUtil {
  def getFullDate(date: Option[DateTime], hour: Option[DateTime]): Option[DateTime] =
    date.map(d => hour.fold(d)(h => d.withMillisOfDay(h.getMillisOfDay)))

  def getDate(date: Option[DateTime]): java.util.Date = date.map(_.toDate).orNull
}
