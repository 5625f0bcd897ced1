/*
 * Declares MeasurementMode as an empty class with no fields or methods.
 */
package model.piezometer

class MeasurementMode
