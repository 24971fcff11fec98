/*
 * Lists three plot styles as enum constants: dots, mesh and surface.
 */
package us.evveno.android.graph;

public enum PlotStyle {
    dots, mesh, surface
}
