package us.evveno.android.kbd;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Layout;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.util.Xml;

import java.util.List;
import java.util.StringTokenizer;

/**
 * A single key parsed from layout XML. Horizontal geometry is scaled and offset by its panel;
 * vertical geometry is not.
 */
public class Key {
    private static final int[] STATE_CHECKABLE_CHECKED = {
        android.R.attr.state_checkable, android.R.attr.state_checked
    };
    private static final int[] STATE_PRESSED_CHECKABLE_CHECKED = {
        android.R.attr.state_pressed, android.R.attr.state_checkable, android.R.attr.state_checked
    };
    private static final int[] STATE_CHECKABLE = {
        android.R.attr.state_checkable
    };
    private static final int[] STATE_PRESSED_CHECKABLE = {
        android.R.attr.state_pressed, android.R.attr.state_checkable
    };
    private static final int[] STATE_NONE = new int[0];
    private static final int[] STATE_PRESSED = {
        android.R.attr.state_pressed
    };
    private static final int[] STATE_PRESSED_FOCUSED = {
        android.R.attr.state_pressed, android.R.attr.state_focused
    };
    private static final int[] STATE_FOCUSED = {
        android.R.attr.state_focused
    };
    
    
    /**
     * All the key codes (unicode or custom code) that this key could generate.
     */
    public int[] codes;
    
    /**
     * Icon to display on the key, if any
     */
    public Drawable icon;
    
    /** 
     * Width of the key, not including the gap
     */
    public int width;
    
    /**
     * Height of the key
     */
    public int height;

    /** 
     * The horizontal gap before this key
     */
    public int gap;
    
    /**
     * Whether this key is sticky, i.e., a toggle key
     */
    public boolean sticky;
    
    /**
     * Whether the key is marked as scaled
     */
    public boolean scaled;

    /**
     * Whether this key is a switch key
     */
    public boolean immediate;

    /**
     * X coordinate of the key
     */
    public int xPosition;
    
    /**
     * Y coordinate of the key
     */
    public int yPosition;
    
    /** 
     * Text to output when pressed, if any
     */
    public String outputText;
    
    /** 
     * The keyboard panel that this key belongs to
     */
    private KeyboardPanel row;

    /** 
     * The text label for the key, if any
     */
    public CharSequence label;

    /** 
     * Hint to be displayed for the key, if any
     */
    public CharSequence hint;

    /**
     * Precomputed definition for drawing the label
     */
    public Layout labelLayout;
    
    /** 
     * Text from the keyAfterText attribute, if any
     */
    public String afterText;

    /** 
	 * Icon to display briefly in a status popup for the key, if any
	 */
	public Drawable previewIcon;
    
    /** 
	 * Characters to show in a popup for the key, if any
	 */
	public CharSequence popupCharacters;
    
    /** 
	 * Keyboard id of a mini-keyboard to display for the key, if any
	 */
	public int popupKeyboardId;
    
    /**
     * Whether this key is a modifier
     */
    public boolean modifier;

    /**
     * Whether this key repeats when held
     */
    public boolean repeatable;
    
    /**
     * Which edges of the key should be rendered with special drop shadow or bevel.
     */
    public int edgeFlags;
    
    /**
     * Precomputed definition for drawing the hint
     */
    public Layout hintLayout;
    
    /**
     * Scaling factor for key text
     */
    public float textSize;
    
    /**
     * Skin style used for this key
     */
    public CharSequence styleName;
    
    /**
     * List of keys for the popup panel, if any
     */
    public List<Key> popupKeys;
    
    /**
     * Index of the row this key belongs to
     */
    public int rowNumber;
    
    /**
     * Whether this key is pressed
     */
    public boolean pressed;
    
    /**
     * Whether this key is checked, i.e., for sticky key
     */
    public boolean checked;

