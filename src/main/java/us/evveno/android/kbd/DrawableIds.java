/*
 * Named int identifiers for drawables, collected in one final class with no methods. Each field is
 * a static final int set from a literal, so the Java compiler inlines the value into every class
 * that reads it; a changed value only reaches callers after they are recompiled.
 */
package us.evveno.android.kbd;

public final class DrawableIds {
	/**
	 * Values in this class do not form one unbroken run: after btn_black_transparent the next
	 * value jumps ahead, so neighbouring names need not hold neighbouring numbers.
	 */
	public static final int btn_black = 0x7f020047;
	public static final int btn_black_transparent = 0x7f020048;
	public static final int btn_keyboard_09 = 0x7f02004f;
	public static final int btn_keyboard_ao = 0x7f020050;
	public static final int btn_keyboard_az = 0x7f020051;
	public static final int btn_pressed = 0x7f020052;
	/**
	 * The nine btn_workspace values rise by exactly one from _1 to _9.
	 */
	public static final int btn_workspace_1 = 0x7f020059;
	public static final int btn_workspace_2 = 0x7f02005a;
	public static final int btn_workspace_3 = 0x7f02005b;
	public static final int btn_workspace_4 = 0x7f02005c;
	public static final int btn_workspace_5 = 0x7f02005d;
	public static final int btn_workspace_6 = 0x7f02005e;
	public static final int btn_workspace_7 = 0x7f02005f;
	public static final int btn_workspace_8 = 0x7f020060;
	public static final int btn_workspace_9 = 0x7f020061;
	public static final int kbd_key_feedback = 0x7f0200b0;
	public static final int kbd_key_feedback_background = 0x7f0200b1;
	public static final int kbd_key_feedback_background_active = 0x7f0200b2;
	public static final int kbd_key_feedback_more_background = 0x7f0200b3;
	
	/**
	 * From sym_arrow_left through sym_workspace_9 the values rise by one with no gaps, in the
	 * order listed.
	 */
	public static final int sym_arrow_left = 0x7f0200da;
	public static final int sym_arrow_right = 0x7f0200db;
	
	public static final int sym_keyboard_09 = 0x7f0200dc;
	public static final int sym_keyboard_ao = 0x7f0200dd;
	public static final int sym_keyboard_az = 0x7f0200de;
	public static final int sym_keyboard_cbrt = 0x7f0200df;
	public static final int sym_keyboard_delete = 0x7f0200e0;
	public static final int sym_keyboard_return = 0x7f0200e1;
	public static final int sym_keyboard_root4 = 0x7f0200e2;
	public static final int sym_keyboard_shift = 0x7f0200e3;
	public static final int sym_keyboard_shift_black = 0x7f0200e4;
	public static final int sym_keyboard_space = 0x7f0200e5;
	public static final int sym_keyboard_space_black = 0x7f0200e6;
	public static final int sym_keyboard_sqrt = 0x7f0200e7;
	public static final int sym_keyboard_sqrt_bold = 0x7f0200e8;
	
	public static final int sym_workspace_1 = 0x7f0200e9;
	public static final int sym_workspace_2 = 0x7f0200ea;
	public static final int sym_workspace_3 = 0x7f0200eb;
	public static final int sym_workspace_4 = 0x7f0200ec;
	public static final int sym_workspace_5 = 0x7f0200ed;
	public static final int sym_workspace_6 = 0x7f0200ee;
	public static final int sym_workspace_7 = 0x7f0200ef;
	public static final int sym_workspace_8 = 0x7f0200f0;
	public static final int sym_workspace_9 = 0x7f0200f1;
}
