/*
 * Line-break choices for an operator; OperatorAttributes sets Auto in both constructors.
 */
package us.evveno.android.layout;

public enum LineBreakMode { Auto, NewLine, NoBreak, GoogBreak,
	BadBreak }