    /**
     * Constructor that reads in attributes from a parser.
     * @param res resources associated with the calling context
     * @param rowInfo the keyboard row for this key
     * @param xPos x position of the key
     * @param yPos y position of the key
     * @param parser parser object for retrieving inflater attributes
     */
    public Key(Resources res, KeyboardRow rowInfo, int xPos, int yPos, XmlResourceParser parser) {
        // Row defaults are set first, then overridden by the key's own attributes.
        this(rowInfo);
        xPosition = xPos;
        yPosition = yPos;

        TypedArray a = res.obtainAttributes(Xml.asAttributeSet(parser),
                KeyboardStyleables.Keyboard_Key);

        // Fractions use the row key width for "%" and the panel width for "%p". Height uses the
        // row key height and the panel default height.
        width = KeyboardLayout.readDimensionInt(a, KeyboardStyleables.Keyboard_Key_keyWidth,
                rowInfo.keyWidth, row.panelWidth, rowInfo.keyWidth);
        height = KeyboardLayout.readDimensionInt(a, KeyboardStyleables.Keyboard_Key_keyHeight,
                rowInfo.keyHeight, row.defaultHeight, rowInfo.keyHeight);
        gap = KeyboardLayout.readDimensionInt(a, KeyboardStyleables.Keyboard_Key_horizontalGap,
                rowInfo.horizontalGap, row.panelWidth, rowInfo.horizontalGap);
        textSize = KeyboardLayout.readDimensionFloat(a, KeyboardStyleables.Keyboard_Key_keyTextSize,
                1f, 1f, 0);
        styleName = a.getText(KeyboardStyleables.Keyboard_Key_style);
        if (styleName == null) {
        	styleName = rowInfo.keyboard.styleName;
        }
        // The key's own gap moves it right. The width loses the row's gap whatever the key's own
        // gap is.
        xPosition += gap;

        width -= rowInfo.horizontalGap;

        // Codes come from a single integer or a comma list. Any other type leaves codes null until
        // the label fallback below.
        TypedValue codesValue = new TypedValue();
        a.getValue(KeyboardStyleables.Keyboard_Key_android_codes,
        		codesValue);
        if (codesValue.type == TypedValue.TYPE_INT_DEC
        		|| codesValue.type == TypedValue.TYPE_INT_HEX) {
        	codes = new int[] { codesValue.data };
        } else if (codesValue.type == TypedValue.TYPE_STRING) {
            codes = parseKeyCodes(codesValue.string.toString());
        }
        previewIcon = a.getDrawable(KeyboardStyleables.Keyboard_Key_android_iconPreview);
        if (previewIcon != null) {
            previewIcon.setBounds(0, 0, previewIcon.getIntrinsicWidth(),
            		previewIcon.getIntrinsicHeight());
        }
        popupCharacters = a.getText(KeyboardStyleables.Keyboard_Key_android_popupCharacters);
        popupKeyboardId = a.getResourceId(KeyboardStyleables.Keyboard_Key_android_popupKeyboard, 0);
        repeatable = a.getBoolean(KeyboardStyleables.Keyboard_Key_android_isRepeatable, false);
        modifier = a.getBoolean(KeyboardStyleables.Keyboard_Key_android_isModifier, false);
        sticky = a.getBoolean(KeyboardStyleables.Keyboard_Key_android_isSticky, false);
        immediate = a.getBoolean(KeyboardStyleables.Keyboard_Key_isSwitch, false);
        edgeFlags = a.getInt(KeyboardStyleables.Keyboard_Key_android_keyEdgeFlags, 0);
        edgeFlags |= rowInfo.rowEdgeFlags;

        icon = a.getDrawable(KeyboardStyleables.Keyboard_Key_android_keyIcon);
        if (icon != null) {
            icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
        }
        String label = a.getString(KeyboardStyleables.Keyboard_Key_android_keyLabel);
        // A label is read as HTML only if it contains '<' and is longer than one character, so a
        // lone "<" stays literal. The hint has no length check.
        if (label != null && label.indexOf('<') != -1 && label.length() > 1) {
        	// parse as html
        	this.label = Html.fromHtml(label);
        } else {
        	this.label = label;
        }
        outputText = a.getString(KeyboardStyleables.Keyboard_Key_android_keyOutputText);
        afterText = a.getString(KeyboardStyleables.Keyboard_Key_keyAfterText);
        label = a.getString(KeyboardStyleables.Keyboard_Key_keyHint);
        if (label != null && label.indexOf('<') != -1) {
        	// parse as html
        	hint = Html.fromHtml(label);
        } else {
        	hint = label;
        }
        // The code is the label's first character, and outputText defaults to the whole label. For
        // HTML labels this is the rendered text, not the markup.
        if (codes == null && !TextUtils.isEmpty(this.label)) {
            codes = new int[] { this.label.charAt(0) };
            if (outputText == null) {
            	outputText = this.label.toString();
            }
        }
        scaled = a.getBoolean(KeyboardStyleables.Keyboard_Key_scale, false);
		// A whole popup keyboard is parsed here for each key with a popup. multiTap defaults to
		// true.
		boolean multiTap = a.getBoolean(KeyboardStyleables.Keyboard_Key_multiTap, true);
        if (multiTap && popupKeyboardId != 0) {
        	KeyboardLayout popupKeyboard = new KeyboardLayout(res, popupKeyboardId);
        	popupKeys = popupKeyboard.getKeysGroupedByRow();
        }
        a.recycle();
    }

