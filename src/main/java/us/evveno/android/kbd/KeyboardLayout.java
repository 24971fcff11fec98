package us.evveno.android.kbd;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.List;

/**
 * Parser and layout model for key definitions of a keyboard.
 * 
 * A keyboard definition consists of panels and rows, each with a set of keys.
 */
public class KeyboardLayout {
    // Default width of a key, in pixels
    public int keyWidth;
    // Default height of a key, in pixels
    public int keyHeight;
    // Horizontal gap default for all rows
    public int horizontalGap;
    // Default gap between rows
    public int verticalGap;
    
    // Is the keyboard in a focus group?
    public boolean focusable;
    
    // Keyboard size
    private int totalWidth;
    private int totalHeight;
    // Index of the shift key
    private int shiftKeyIndex = -1;
    // The shift key
    private Key shiftKey;
    // Keys sorted by rows
    private List<Key> keys;
    // Special modifier keys
    private List<Key> modifierKeys;
    // Width of the screen
    int displayWidth;
    // Height of the screen
    int displayHeight;
    // Keyboard mode, or zero, if none.
    int flags;
    
    private DisplayMetrics metrics;
    private float scale;
    private int paddingPx;
    
    private boolean shifted;
    // Whether padding is applied when aligning rows other than the first
    private boolean centerFirstRow;
    // If at least one row is horizontally left aligned
    boolean leftAnchored;
    // If at least one row is horizontally right aligned
    boolean rightAnchored;
    // Largest row count among the rows
    private int maxRowKeys;
    // Minimum scroll distance, in pixels, before rows are resized
    private int snapTolerance = 10;
    
    // Scroll distance not yet applied to the rows
    private float scrollOffset;
    // Layout size of the keyboard
    int layoutWidth, layoutHeight;
    // Current layout style of the keyboard
    String style;

    private int cellWidth;
    private int cellHeight;
    private int[][] keyGrid;
    private static float NEIGHBOR_RADIUS_FACTOR = 1.8f;

    /**
     * Creates a keyboard from the given xml key layout file. The label, mode and
     * width are ignored.
     * 
     * @param context
     *              the application or service context
     * @param xmlLayoutResId
     *            the resource file that contains the keyboard layout and keys.
     * @param label
     *            ignored
     * @param modeId
     *            ignored
     * @param width
     *	          ignored
     */
    public KeyboardLayout(Context context, int xmlLayoutResId, CharSequence label,
    		int modeId, int width) {
        this(context.getResources(), xmlLayoutResId);
    }

    /**
     * Creates a keyboard from the given xml key layout file.
     * 
     * @param resources
     *		resources object
     * @param layoutResId
     * 		the resource file that contains the keyboard layout and keys.
     */
    public KeyboardLayout(Resources resources, int layoutResId) {
        this(resources, layoutResId, 0, 0, 0);
    }

    /**
     * Creates a keyboard from the given xml key layout file.
     * 
     * @param resources
     * 		resources object
     * @param xmlLayoutResId
     *            the resource file that contains the keyboard layout and keys.
     * @param modeId
     *            keyboard mode identifier
     * @param width
     *	          sets width of keyboard, screen width if not positive
     * @param height
     * 			  sets height of keyboard, screen height if not positive
     */
    public KeyboardLayout(Resources resources, int xmlLayoutResId,
    		int modeId, int width, int height) {
        metrics = resources.getDisplayMetrics();
        displayWidth = metrics.widthPixels;
        displayHeight = metrics.heightPixels;
        // A width or height that is not positive falls back to the screen size.
        layoutWidth = width <= 0 ? metrics.widthPixels : width;
        layoutHeight = height <= 0 ? metrics.heightPixels : height;
        horizontalGap = 0;
        // Defaults until a Keyboard tag overrides them: key width is a tenth of the screen width,
        // and key height equals key width.
        keyWidth = displayWidth / 10;
        verticalGap = 0;
        keyHeight = keyWidth;
        keys = new ArrayList<Key>();
        modifierKeys = new ArrayList<Key>();
        flags = modeId;
        
        scale = 1f;
        Configuration config = resources.getConfiguration();
        // Only normal-size screens at high or extra-high density get a scale; all others keep 1.
        // For example, extra-high portrait at 1280 px height gives 1280 / 1184 ≈ 1.081. The scale
        // is applied only to key height.
        if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
        	if ((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
        			== Configuration.SCREENLAYOUT_SIZE_NORMAL) {
        		if (metrics.densityDpi == DisplayMetrics.DENSITY_HIGH) {
                	scale = (float)displayHeight / 800;
        		} else if (metrics.densityDpi == DisplayMetrics.DENSITY_XHIGH) {
                	scale = (float)displayHeight / (800 + 384);
        		}
        	}
        } else {
        	if ((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
        			== Configuration.SCREENLAYOUT_SIZE_NORMAL) {
        		if (metrics.densityDpi == DisplayMetrics.DENSITY_HIGH) {
                	scale = (float)displayHeight / 480;
        		} else if (metrics.densityDpi == DisplayMetrics.DENSITY_XHIGH) {
                	scale = (float)displayHeight / (480 + 288);
        		}
        	}
        }
        
        // 4 dp in pixels, for example 6 px at density 1.5.
        paddingPx = Math.round(TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 4, metrics));
        // Must run last, because parsing reads metrics, scale and the layout size set above.
        XmlResourceParser parser = resources.getXml(xmlLayoutResId);
        try {
            parseLayout(resources, parser);
        } finally {
            parser.close();
        }
    }

