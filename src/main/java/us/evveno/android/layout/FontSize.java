/*
 * A font size given either as a named kind or as an explicit length; the constants wrap each kind.
 */
package us.evveno.android.layout;

public class FontSize {
	public FontSizeKind kind;
	public Length length;
	
	public FontSize(FontSizeKind kind) {
		this.kind = kind;
	}
	
	public FontSize(Length length) {
		this.length = length;
	}
	
	public static final FontSize SMALL = new FontSize(FontSizeKind.Small);
	public static final FontSize NORMAL = new FontSize(FontSizeKind.Normal);
	public static final FontSize BIG = new FontSize(FontSizeKind.Big);
}
