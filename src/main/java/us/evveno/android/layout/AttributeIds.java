/*
 * Pairs fourteen index constants with an array of attribute resource ids for the operator
 * dictionary's XML entries. OperatorDictionary passes the array to Resources.obtainAttributes and
 * reads the returned TypedArray with these constants, so each constant must equal the position of
 * its id in the array.
 */
package us.evveno.android.layout;

/**
 * Maps XML attribute ids to indexes in the array
 */
public final class AttributeIds {
	public static final int Dictionary_Attributes_op = 0;
	public static final int Dictionary_Attributes_form = 1;
	public static final int Dictionary_Attributes_fence = 2;
	public static final int Dictionary_Attributes_separator = 3;
	public static final int Dictionary_Attributes_lspace = 4;
	public static final int Dictionary_Attributes_rspace = 5;
	public static final int Dictionary_Attributes_stretchy = 6;
	public static final int Dictionary_Attributes_symmetric = 7;
	public static final int Dictionary_Attributes_maxsize = 8;
	public static final int Dictionary_Attributes_minsize = 9;
	public static final int Dictionary_Attributes_largeop = 10;
	public static final int Dictionary_Attributes_movablelimits = 11;
	public static final int Dictionary_Attributes_accent = 12;
	public static final int Dictionary_Attributes_linebreakstyle = 13;

	/**
	 * The order here is binding: obtainAttributes returns values at the same positions as these
	 * ids, so inserting or reordering an id without renumbering the constants above reads the
	 * wrong attribute, for example form at index 1.
	 */
	public static final int[] Dictionary_Attributes = {
			us.evveno.android.R.attr.op,
			us.evveno.android.R.attr.form,
			us.evveno.android.R.attr.fence,
			us.evveno.android.R.attr.separator,
			us.evveno.android.R.attr.lspace,
			us.evveno.android.R.attr.rspace,
			us.evveno.android.R.attr.stretchy,
			us.evveno.android.R.attr.symmetric,
			us.evveno.android.R.attr.maxsize,
			us.evveno.android.R.attr.minsize,
			us.evveno.android.R.attr.largeop,
			us.evveno.android.R.attr.movablelimits,
			us.evveno.android.R.attr.accent,
			us.evveno.android.R.attr.linebreakstyle };
}
