package us.evveno.android.kbd;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Xml;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Parses one keyboard panel from XML, placing keys left to right within each row and stacking rows
 * top to bottom.
 */
public class KeyboardPanel {
	int position;
	boolean enabled = true;
	int offsetX;
	
	/** Layout resource to be loaded in place of this panel */
	int panelLayoutId;
	
	private KeyboardLayout settings;
	
	/** Width of this view panel */
	int panelWidth;
	
	String styleName;
	int screenWidth;
	int screenHeight;
	
	/** Width to operate in */
	int defaultWidth;
	/** Height to operate in */
	int defaultHeight;
	/** Total height that the Keyboard is made up of. */
    int totalHeight;

    /**
     * Width of the widest row, including left side gaps and keys, but not any gaps on the
     * right side.
     */
    int maxRowWidth;
    
    	
	/** Horizontal gap default for all rows */
	int horizontalGap;
	
	/** Vertical gap between rows. */
	int verticalGap;
	
	/** Default key width */
	int keyWidth;
	
	/** Default Key height */
	int keyHeight;
	
	/** Keys that this panel is made up of */
	private List<Key> keys;
	
	/** Modifier keys such as Shift, if any */
	private List<Key> modifierKeys;
	
	/** Total number of rows */
	private int rowCount;
	
	/** Maximum number of keys in a row */
    int maxKeysPerRow;
	
	/** Key instance for the shift key, if present */
	private Key shiftKey;
	
	/** Shift key index */
	private int shiftKeyIndex = -1;
	
	private int defaultPadding;
	
	boolean focusable;
	
	float scale = 1f;
	private DisplayMetrics displayMetrics;
	
	public KeyboardPanel(Resources res, KeyboardLayout layout, XmlResourceParser parser) {
		settings = layout;
		
		displayMetrics = res.getDisplayMetrics();
		
		screenWidth = displayMetrics.widthPixels;
		screenHeight = displayMetrics.heightPixels;
		
		// A zero or negative layout size falls back to the screen size in pixels.
		defaultWidth = layout.layoutWidth <= 0 ? displayMetrics.widthPixels : layout.layoutWidth;
		defaultHeight = layout.layoutHeight <= 0 ? displayMetrics.heightPixels : layout.layoutHeight;

		// Starting dimensions
		panelWidth = defaultWidth;

		// Defaults taken from the layout
		horizontalGap = layout.horizontalGap;
		verticalGap = layout.verticalGap;
		keyWidth = layout.keyWidth;
		keyHeight = layout.keyHeight;
		
		keys = new ArrayList<Key>();
		modifierKeys = new ArrayList<Key>();
				
		defaultPadding = layout.flags;
		
		focusable = layout.focusable;
		styleName = layout.style;
		
		// Parse panel
		parseLayout(res, parser);
		
	}
	
	/**
	 * Advances to the next Row end tag, or to the end of the document if there is none.
	 */
	private void skipToRowEnd(XmlResourceParser parser) throws XmlPullParserException, IOException {
		int event;
        while ((event = parser.next()) != XmlResourceParser.END_DOCUMENT) {
            if (event == XmlResourceParser.END_TAG
                    && parser.getName().equals("Row")) {
                break;
            }
        }
	}
	
