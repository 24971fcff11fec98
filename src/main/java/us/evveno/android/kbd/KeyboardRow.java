package us.evveno.android.kbd;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.util.Xml;

/**
 * Key size and gaps for one row. Each attribute missing from the XML inherits the panel's current
 * value, so the panel must be fully set up before rows are created.
 */
public class KeyboardRow {

	/** Horizontal gap between the keys in the given row */
	public int horizontalGap;

	/** Vertical gap between the rows */
	public int verticalGap;
	
	
	
	/** Default key width */
	public int keyWidth;
	
	/** Default key height */
	public int keyHeight;
	
	/** The current row index. */
	public int rowIndex;
	
	/** Row edge flags default for children to inherit */
    public int rowEdgeFlags;
    
    KeyboardPanel keyboard;
		
	public KeyboardRow(Resources res,
            KeyboardPanel keyboard, XmlResourceParser parser) {
		
		this.keyboard = keyboard;
		
		TypedArray a = res.obtainAttributes(Xml.asAttributeSet(parser),
                KeyboardStyleables.Keyboard_Row);
		
		keyWidth = KeyboardLayout.readDimensionInt(a,
        		KeyboardStyleables.Keyboard_Row_keyWidth,
                keyboard.screenWidth, keyboard.defaultWidth, keyboard.keyWidth);
		
		keyHeight = KeyboardLayout.readDimensionInt(a,
        		KeyboardStyleables.Keyboard_Row_keyHeight,
                keyboard.screenHeight, keyboard.defaultHeight, keyboard.keyHeight);
		
		horizontalGap = KeyboardLayout.readDimensionInt(a,
        		KeyboardStyleables.Keyboard_Row_horizontalGap,
        		keyboard.screenWidth, keyboard.defaultWidth, keyboard.horizontalGap);
		
		verticalGap = KeyboardLayout.readDimensionInt(a,
        		KeyboardStyleables.Keyboard_Row_verticalGap,
        		keyboard.screenHeight, keyboard.defaultHeight, keyboard.verticalGap);
		// Rows without edge flags get 0.
		rowEdgeFlags = a.getInt(KeyboardStyleables.Keyboard_Row_android_rowEdgeFlags, 0);
        // The TypedArray must not be used after it is recycled.
        a.recycle();
	}
}
