/*
 * Holds bookmark values by key name and renders them as strings. init must run before any other
 * call, because it creates the map and stores the current time as the edition date.
 */
package model.bookmark

import org.joda.time.format.DateTimeFormat
import BookmarksEnum._
import org.joda.time.DateTime

import scala.collection._

class MapOfBookmarks {

  var bookmarks: scala.collection.mutable.Map[String, Any] = _

  private val formatter = DateTimeFormat.forPattern("dd/MM/YYYY")

  def init(): Any = {
    bookmarks = mutable.Map()
    val now = new DateTime()
    addValue(DATE_EDITION, now)
  }

  def getValue(key: String): String = {
    if (bookmarks.contains(key)) {
      bookmarks(key) match {
        // Dates are printed with the fixed day/month/year pattern.
        case t: DateTime => formatter.print(t)
        case any => {
          var formattedVal = any.toString
          // Strips a textual Some(...) wrapper, so Some(42) becomes "42".
          if (formattedVal.indexOf("Some(") == 0) {
            println("Value with Some(")
            formattedVal = formattedVal.substring(5, formattedVal.length - 1)
          }
          println("Value=" + formattedVal)
          formattedVal
        }
      }
    }
    else ""
  }

  def addValue(key: String, value: Any) = {
    // Null and None are ignored, so an earlier value under the key is kept.
    if (value != null && value != None) bookmarks.put(key, value)
  }

  def addValue(key: BookmarksEnum.Value, value: Any) = {
    if (value != null && value != None) bookmarks.put(key.toString, value)
  }

  def concat(key: BookmarksEnum.Value, value: Any) = {
    if (value != null && value != None) {
      val v = new StringBuffer(getValue(key.toString))
      // Appends to any existing text with a carriage return, so adding "a" and then "b" gives
      // "a\rb".
      if (v.length > 0) {
        v.append('\r')
      }
      v.append((value match { case Some(x) => x case x => x }).toString)
      bookmarks.put(key.toString, v.toString)
    }
  }

}