	/**
	 * Stops at the first end tag found outside any Row or Key, or at the end of the document. On a
	 * parse error the exception is logged and the keys read so far are kept.
	 */
	private void parseLayout(Resources res, XmlResourceParser parser) {
		KeyboardRow currentRow = null;
		rowCount = 0;

		int x = 0;
		int y = 0;
		Key key = null;
		boolean inKey = false;
		boolean inRow = false;

		// Number of keys in the current row
		int keysInRow = 0;
		
		int event;
		XmlResourceParser panelParser = null;
		try {
			event = parser.getEventType();
			do {
				if (event == XmlResourceParser.START_TAG) {
					String tag = parser.getName();
					if ("Row".equals(tag)) {
						currentRow = createRow(res, parser);
						currentRow.rowIndex = rowCount++;
						inRow = true;
						x = 0;
					} else if ("Key".equals(tag)) {
						inKey = true;
						key = createKey(res, currentRow, x, y, parser);
						keys.add(key);
						
						// Only the first code of a key is checked. The shift key's index in keys
						// is recorded for getShiftKeyIndex.
						if (key.codes[0] == -1) {
		                    // Shift key
							shiftKey = key;
		                    shiftKeyIndex = keys.size() - 1;
		                    modifierKeys.add(key);
		                } else if (key.codes[0] == -6) {
		                    modifierKeys.add(key);
		                }
					} else if ("Panel".equals(tag)) {
						// Each Panel tag resets panelLayoutId, so a redirect happens only when
						// that tag names a layout.
						parsePanelAttributes(res, parser);
						if (panelLayoutId > 0) { 
							// Continue parsing from the referenced panel layout
							if (panelParser != null) panelParser.close();
							parser = panelParser = res.getXml(panelLayoutId);
							parser.next();
							panelLayoutId = 0;
						}
					}
				} else if (event == XmlResourceParser.END_TAG) {
					if (inKey) {
						inKey = false;
						x += key.gap + key.width;
						if (x > maxRowWidth) {
							maxRowWidth = x;
						}
						keysInRow++;
					} else {
						// An end tag with no open row or key, such as the Panel end tag, ends this
						// panel.
						if (!inRow) {
							// return when end of current panel reached
							break;
						} else {
							// Each row uses its own gap and height. For example, two rows with
							// keyHeight 40 and verticalGap 5 leave y at 90 and totalHeight at 85.
							y += currentRow.verticalGap;
							y += currentRow.keyHeight;
							if (keysInRow > maxKeysPerRow) maxKeysPerRow = keysInRow;
							keysInRow = 0;
							inRow = false;
						}
					}
				}
			} while ((event = parser.next()) != XmlResourceParser.END_DOCUMENT);
		} catch (Exception e) {
			Log.e("KeyboardPanel", "Parse error:" + e, e);
		} finally {
			if (panelParser != null) panelParser.close();
		}
		// A panel keyHeight of 0 spreads the rows evenly over defaultHeight. Assumes at least one
		// row was parsed. For example, height 400, gap 10 and 4 rows give keys 92 high and a total
		// height of 398, because integer division drops the remainder.
		if (keyHeight == 0) {
		    // Renormalize
		    int avgKeyHeight = (defaultHeight - verticalGap * (rowCount - 1)) / rowCount;
		    for (Key nkey : keys) {
		        nkey.height = avgKeyHeight;
		        // Vertical positions are recomputed from each key's row number, replacing the y
		        // used when the key was created.
		        nkey.yPosition = (nkey.height + verticalGap) * nkey.rowNumber;
		    }
		    totalHeight = avgKeyHeight * rowCount + verticalGap * (rowCount - 1);
		} else {
		    // Drops the gap added after the last row. This uses the panel gap, not the gap of the
		    // last row.
		    totalHeight = y - verticalGap;
		}
	}
	
	/**
	 * Any attribute missing from the Panel tag falls back to the layout's value, and position
	 * keeps its previous value. A panelLayout of 0 means the panel has no referenced layout.
	 */
	private void parsePanelAttributes(Resources res, XmlResourceParser parser) {
		TypedArray a = res.obtainAttributes(Xml.asAttributeSet(parser),
                KeyboardStyleables.Keyboard_Panel);

		position = a.getInt(KeyboardStyleables.Keyboard_Panel_position,
		        position);
		
		// Panel layout
		panelLayoutId = a.getResourceId(KeyboardStyleables.Keyboard_Panel_panelLayout, 0);
		
		// Overall width and height
		panelWidth = KeyboardLayout.readDimensionInt(a,
        		KeyboardStyleables.Keyboard_Panel_panelWidth,
                screenWidth, defaultWidth, defaultWidth);
		
		// Key width is measured against panelWidth, so panelWidth must be read first.
		keyWidth = KeyboardLayout.readDimensionInt(a, KeyboardStyleables.Keyboard_Panel_keyWidth,
                screenWidth, panelWidth, settings.keyWidth);
		
		keyHeight = KeyboardLayout.readDimensionInt(a, KeyboardStyleables.Keyboard_Panel_keyHeight,
                screenHeight, defaultHeight, settings.keyHeight);
		
		horizontalGap = KeyboardLayout.readDimensionInt(a,
                KeyboardStyleables.Keyboard_Panel_horizontalGap,
                screenWidth, defaultWidth, settings.horizontalGap);
		
		verticalGap = KeyboardLayout.readDimensionInt(a,
                KeyboardStyleables.Keyboard_Panel_verticalGap,
                screenHeight, defaultHeight, settings.verticalGap);
		
		String style = a.getString(KeyboardStyleables.Keyboard_Panel_style);
		if (style != null) {
			styleName = style;
		}
        
        a.recycle();
	}
	
	public List<Key> getKeys() {
        return keys;
    }
	
	protected Key createKey(Resources res, KeyboardRow parent, int x, int y, XmlResourceParser parser) {
        return new Key(res, parent, x, y, parser);
    }
	
	protected KeyboardRow createRow(Resources res, XmlResourceParser parser) {
        return new KeyboardRow(res, this, parser);
    }
    
    public List<Key> getModifierKeys() {
    	return modifierKeys;
    }
    
    public int getShiftKeyIndex() {
    	return shiftKeyIndex;
    }

    public int getRowCount() {
        return rowCount;
    }
    
}
