/*
 * Mutable station record; codeLong joins the name and the designation with a slash.
 */
package model.bookmark

class Station {

  var code: String = null
  var nom: String = null
  var designation: String = null

  def codeLong = if (designation == null) nom else nom + "/" + designation

}
