/*
 * Break placement for an operator; OperatorAttributes reads it by ordinal, so the order of these
 * constants matters.
 */
package us.evveno.android.layout;

public enum LineBreakStyle { Before, After, Duplicate,
	InfixLineBreakStyle }