    /**
     * A dimension is resolved and rounded. A fraction uses size as its base for "%" and fraction
     * for "%p"; for example, 10% with size 1080 gives 108. An absent value or any other type
     * returns defaultValue.
     */
    static int readDimensionInt(TypedArray a, int resId, float size, float fraction, int defaultValue) {
		int value = defaultValue;
		TypedValue v = a.peekValue(resId);
        if (v != null) {
        	if (v.type == TypedValue.TYPE_DIMENSION) {
        		value = Math.round(a.getDimension(resId, defaultValue));
        	} else if (v.type == TypedValue.TYPE_FRACTION) {
        		value = Math.round(v.getFraction(size, fraction));
        	}
        }
        return value;
	}
	
    /**
     * Same as readDimensionInt but unrounded. With both bases 1, a fraction such as 80% yields
     * 0.8.
     */
    static float readDimensionFloat(TypedArray a, int resId, float size, float fraction, int defaultValue) {
		float value = defaultValue;
		TypedValue v = a.peekValue(resId);
        if (v == null) {
        	return defaultValue;
        }
    	if (v.type == TypedValue.TYPE_DIMENSION) {
    		value = a.getDimension(resId, defaultValue);
    	} else if (v.type == TypedValue.TYPE_FRACTION) {
    		value = v.getFraction(size, fraction);
    	} 
        return value;
	}
	
    /**
     * Returns the total height of the keyboard
     * @return the total height of the keyboard
     */
    public int getTotalHeight() {
        return totalHeight;
    }
    
    public int getMinOffset() {
        return 0;
    }
    
    public boolean hasPrimaryState() {
    	return leftAnchored;
    }
    
    public boolean getRightAnchored() {
    	return rightAnchored;
    }
    
    /**
     * @return the totalWidth
     */
    public int getTotalWidth() {
        return totalWidth;
    }
    
    /**
     * @return the scale factor for key dimensions
     */
    public float getScale() {
        return scale;
    }
    
