/*
 * Holds an operator's dictionary properties: fence, separator, side spacing, stretching,
 * large-operator, limits, accent and line-break settings. They come either from defaults or from a
 * TypedArray of dictionary attributes. Length values are interned in a static cache keyed by their
 * source string, so equal strings yield the same Length object across instances.
 */
package us.evveno.android.layout;

import android.content.res.TypedArray;

import java.util.HashMap;
import java.util.Map;

public class OperatorAttributes extends TextStyle {
	public boolean fence;
	public boolean separator;
	public Length leftSpace;
	public Length rightSpace;
	public boolean stretchy;
	public boolean symmetric;
	public Length maxSpace;
	public Length oneEm;
	public boolean largeOp;
	public boolean movableLimits;
	public boolean accent;
	public LineBreakStyle lineBreakStyle;
	public LineBreakMode lineBreak;

	public Length defaultLength = Length.ZERO;
	
	private static final Map<String, Length> cache = new HashMap<String, Length>();
	
	public OperatorAttributes() {
		fence = false;
		separator = false;
		leftSpace = lookupLength("thickmathspace");
		rightSpace = lookupLength("thickmathspace");
		stretchy = false;
		symmetric = false;
		// maxSpace and oneEm are fixed in both constructors and are never read from the array.
		maxSpace = lookupLength("infinity");
		oneEm = lookupLength("1em");
		largeOp = false;
		movableLimits = false;
		accent = false;
		lineBreakStyle = LineBreakStyle.Before;
		lineBreak = LineBreakMode.Auto;
	}
	
	public OperatorAttributes(TypedArray a) {
		super();
		fence = a.getBoolean(AttributeIds.Dictionary_Attributes_fence, false);
		separator = a.getBoolean(AttributeIds.Dictionary_Attributes_separator, false);
		String s = a.getString(AttributeIds.Dictionary_Attributes_lspace);
		leftSpace = lookupLength(s);
		s = a.getString(AttributeIds.Dictionary_Attributes_rspace);
		rightSpace = lookupLength(s);
		stretchy = a.getBoolean(AttributeIds.Dictionary_Attributes_stretchy, false);
		symmetric = a.getBoolean(AttributeIds.Dictionary_Attributes_symmetric, false);
		maxSpace = lookupLength("infinity");
		oneEm = lookupLength("1em");
		largeOp = a.getBoolean(AttributeIds.Dictionary_Attributes_largeop, false);
		movableLimits = a.getBoolean(AttributeIds.Dictionary_Attributes_movablelimits, false);
		accent = a.getBoolean(AttributeIds.Dictionary_Attributes_accent, false);
		
		// The stored int is used as an index into LineBreakStyle.values(), so 0 (the default)
		// means Before, and an out-of-range value throws ArrayIndexOutOfBoundsException.
		lineBreakStyle = LineBreakStyle.values()[a.getInt(
				AttributeIds.Dictionary_Attributes_linebreakstyle, 0)];
		lineBreak = LineBreakMode.Auto;
	}

	/**
	 * Builds a Length only on the first request for a string; later requests return the cached
	 * object.
	 */
	protected Length lookupLength(String s) {
		Length l = cache.get(s);
		if(l == null) {
			l = new Length(s);
			cache.put(s, l);
		}
		return l;
	}
}
