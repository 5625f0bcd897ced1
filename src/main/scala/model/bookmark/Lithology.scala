/*
 * Pairs a numeric id with an optional order value.
 */
package model.bookmark

case class Lithology (
  id: Double,
  order: Option[Double])