    /**
     * Panels are placed side by side: offsetX receives the running x offset and currentX sums
     * their widths. Only Panel tags are added to rows, which scrolling and hit lookup use. Row
     * tags contribute keys and width only. If an exception occurs, parsing stops, is logged, and
     * keeps whatever was read so far.
     */
    private void parseLayout(Resources resources, XmlResourceParser parser) {
    	boolean needsAlign = false;
        maxRowKeys = 0;
        int maxHeight = 0;
    	int currentX = 0;

    	try {
            while (true) {
                int event = parser.next();
                if (event == XmlPullParser.END_DOCUMENT) {
                    break;
                }
                if (event == XmlPullParser.START_TAG) {
                    String tag = parser.getName();
                    if (("Panel".equals(tag))) {
                    	KeyboardPanel row = createPanel(resources, parser);
                        row.offsetX = currentX;
	                	// A panel's width is forced to its widest row. Any change marks the
	                	// layout for right alignment below.
	                	if (row.panelWidth != row.maxRowWidth) {
	                		row.panelWidth = row.maxRowWidth;
	                		needsAlign = true;
	                	}
                        maxHeight = Math.max(maxHeight, row.totalHeight);
	                	currentX += row.panelWidth;
	                    // The index is offset by the key count before this panel, so it must be
	                    // computed before addAll.
	                    if (row.getShiftKeyIndex() != -1) {
	                        shiftKeyIndex = row.getShiftKeyIndex() + keys.size();
	                    }
                		keys.addAll(row.getKeys());
                		modifierKeys.addAll(row.getModifierKeys());
                		maxRowKeys = Math.max(maxRowKeys, row.getRowCount());
                        if (row.getShiftKeyIndex() != -1) {
                        	shiftKey = keys.get(shiftKeyIndex);
                        }

                        // Negative position means left-anchored and positive means right-anchored.
                        // Centre panels lower snapTolerance to their per-step size.
                        if (row.position < 0) {
                        	leftAnchored = true;
                        } else if (row.position > 0) {
                        	rightAnchored = true;
                        } else {
                        	snapTolerance = Math.min(snapTolerance, row.maxKeysPerRow);
                        }
                        rows.add(row);
                    } else if ("Row".equals(tag)) {
                    	KeyboardPanel row = createPanel(resources, parser);
                        row.offsetX = currentX;
                        maxHeight = Math.max(maxHeight, row.totalHeight);
                        currentX += row.maxRowWidth;
                        if (row.getShiftKeyIndex() != -1) {
                            shiftKeyIndex = row.getShiftKeyIndex() + keys.size();
                        }
                		keys.addAll(row.getKeys());
                		modifierKeys.addAll(row.getModifierKeys());
                		maxRowKeys = Math.max(maxRowKeys, row.getRowCount());
                        if (row.getShiftKeyIndex() != -1) {
                        	shiftKey = keys.get(shiftKeyIndex);
                        }
                    } else if ("Keyboard".equals(tag)) {
                        readKeyboardAttributes(resources, parser);
                    }
                }
            }
        } catch (Exception e) {
            Log.e("Keyboard", "Parse error:" + e, e);
        }
    	// Totals only ever grow here.
    	if (currentX > totalWidth) {
    		totalWidth = currentX;
    	}
    	if (maxHeight > totalHeight) {
    		totalHeight = maxHeight;
    	}
    	// When a panel width was adjusted, the panels are laid out from the right edge
    	if (needsAlign && totalWidth != layoutWidth) {
        	int right = layoutWidth;
        	for (int i = rows.size() - 1; i >= 0; i--) {
                KeyboardPanel row = rows.get(i);
        		right -= row.panelWidth;
        		row.offsetX = right;
        	}
            totalWidth = layoutWidth;
            alignRows();
        }
        // The grid is built once from the positions at this point. getNearbyKeys rebuilds it only
        // when it is null.
        computeGrid();
    }

    /**
     * Key height is multiplied by scale after reading; key width is not. Key height defaults to 50
     * px when absent.
     */
    private void readKeyboardAttributes(Resources res, XmlResourceParser parser) {
        TypedArray a = res.obtainAttributes(Xml.asAttributeSet(parser),
                KeyboardStyleables.Keyboard);
        keyWidth = readDimensionInt(a, KeyboardStyleables.Keyboard_keyWidth, displayWidth, layoutWidth,
                displayWidth / 10);
        keyHeight = readDimensionInt(a, KeyboardStyleables.Keyboard_keyHeight, displayHeight, layoutHeight,
                50);
        keyHeight = (int) (keyHeight * scale);
        horizontalGap = readDimensionInt(a, KeyboardStyleables.Keyboard_android_horizontalGap, displayWidth, layoutWidth,
                0);
        verticalGap = readDimensionInt(a, KeyboardStyleables.Keyboard_android_verticalGap, displayHeight, layoutHeight,
                0);
        // The threshold is stored squared to compare directly with distanceSquared. For example,
        // keyWidth 108 gives 194 and then 37636.
        int proximity = (int) (keyWidth * NEIGHBOR_RADIUS_FACTOR);
        neighbourThreshold = proximity * proximity;
        style = a.getString(KeyboardStyleables.Keyboard_style);
 		focusable = a.getBoolean(KeyboardStyleables.Keyboard_focus, false);
        a.recycle();
    }
    
    private int neighbourThreshold;

    protected KeyboardPanel createPanel(Resources res, XmlResourceParser parser) {
        return new KeyboardPanel(res, this, parser);
    }
    
    /**
     * Returns the list of keys in the keyboard.
     * @return the list of keys in the keyboard
     */
    public List<Key> getKeys() {
        return keys;
    }

