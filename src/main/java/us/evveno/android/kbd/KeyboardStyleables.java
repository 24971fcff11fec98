/*
 * Attribute tables for reading XML attributes: each int array lists attribute resource ids, and
 * each int constant is a position in one of those arrays. Code passes an array to
 * Resources.obtainAttributes, as KeyboardPanel and KeyboardRow do, then reads values from the
 * returned TypedArray by those positions. A constant is only correct while the array entry it
 * names stays at that index.
 */
package us.evveno.android.kbd;

public final class KeyboardStyleables {
    /**
     * Index 0 of KeyboardViewPreviewState, which has a single entry.
     */
    public static final int KeyboardViewPreviewState_android_state_long_pressable = 0;

    /**
     * Listed by name, not by number: these twelve constants cover 0 through 11 once each, one per
     * entry of KeyboardView.
     */
    public static final int KeyboardView_android_keyBackground = 2;
    public static final int KeyboardView_android_keyPreviewHeight = 6;
    public static final int KeyboardView_android_keyPreviewLayout = 4;
    public static final int KeyboardView_android_keyPreviewOffset = 5;
    public static final int KeyboardView_android_keyTextColor = 3;
    public static final int KeyboardView_android_popupLayout = 8;
    public static final int KeyboardView_android_shadowColor = 0;
    public static final int KeyboardView_android_shadowRadius = 1;
    public static final int KeyboardView_android_verticalCorrection = 7;
    public static final int KeyboardView_hintTextColor = 11;
    public static final int KeyboardView_hintTextSize = 10;
    public static final int KeyboardView_keyTextSize = 9;

    /**
     * The 21 Key constants cover 0 through 20 once each, matching the length of Keyboard_Key.
     */
    public static final int Keyboard_Key_android_codes = 0;
    public static final int Keyboard_Key_android_iconPreview = 7;
    public static final int Keyboard_Key_android_isModifier = 4;
    public static final int Keyboard_Key_android_isRepeatable = 6;
    public static final int Keyboard_Key_android_isSticky = 5;
    public static final int Keyboard_Key_android_keyEdgeFlags = 3;
    public static final int Keyboard_Key_android_keyIcon = 10;
    public static final int Keyboard_Key_android_keyLabel = 9;
    public static final int Keyboard_Key_android_keyOutputText = 8;
    public static final int Keyboard_Key_android_popupCharacters = 2;
    public static final int Keyboard_Key_android_popupKeyboard = 1;
    public static final int Keyboard_Key_horizontalGap = 15;
    public static final int Keyboard_Key_isSwitch = 18;
    public static final int Keyboard_Key_keyAfterText = 16;
    public static final int Keyboard_Key_keyHeight = 13;
    public static final int Keyboard_Key_keyHint = 19;
    public static final int Keyboard_Key_keyTextSize = 11;
    public static final int Keyboard_Key_keyWidth = 12;
    public static final int Keyboard_Key_multiTap = 20;
    public static final int Keyboard_Key_scale = 17;
    public static final int Keyboard_Key_style = 14;

    /**
     * Panel constants cover 0 through 7, matching the eight entries of Keyboard_Panel.
     */
    public static final int Keyboard_Panel_horizontalGap = 4;
    public static final int Keyboard_Panel_keyHeight = 1;
    public static final int Keyboard_Panel_keyWidth = 0;
    public static final int Keyboard_Panel_panelLayout = 6;
    public static final int Keyboard_Panel_panelWidth = 3;
    public static final int Keyboard_Panel_position = 7;
    public static final int Keyboard_Panel_style = 2;
    public static final int Keyboard_Panel_verticalGap = 5;

    /**
     * Row constants cover 0 through 5 for the six entries of Keyboard_Row.
     */
    public static final int Keyboard_Row_android_rowEdgeFlags = 0;
    public static final int Keyboard_Row_horizontalGap = 4;
    public static final int Keyboard_Row_keyHeight = 3;
    public static final int Keyboard_Row_keyTextSize = 1;
    public static final int Keyboard_Row_keyWidth = 2;
    public static final int Keyboard_Row_verticalGap = 5;

    /**
     * These six cover 0 through 5 of the Keyboard array.
     */
    public static final int Keyboard_android_horizontalGap = 0;
    public static final int Keyboard_android_verticalGap = 1;
    public static final int Keyboard_focus = 5;
    public static final int Keyboard_keyHeight = 3;
    public static final int Keyboard_keyWidth = 2;
    public static final int Keyboard_style = 4;

    /**
     * Every array here is in ascending order; inserting an entry shifts the ones after it, so each
     * index constant past that point must move too.
     */
    public static final int[] Keyboard = {
        0x0101023f, 0x01010240, 0x7f010135, 0x7f010136,
        0x7f010137, 0x7f010138
    };

    public static final int[] KeyboardView = {
        0x01010161, 0x01010164, 0x01010233, 0x01010236,
        0x01010237, 0x01010238, 0x01010239, 0x0101023a,
        0x0101023b, 0x7f010132, 0x7f010133, 0x7f010134
    };

    public static final int[] KeyboardViewPreviewState = {
        0x0101023c
    };

    public static final int[] Keyboard_Key = {
        0x01010242, 0x01010243, 0x01010244, 0x01010245,
        0x01010246, 0x01010247, 0x01010248, 0x01010249,
        0x0101024a, 0x0101024b, 0x0101024c, 0x7f010132,
        0x7f010135, 0x7f010136, 0x7f010137, 0x7f01013a,
        0x7f01013e, 0x7f01013f, 0x7f010140, 0x7f010141,
        0x7f010142
    };

    /**
     * One id can sit at different positions in different arrays: 0x7f010135 is index 0 here, read
     * as Keyboard_Panel_keyWidth, but index 2 in Keyboard, read as Keyboard_keyWidth.
     */
    public static final int[] Keyboard_Panel = {
        0x7f010135, 0x7f010136, 0x7f010137, 0x7f010139,
        0x7f01013a, 0x7f01013b, 0x7f01013c, 0x7f01013d
    };

    /**
     * Index 0 here, 0x01010241, is the slot read through Keyboard_Row_android_rowEdgeFlags;
     * KeyboardRow falls back to 0 when that attribute is absent.
     */
    public static final int[] Keyboard_Row = {
        0x01010241, 0x7f010132, 0x7f010135, 0x7f010136,
        0x7f01013a, 0x7f01013b
    };
}
