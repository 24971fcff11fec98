/*
 * Text attributes; TextBox applies the variant to the render context.
 */
package us.evveno.android.layout;

public class TextStyle extends MathAttributes {
	public FontVariant variant = FontVariant.Normal;
	public FontSize size;

}