    /**
     * Returns the list of modifier keys in the keyboard.
     * @return the list of keys in the keyboard that are modifier keys
     */
    public List<Key> getModifierKeys() {
        return modifierKeys;
    }

    /**
     * List of the panels in this keyboard.
     */
    private List<KeyboardPanel> rows = new ArrayList<KeyboardPanel>();
    
    /**
     * @return the number of left-anchored panels scrolled off screen
     */
    public int getPrimaryState() {
    	// Counts leading left-anchored panels starting more than paddingPx left of 0. It stops at
    	// the first panel that is visible or not left-anchored.
    	int n = 0;
    	for (KeyboardPanel row : rows) {
    		if (row.position >= 0) {
    			break;
    		}
    		if (row.offsetX < -paddingPx) {
    			n++;
    		} else {
    			break;
    		}
    	}
        return n;
    }

    /**
     * @return the largest row count among the rows.
     */
    public int getMaxRowKeys() {
        return maxRowKeys;
    }
    
    /**
     * Scrolls the keyboard so that the panel with the given index is at the start.
     * Right-anchored panels are not counted.
     * @param keyIndex index of the panel to scroll to
     */
    public void setPrimaryState(int keyIndex) {
    	// keyIndex counts panels, skipping right-anchored ones. A negative value acts as 0, and an
    	// index past the end does nothing. scrollOffset is cleared so only this delta is applied.
    	// A second pass handles what remains when the first stopped short of a full step. A delta
    	// under snapTolerance moves nothing.
    	for (KeyboardPanel row : rows) {
    		if (row.position > 0) {
    			continue;
    		}
    		if (keyIndex <= 0) {
                int pad = 0;
                if (row != rows.get(0) && centerFirstRow) {
                	pad = paddingPx;
                }
    			float delta = row.offsetX - pad;
    			scrollOffset = 0;
    			scrollBy(delta);
    			// Correct again if the row is still past the padding
    			if (row.offsetX > pad) {
    				delta = row.offsetX - pad;
        			scrollOffset = 0;
        			scrollBy(delta);
    			}
    			break;
    		}
    		keyIndex--;
    	}
    }
    
    /**
     * Scrolls the keyboard by resizing rows one step at a time.
     * @param delta amount to scroll by
     * @return true if the scrolling resulted in adjusting the row scale values
     */
    public boolean scrollBy(float delta) {
		// scrollOffset -= delta, so a negative delta shrinks panels and moves content right, and a
		// positive delta grows panels and moves it left. Each step resizes one panel by exactly
		// maxKeysPerRow pixels. A remainder smaller than a step stays in scrollOffset for the next
		// call.
		boolean changed = false;
        scrollOffset -= delta;
        if (scrollOffset > 0) {
            // Within snapTolerance the offset only accumulates across calls.
            if (scrollOffset < snapTolerance) {
                // Below the snap tolerance the offset only accumulates
            } else {
        		// Shrink rows while the first row is off screen
                while (scrollOffset > 0 && rows.get(0).offsetX < 0) {
                	// The candidate must start right of 0, have scale of at least 1, and have the
                	// highest scale minus 0.001 per unit of |position|, which must exceed 0.9.
                	float maxScale = 0.9f;
                	KeyboardPanel row = null;
                	for (KeyboardPanel r : rows) {
                		if (r.offsetX > 0 && r.scale >= 1) {
                			float modifier = r.scale - Math.abs(r.position) * 0.001f;
                			if (modifier > maxScale) {
                				maxScale = modifier;
                				row = r;
                			}
                		}
                	}
                	if (row == null) {
                		break;
                	}
            		// For example, panelWidth 500, scale 1 and 5 keys give (500 - 5) / 500 = 0.99,
            		// which is exactly 5 px narrower.
            		float scale = (row.scale * row.panelWidth - row.maxKeysPerRow) / row.panelWidth;
            		int delta2 = row.maxKeysPerRow;
            		
            		// Don't scroll beyond the remaining offset
            		if (delta2 > scrollOffset) {
           				break;
            		}
            		// Shift row positions to the right
            		for (KeyboardPanel r : rows) {
            			// Panels up to and including the shrunk one move right by the step. Its
            			// right edge therefore stays fixed, and later panels keep their place.
            			r.offsetX += delta2;
            			if (r == row) {
            				break;
            			}
            		}
                	row.scale = scale;
    				scrollOffset -= delta2;
    				changed = true;
                }
        	}
        	
        } else if (-scrollOffset < snapTolerance) {
        	// Below the snap tolerance the offset only accumulates
        } else {
	        
	        // Picks the panel right of 0 with the lowest scale plus 0.001 per unit of |position|,
	        // below 10. Scanning stops at a centre panel that is not right of 0.
	        while (scrollOffset < 0) {
	        	KeyboardPanel r = null;
	        	float maxScale = 10f;
	        	for (KeyboardPanel row : rows) {
	        		if (row.offsetX > 0) {
	        			float modifier = row.scale + Math.abs(row.position) * 0.001f;
	        			if (modifier < maxScale) {
	        				maxScale = modifier;
	        				r = row;
	        			}
	        		} else if (row.position == 0) {
	        			break;
	        		}
	        	}
	        	if (r == null) {
	        		break;
	        	}
	        	// For example, scale 0.99, width 500 and 5 keys give 1.0. Shifting earlier panels
	        	// left by the same 5 px keeps its right edge fixed.
	        	float scale = (r.scale * r.panelWidth + r.maxKeysPerRow) / r.panelWidth;
	    		int delta2 = r.maxKeysPerRow;
	            // Stop if the step exceeds the remaining offset
	            if (delta2 > -scrollOffset) {
	                break;
	            }
	    		for (KeyboardPanel row : rows) {
	    			row.offsetX -= delta2;
	    			if (row == r) {
	    				break;
	    			}
	    		}
	            r.scale = scale;
        		
    			scrollOffset += delta2;
    			changed = true;
	        }
        }
        return changed;
    }
    