    /**
     * Copies only row defaults; codes, label and output stay unset.
     */
    public Key(KeyboardRow rowInfo) {
    	row = rowInfo.keyboard;
    	height = rowInfo.keyHeight;
    	width = rowInfo.keyWidth;
    	gap = rowInfo.horizontalGap;
    	edgeFlags = rowInfo.rowEdgeFlags;
        rowNumber = rowInfo.rowIndex;
    }

    /**
     * Informs the key that it has been pressed, in case it needs to change its appearance or
     * state.
     * @see #release(boolean)
     */
    public void press() {
        pressed = true;
    }

    /**
     * Clears the pressed state of the key. If it is a sticky key, it also toggles
     * the checked state of the key.
     * @param inside whether the finger was released inside the key
     * @see #press()
     */
    public void release(boolean inside) {
    	pressed = false;
    	if (sticky) {
    		// Only sticky keys toggle checked; the inside argument has no effect.
    		checked = !checked ? true : false;
    	}
    }

    /**
     * Detects if a point falls on this key.
     * @param x the x-coordinate of the point
     * @param y the y-coordinate of the point
     * @return whether or not the point falls on the key. If the key is attached to an edge, it
     * will assume that all points between the key and the edge are considered to be on the key.
     */
    public boolean containsPoint(int x, int y) {
    	// Left and top edges are inclusive, right and bottom exclusive. Each edge flag extends the
    	// hit area outward past that edge.
    	int left = getScaledLeft();
    	int right = left + getScaledWidth();
    	// Edge flags: 1 left, 2 right, 4 top, 8 bottom
    	boolean leftEdge = (edgeFlags & 1) > 0;
		boolean rightEdge = (edgeFlags & 2) > 0;
		boolean topEdge = (edgeFlags & 4) > 0;
		boolean bottomEdge = (edgeFlags & 8) > 0;
        return (x >= left || leftEdge && x <= right) && (x < right || rightEdge && x >= left)
                && (y >= yPosition || topEdge && y <= yPosition + height)
                && (y < yPosition + height || bottomEdge && y >= yPosition);
    }

    int[] parseKeyCodes(String codes) {
        int[] codeArray;
        int length = 0;
        // Count length of comma-delimited number list
        if (codes.length() > 0) {
            // Slot count is the number of commas plus one; an empty string gives an empty array.
            // Index 0 is skipped by the search.
            length++;
        	int j = 0;
        	do {
        		j += 1;
        		j = codes.indexOf(",", j);
        		if (j > 0) {
        			length++;
        		}
        	} while (j > 0);
        }
        // Fill code array
        codeArray = new int[length];
        // Empty tokens are skipped and unparsable ones leave 0, because i advances before parsing.
        // For example, "97,x,98" gives {97, 0, 98}.
        StringTokenizer st = new StringTokenizer(codes, ",");
        int i = 0;
        while (st.hasMoreTokens()) {
        	try {
        		codeArray[i++] = Integer.parseInt(st.nextToken());
        	} catch (NumberFormatException e) {
        		Log.e("Keyboard", "Error parsing keycodes " + codes);
        	}
        }
        return codeArray;
    }
    
    public int distanceSquared(int x, int y) {
    	// Distance is measured from the key centre using integer halves and the scaled horizontal
    	// position. The result is truncated to int.
    	float dx = getScaledLeft() + getScaledWidth() / 2 - x;
    	float dy = yPosition + height / 2 - y;
        return (int) (dx * dx + dy * dy);
    }

    /**
     * Returns the parameters of the background drawable for this key, based
     * on its pressed/checked/sticky state.
     * @return an array of integers representing drawable's states
     */
    public int[] getDrawableState() {
    	// Checked takes priority over sticky, which takes priority over pressed. A focusable panel
    	// adds the focused state only to keys that are not checkable.
    	int[] states = STATE_NONE;
        if (checked) {
            if (pressed) {
                states = STATE_PRESSED_CHECKABLE_CHECKED;
            } else {
                states = STATE_CHECKABLE_CHECKED;
            }
        } else if (sticky) {
            if (pressed) {
                states = STATE_PRESSED_CHECKABLE;
            } else {
                states = STATE_CHECKABLE;
            }
        } else if (pressed) {
        	if (row.focusable) {
        		states = STATE_PRESSED_FOCUSED;
        	} else {
        		states = STATE_PRESSED;
        	}
        } else if (row.focusable) {
       		states = STATE_FOCUSED;
        }
        return states;
    }
    
	public int getScaledLeft() {
		// For example, x 100 with scale 0.9 in a panel at 450 gives 540.
		return Math.round(xPosition * row.scale + row.offsetX);
	}
	
	public int getScaledWidth() {
		return Math.round(width * row.scale);
	}

	@Override
	public String toString() {
		return "Key [text=" + outputText + ", x=" + xPosition + ", y="
				+ yPosition + "]";
	}

}
