/*
 * Font variants for text; TextBox hands its variant to the render context.
 */
package us.evveno.android.layout;

public enum FontVariant {
	Normal, Bold, Italic, BoldItalic, DoubleStruck,
	BoldFractur, Script, BoldScript, Fractur, SansSerif,
	BoldSansSerif, SansSerifItalic, SansSerifBoldItalic, Monospace,
	Initial, Tailed, Looped, Stretched
}