    /**
     * Snaps the first partially visible left-side row to the edge of the screen.
     */
    public void alignRows() {
    	// Align horizontal edge of first row 
        for (KeyboardPanel row : rows) {
        	// Acts only on the first left-side panel that starts left of 0 but is still partly
        	// visible. If more than half is hidden, its right edge is scrolled to the padding;
        	// otherwise its left edge is scrolled to one pixel short of it. scrollOffset is
        	// cleared afterwards so no remainder carries over.
        	if (row.offsetX >= 0 || row.position > 0) {
        		continue;
        	}
        	int columnWidth = Math.round(row.panelWidth * row.scale);
        	if (row.offsetX + columnWidth <= 0) {
        		continue;
        	}
        	if (row.offsetX + columnWidth / 2 < 0) {
                int pad = 0;
                if (centerFirstRow) {
                	pad = paddingPx;
                }
        		float delta = row.offsetX + columnWidth - pad;
    			scrollOffset = 0;
        		scrollBy(delta);
        		
        	} else {
                int pad = 0;
                if (row != rows.get(0) && centerFirstRow) {
                	pad = paddingPx;
                }
        		float delta = row.offsetX - pad - 1;
    			scrollOffset = 0;
        		scrollBy(delta);
        	}
        	break;
        }
		scrollOffset = 0;
    }

    /**
     * @return whether the keyboard is shifted
     */
    public boolean isShifted() {
        return shifted;
    }

    /**
     * Sets the shift state of the keyboard and the checked state of its shift key, if present.
     * @param shiftState new shift state
     * @return whether or not the shift state was changed.
     */
    public boolean updateShifted(boolean shiftState) {
        // The key's checked state is set even when nothing changes; the return value reports only
        // a change of shifted.
        if (shiftKey != null) {
        	shiftKey.checked = shiftState;
        }
        if (shifted != shiftState) {
            shifted = shiftState;
            return true;
        }
        return false;
    }

    /**
     * With resizing on, panels other than the first are aligned one padding in from the edge.
     */
    public void setResizeKeyboard(boolean resizeKeyboard) {
        centerFirstRow = resizeKeyboard;
    }

    /**
     * @return whether there are modifier keys; the index of the checked one is the secondary state
     */
    public boolean hasSecondaryState() {
        return !modifierKeys.isEmpty();
    }

    public int getSecondaryState() {
        int i = modifierKeys.size() - 1;
        while (i > 0 && !modifierKeys.get(i).checked) {
            i--;
        }
        return i;
    }

    public void setSecondaryState(int index) {
        for (int i = 0; i < modifierKeys.size(); i++) {
            modifierKeys.get(i).checked = i == index;
        }
    }

