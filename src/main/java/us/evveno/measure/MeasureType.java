/*
 * Measure kinds; convert accepts a None source into a measure of any type.
 */
package us.evveno.measure;

public enum MeasureType {

	None,

	Angle

}
