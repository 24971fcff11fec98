/*
 * Point kinds; Page2DSet filters special points by these to find roots and extrema.
 */
package us.evveno.graph2;

public enum PointType { None, Max, Min, Inflection, Discontinuity, Root, Intersection }