    /**
     * Get the keys near a pixel position
     * @param x x-position in pixels
     * @param y y-position in pixels
     * @return indices of the keys near that point
     */
    public int[] getNearbyKeys(int x, int y) {
        // x is mapped to unscaled keyboard coordinates. pos sums the widths of panels ending left
        // of x. For example, with the first panel wholly left of x, a second panel at 450 with
        // scale 0.9 maps x 600 to 150 / 0.9 + 500 ≈ 667. A panel more than snapTolerance past
        // either edge returns no keys.
        if (keyGrid == null) {
        	computeGrid();
        }
        int pos = 0;
        for (KeyboardPanel row : rows) {
        	if (row.offsetX > x) {
        		break;
        	}
        	int endRow = Math.round(row.offsetX + row.panelWidth * row.scale);
        	if (endRow < x) {
        		pos += row.panelWidth;
        		continue;
        	}
        	if (row.offsetX < -snapTolerance ||
        			endRow > layoutWidth + snapTolerance) {
        		return new int[0];
        	}
        	x = Math.round((x - row.offsetX) / row.scale + pos);
        	break;
        }
    	if (x >= 0 && x < totalWidth && y >= 0 && y < totalHeight) {
    		// The cell index is row * 10 + column, matching computeGrid.
    		int idx = y / cellHeight * 10 + x / cellWidth;
    		if (idx < 50) {
    			return keyGrid[idx];
    		}
    	}
    	return new int[0];
    }

    /**
     * Get keys grouped by row, with the keys of later rows placed first.
     * @return list of keys grouped by row
     */
    public List<Key> getKeysGroupedByRow() {
    	// Requires at least one key. If the last key is in row 0, the same list is returned, not a
    	// copy. Otherwise rows come out in reverse order with the order within each row kept. For
    	// example, rows [a,b] and [c,d] give [c,d,a,b].
    	if (keys.get(keys.size() - 1).rowNumber == 0) {
    		return keys;
    	}
    	List<Key> sortedKeys = new ArrayList<Key>();
		int pos = 0;
		int rowNum = 0;
		for (Key key : keys) {
			if (key.rowNumber != rowNum) {
				pos = 0;
				rowNum = key.rowNumber;
			}
			sortedKeys.add(pos++, key);
		}
		return sortedKeys;
    }

    /**
     * Cells are rounded up so ten columns and five rows cover the whole keyboard; for example,
     * 1080 x 403 gives 108 x 81 cells. A zero size fills no cells, and getNearbyKeys then fails
     * its bounds check before reading them.
     */
    private void computeGrid() {
    	// The keyboard is divided into a grid of 10 x 5 cells
    	cellWidth = (totalWidth + 10 - 1) / 10;
    	cellHeight = (totalHeight + 5 - 1) / 5;
    	
    	keyGrid = new int[50][];
    	int[] indices = new int[keys.size()];
    	for (int x = 0; x < cellWidth * 10; x += cellWidth) {
    		for (int y = 0; y < cellHeight * 5; y += cellHeight) {
            	int n = 0;
    			for (int i = 0; i < keys.size(); i++) {
    				Key key = keys.get(i);
    				// A key belongs to a cell if its centre is within the threshold of any of the
    				// cell's four corners. The shared buffer is copied to the exact count.
    				if (key.distanceSquared(x, y) < neighbourThreshold ||
    						key.distanceSquared(x + cellWidth - 1, y) < neighbourThreshold ||
    						key.distanceSquared(x + cellWidth - 1, y + cellHeight - 1) < neighbourThreshold ||
    						key.distanceSquared(x, y + cellHeight - 1) < neighbourThreshold) {
    					indices[n++] = i;
    				}
    			}
            	int[] neighbours = new int[n];
            	System.arraycopy(indices, 0, neighbours, 0, n);
            	int idx = y / cellHeight * 10 + x / cellWidth;
            	keyGrid[idx] = neighbours;
    		}
    	}
    }

    /**
     * Hook for subclasses; does nothing by default.
     * @param primaryKey the key index
     */
    public void onKeyRepeat(int primaryKey) {}
    
    /**
     * Hook for subclasses; does nothing by default.
     * @param shiftLocked shift lock state
     */
    public void onShiftLockChanged(boolean shiftLocked) {}
    
    /**
     * Hook for subclasses.
     * @param velocity current scroll velocity
     * @return false by default
     */
    public boolean onScrollStart(float velocity) {
    	return false;
    }
    
    /**
     * Hook for subclasses.
     * @param velocity current scroll velocity
     * @return false by default
     */
    public boolean onScrollEnd(float velocity) {
    	return false;
    }

}
