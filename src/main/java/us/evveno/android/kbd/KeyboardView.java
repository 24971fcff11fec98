/*
 * Renders a keyboard layout's keys into an offscreen bitmap and turns touches into key presses
 * that it reports to a KeyboardActionListener. Touch events enter through onTouchEvent, which
 * reduces multi-touch to one pointer, and reach handleTouch. handleTouch resolves the key with
 * nearestKeyIndex, tracks press and slide timing, and posts delayed messages for previews, key
 * repeat, long press and popup dismissal. setCurrentKey moves the pressed highlight, invalidates
 * the affected keys and drives the preview popup. A long press can open a second KeyboardView in a
 * PopupWindow; while it is open this view routes its own touches into that popup through
 * handlePopupTouch. Drawing grows dirtyRect through invalidateKey and invalidateAll, drawKeys
 * repaints that area into the bitmap, and onDraw copies the bitmap to the screen.
 */
package us.evveno.android.kbd;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.BoringLayout;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import us.evveno.android.XmlIds;

/**
 * A view that renders a virtual {@link KeyboardLayout}. It handles rendering of keys and
 * detecting key presses. Attributes can be used to style the keyboard.
 */
public class KeyboardView extends View {

    /**
     * A Teal Key
     */
    public final static String TEAL = "teal";

    /**
     * A Green Key
     */
    public final static String GREEN = "green";

    /**
     * A Blue Key
     */
    public final static String BLUE = "blue";

    /**
     * A White Key
     */
    public final static String WHITE = "white";

    /**
     * Drawable state set that holds only state_active, visible to the rest of the package.
     */
    static final int[] STATE_ACTIVE_SET = new int[] {
        android.R.attr.state_active
    };

    /**
     * Applied to the preview background in showPreview when the key has a popup keyboard id, so
     * the preview drawable can style long-pressable keys differently.
     */
    private static final int[] LONG_PRESSABLE_STATE_SET = {
        android.R.attr.state_long_pressable
    };

    /**
     * Static, so every KeyboardView in the process shares it. loadKeyboard keys it as
     * "resourceId:width:height:orientation", and nothing in this class removes entries.
     */
    private static Map<String, KeyboardLayout> keyboardCache = new HashMap<String, KeyboardLayout>();

    /**
     * Three quarters of the system long-press timeout; with a 500 ms timeout the MSG_LONGPRESS
     * message fires after 375 ms.
     */
    private static final int longPressDelay = (int)(ViewConfiguration.getLongPressTimeout() * 0.75);
    /**
     * Four times the long-press timeout; resetPopupTimer schedules MSG_DISMISS_POPUP after this
     * delay (2000 ms for a 500 ms timeout).
     */
    static final int popupDismissDelay = ViewConfiguration.getLongPressTimeout() * 4;

    /**
     * Length of nearestDistances, which caps how many key codes nearestKeyIndex can rank for one
     * touch.
     */
    private static int proximityBufferSize = 12;

    /**
     * Index sentinel for "no key"; it equals the bare -1 literals that some comparisons below use
     * for repeatKeyIndex and repeatIndex.
     */
    private static final int NOT_A_KEY = -1;

    /**
     * Selects the key background alpha values in drawKeys; setDarkKeyboard changes it and marks
     * the buffer stale.
     */
    private boolean darkKeyboard;

    /** Mapping of key style names to their drawables */
    private Map<String, Drawable> keyDrawableMap;

    /** Touch area corrections */
    private int verticalCorrection;
    /**
     * When true, nearestKeyIndex also accepts keys whose squared distance from the touch is below
     * proximityThreshold, even if the touch lies outside them.
     */
    private boolean proximityCorrection;
    /**
     * A squared pixel distance, so it can be compared directly with Key.distanceSquared;
     * computeProximityThreshold sets it.
     */
    private int proximityThreshold;
    /**
     * Two thirds of the scaled system touch slop; in handlePopupTouch, movement beyond it restarts
     * the popup dismiss timer.
     */
    private int touchSlop;
    /**
     * Set in the constructor to twice the minimum fling velocity times the display density;
     * visible to the rest of the package.
     */
    int flingThreshold;

    /** Virtual keyboard displayed */
    KeyboardLayout keyboard;
    /**
     * Array copy of keyboard.getKeys(); every key index in this class, including activeKey,
     * currentKey and prevKey, indexes into it.
     */
    private Key[] keys;
    /**
     * Modifier keys of the layout; showPopupKeys checks them like radio buttons and uses them to
     * switch the trig keys between circular and hyperbolic names.
     */
    private List<Key> modifierKeys;

    /**
     * Inflated popup views keyed by popupKeyboardId concatenated with the key's outputText;
     * setKeyboard and release clear it.
     */
    private Map<String, View> popupViewCache;
    /**
     * The KeyboardView inside the current popupView; handlePopupTouch and showPopupKeys set its
     * activeKey and currentKey directly.
     */
    private KeyboardView popupKeyboard;
    /**
     * Layout resource for long-press popups; 0 turns off popups in showPopupOnLongPress.
     */
    private int popupLayoutId;
    /**
     * Popup position relative to this view, as computed in showPopupKeys; handlePopupTouch
     * subtracts it to turn touches on this view into popup keyboard coordinates.
     */
    private int popupOffsetX;
    private int popupOffsetY;
    /**
     * Window coordinates of the key preview, recomputed on every showPreview call.
     */
    private int popupX;
    private int popupY;
    View popupView;
    private PopupWindow popupWindow;
    /**
     * True from showPopupKeys until dismissPopupKeyboard; while set, handleTouch swallows touches
     * and drawKeys dims the keyboard.
     */
    private boolean popupShowing;
    /**
     * This view's location in its window plus the offset from setWindowOffset, computed on the
     * first showPreview and reused after that.
     */
    private int[] popupOffset;
    /**
     * The view whose window hosts the preview popup and whose popupActive flag a down on this view
     * clears; the constructor sets it to this view and setPopupParent replaces it for popup
     * keyboards.
     */
    private KeyboardView popupParent;

    TextView previewText;
    /**
     * Preview bubble window; the constructor makes it non-touchable so it never takes touches
     * meant for the keys.
     */
    private PopupWindow previewPopup;

    /** Listener reference for action performed on the keyboard **/
    KeyboardActionListener keyboardActionListener;

    /**
     * Last key passed to invalidateKey; drawKeys repaints only this key when the clip lies inside
     * it, then sets the field back to null.
     */
    private Key invalidatedKey;
    /**
     * True while dirtyRect holds area not yet repainted into the buffer; onDraw calls drawKeys
     * when it is set.
     */
    private boolean dirtyRegion;
    private Canvas bufferCanvas;
    /**
     * Forces drawKeys to check the bitmap against the view size and to repaint the whole keyboard.
     */
    boolean bufferStale;
    /**
     * Union of the areas invalidated since the last repaint; drawKeys clips to it and empties it
     * afterward.
     */
    private Rect dirtyRect = new Rect();

    private Bitmap buffer;
    /**
     * This view's location in its window, computed once in showPopupKeys and added to the popup
     * coordinates.
     */
    private int[] windowLocation;
    /**
     * Extra window offset from setWindowOffset, added to popupOffset when the preview is placed.
     */
    private int offsetX, offsetY;
    /**
     * Screen y of this view; showPreview uses it to detect a preview that would sit above the top
     * of the screen.
     */
    private int screenY;

    /**
     * Key that the current gesture counts as pressed; it can differ from currentKey, which is only
     * the highlighted key.
     */
    private int activeKey = -1;
    /**
     * True while handleTouch processes an event that onTouchEvent passes on for a second pointer.
     */
    boolean pointerSecondary;
    /**
     * Used with lastKeyTime for multi-tap cycling: a tap counts as a repeat only on the same key
     * within 800 ms of the last press.
     */
    private int lastKeyIndex;
    /**
     * Position in the current key's popupKeys while cycling; -1 marks the first tap of a new
     * cycle.
     */
    private int repeatIndex;
    private long lastKeyTime;
    /**
     * Time of the previous event in the gesture; the duration fields below add up the gaps from
     * it.
     */
    private long lastTime;
    /**
     * Time the finger spent on prevKey before it slid onto the current key.
     */
    private long pressDuration;
    /**
     * Time the finger has spent on the current activeKey.
     */
    private long repeatDuration;
    private long downTime;
    /**
     * Key the finger slid off last; ACTION_UP falls back to it when the stay on the new key was a
     * short slip.
     */
    private int prevKey;
    /**
     * Down position in keyboard coordinates; handlePopupTouch also uses it as the reference point
     * for touch slop.
     */
    int downX;
    int downY;
    /**
     * Last position seen on prevKey; ACTION_UP presses there when it falls back to prevKey.
     */
    private int startX;
    private int startY;
    /**
     * Position of the last handled event in keyboard coordinates, written at the end of
     * handleTouch.
     */
    private int touchX;
    private int touchY;
    int downKey = -1;

    /**
     * Display text and after-text of the alternative inserted by the previous multi-tap, handed to
     * onPopupAction on the next tap.
     */
    private String altLabel;
    private String altOutput;
    /**
     * True while a key with popupKeys is being multi-tapped, so handleKeyPress and getKeyLabel use
     * the popup key at repeatIndex.
     */
    private boolean alternateMode;

    /**
     * Index of a held repeatable key, or -1; while it is set, ACTION_UP does not press again,
     * because the key already fired on down.
     */
    private int repeatKeyIndex = -1;

    /**
     * When true, the rest of the gesture is not a normal key press; immediate keys, popups,
     * ACTION_CANCEL and setKeyboard set it, and a fresh ACTION_DOWN clears it.
     */
    private boolean keyConsumed;

    PointerVelocityTracker touchTracker = new PointerVelocityTracker();

    /**
     * Pointer count and single-pointer position from the previous event; onTouchEvent uses them to
     * synthesize down and up events when the count changes.
     */
    private int lastPointerCount = 1;
    private float lastPointerX;
    private float lastPointerY;

    /**
     * Distances that run parallel to the nearestCodes array in nearestKeyIndex, sorted ascending.
     */
    private int[] nearestDistances = new int[proximityBufferSize];

    /**
     * Reused by getKeyLabel so that cycling labels does not allocate a new builder per draw.
     */
    private StringBuilder labelBuilder = new StringBuilder(1);

    /**
     * Message codes posted to the handler built in the constructor; MSG_SHOW_PREVIEW carries the
     * key index in arg1, and MSG_LONGPRESS carries the motion event as obj.
     */
    private static final int MSG_SHOW_PREVIEW = 1;
    private static final int MSG_REMOVE_PREVIEW = 2;
    private static final int MSG_REPEAT = 3;
    private static final int MSG_LONGPRESS = 4;
    private static final int MSG_DISMISS_POPUP = 5;

    /**
     * Scratch rectangle that receives the canvas clip bounds in drawKeys.
     */
    private Rect clipBounds = new Rect(0, 0, 0, 0);
    private Paint paint;
    /**
     * Padding of keyBackground, read in the constructor; labels, icons and hints are placed inside
     * it.
     */
    private Rect padding;

    boolean initialized;

    /**
     * Reset to NOT_A_KEY on every ACTION_UP.
     */
    private int[] recentKeys = new int[12];
    /**
     * Highlighted key, changed only through setCurrentKey.
     */
    private int currentKey = NOT_A_KEY;
    /**
     * When true, showPreview centers the preview on x = 160 above the view instead of over the
     * key.
     */
    private boolean popupFixed = false;
    /**
     * Turned off in the constructor when no preview layout is given, and switchable through
     * setPreviewEnabled.
     */
    private boolean previewEnabled = true;
    private int previewTextSize;
    /**
     * Preview height from the style; setKeyboard scales it by the layout scale into rowHeight.
     */
    private int previewHeight;
    private int previewOffset;

    /**
     * Set only by setKeyboardResource; when it is nonzero, onSizeChanged can reload the layout for
     * the new size.
     */
    private int keyboardId;

    private Handler handler;

    /**
     * The detector's own long press is turned off, so long presses come only from the
     * MSG_LONGPRESS timer that handleTouch posts.
     */
    private void initGestureDetector() {
        gestureDetector = new GestureDetector(getContext(), new KeyboardGestureListener(this));
        gestureDetector.setIsLongpressEnabled(false);
    }

    /**
     * Finds the key at the given point and updates a list of nearest codes based on
     * the distance of the point from the key center.
     * @param x x-coordinate of the touch point
     * @param y y-coordinate of the touch point
     * @param nearestCodes the array of codes to update, may be null
     * @param checkProximity whether the closest key may be returned when no key contains the point
     */
    private int nearestKeyIndex(int x, int y, int[] nearestCodes, boolean checkProximity) {

        // nearestCodes is filled like an insertion sort: each accepted key inserts all of its
        // codes at the first slot whose stored distance is larger.
        Key[] keys = this.keys;
        int closestKey = NOT_A_KEY;
        // Starts one past the threshold so any accepted key beats it; inside keys with proximity
        // correction off keep dist 0 and always win.
        int closestKeyDist = proximityThreshold + 1;
        // Clears the ranking from the previous call; Integer.MAX_VALUE marks empty slots.
        Arrays.fill(nearestDistances, Integer.MAX_VALUE);
        // Only keys that the layout reports near the point are tested, not the whole keys array.
        final int[] nearestKeyIndices = keyboard.getNearbyKeys(x, y);
        int keyCount = nearestKeyIndices.length;
        int exactKey = NOT_A_KEY;

        for (int i = 0; i < keyCount; i++) {
            final Key key = keys[nearestKeyIndices[i]];
            int dist = 0;

            // An exact hit is recorded whatever the key's code is; if keys overlap, the last one
            // in the nearby list wins.
            boolean isInside = key.containsPoint(x, y);
            if (isInside) {
                exactKey = nearestKeyIndices[i];
            }

            // dist is computed only when proximity correction is on. Keys whose first code is 32
            // or lower, such as space or negative control codes, are never ranked.
            if (((proximityCorrection && (dist = key.distanceSquared(x, y)) < proximityThreshold)
                    || isInside) && key.codes[0] > 32) {

                // Find insertion point
                final int nCodes = key.codes.length;
                // A strict comparison, so when two keys are at the same distance the earlier one
                // in the nearby list stays closest.
                if (dist < closestKeyDist) {
                    closestKeyDist = dist;
                    closestKey = nearestKeyIndices[i];
                }

                if (nearestCodes == null) {
                    continue;
                }

                // Example: distances [10, MAX, ...] and a two-code key at distance 5 stops at j =
                // 0, the old entries move right by two, and slots 0 and 1 get distance 5 while
                // slot 2 keeps 10; entries pushed past the end drop off.
                for (int j = 0; j < nearestDistances.length; j++) {
                    if (nearestDistances[j] > dist) {
                        // Make space for nCodes codes

                        System.arraycopy(nearestDistances, j,
                                nearestDistances, j + nCodes,
                                nearestDistances.length - j - nCodes);

                        System.arraycopy(nearestCodes, j,
                                nearestCodes, j + nCodes,
                                nearestCodes.length - j - nCodes);

                        for (int c = 0; c < nCodes; c++) {
                            nearestCodes[j + c] = key.codes[c];
                            nearestDistances[j + c] = dist;
                        }

                        break;
                    }
                }
            }
        }

        // An exact hit always wins over proximity; without one, the closest key is returned only
        // when checkProximity is set.
        if (exactKey == NOT_A_KEY) {
            return checkProximity ? closestKey : NOT_A_KEY;
        } else {
            return exactKey;
        }
    }

    /**
     * While shifted, labels shorter than 3 characters that start lower case are upper-cased in the
     * US locale: "a" becomes "A" and "ab" becomes "AB", but "sin" stays as it is.
     */
    private CharSequence toDisplayCase(CharSequence label) {
        if (keyboard.isShifted() && label != null && label.length() < 3
                && Character.isLowerCase(label.charAt(0))) {
            return label.toString().toUpperCase(Locale.US);
        }

        return label;
    }

    /**
     * Keys with outputText send text, and in alternate mode they cycle through popupKeys. Other
     * keys send their first code. Either way the index and time are stored for updateRepeat, and a
     * click and haptic feedback follow.
     */
    private void handleKeyPress(int keyIndex, float x, float y, long keyTime) {

        if (keyIndex == NOT_A_KEY || keyIndex >= keys.length) {
            return;
        }

        Key key = keys[keyIndex];

        String text = key.outputText;
        if (text != null) {
            String afterText = key.afterText;
            if (alternateMode && key.popupKeys != null) {
                // repeatIndex is -1 when updateRepeat decided that this tap starts a new cycle, so
                // it begins at entry 0 with no previous alternative to hand on.
                if (repeatIndex == -1) {
                    repeatIndex = 0;
                    altLabel = null;
                    altOutput = null;
                }

                // Example: 3 popup keys and repeatIndex 4 select entry 1.
                int popupKeyIndex = repeatIndex % key.popupKeys.size();
                Key popupKey = key.popupKeys.get(popupKeyIndex);
                text = popupKey.outputText;
                afterText = popupKey.afterText;
                // The previous alternative's label and after-text go along with the new one, and
                // the new pair is then stored for the next tap.
                keyboardActionListener.onPopupAction(text, afterText, altLabel,
                        altOutput);

                altLabel = (String) toDisplayCase(text);
                altOutput = afterText;
            } else {
                keyboardActionListener.onText(text, afterText);
            }
            // Text keys report NOT_A_KEY to onLongPress, while code keys report their key code.
            keyboardActionListener.onLongPress(NOT_A_KEY);
        }
        else {
            int keyCode = key.codes[0];
            keyboardActionListener.onKeyWithText(keyCode, null);
            keyboardActionListener.onLongPress(keyCode);
        }

        // These values open the 800 ms window in which updateRepeat counts the next tap on this
        // key as a repeat.
        lastKeyIndex = keyIndex;
        lastKeyTime = keyTime;

        playSoundEffect(SoundEffectConstants.CLICK);
        performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
    }

    /**
     * Update the track for any repeat presses of a key
     */
    private void updateRepeat(long when, int keyIndex) {
        // Example for a key with 3 popup keys: with repeatIndex 2, a tap at lastKeyTime + 500 on
        // the same key moves to 0, while a tap after 800 ms or on another key sets -1.
        if (keyIndex != NOT_A_KEY) {
            Key key = keys[keyIndex];
            if (key.popupKeys != null) {
                alternateMode = true;
                if (when < lastKeyTime + 800 && keyIndex == lastKeyIndex) {
                    repeatIndex = (repeatIndex + 1) % key.popupKeys.size();
                } else {
                    repeatIndex = -1;
                }

                return;
            }

            // For plain keys the multi-tap state is dropped only after 800 ms or on a change of
            // key; NOT_A_KEY leaves it alone.
            if (when > lastKeyTime + 800 || keyIndex != lastKeyIndex) {
                resetRepeatState();
            }
        }
    }

    // Static entry points for the helper classes of this package
    static void pressKey(KeyboardView view, int keyIndex, float x, float y, long keyTime) {
        // Static wrappers give the package's helper classes access to these private methods.
        view.handleKeyPress(keyIndex, x, y, keyTime);
    }

    static boolean openPopup(KeyboardView view, MotionEvent event) {
        return view.showPopupOnLongPress(event);
    }

    /**
     * The threshold is 1.4 times the mean of each key's smaller side plus its gap, squared.
     * Example: 10 keys, each with a smaller side of 60 and a gap of 4, sum to 640; 640 × 1.4 / 10
     * = 89.6, which truncates to 89 and squares to 7921.
     */
    private void computeProximityThreshold(KeyboardLayout keyboard) {
        if (keyboard == null || keys == null) {
            return;
        }

        Key[] keys = this.keys;
        int length = keys.length;
        int dimensionSum = 0;
        for (int i = 0; i < length; ++i) {
            Key key = keys[i];
            int min = Math.min(key.width, key.height);
            dimensionSum += min + key.gap;
        }
        // Keeps the previous threshold when there are no keys, which avoids a division by zero, or
        // when the sum came out negative.
        if (dimensionSum < 0 || length == 0) {
            return;
        }
        proximityThreshold = (int)(dimensionSum * 1.4f / length);
        proximityThreshold *= proximityThreshold; // Square it for comparison
    }

    /**
     * Returns true only when a popup opened for a non-modifier key. A modifier key that
     * showPopupKeys selected still marks the gesture consumed and clears the highlight, but
     * returns false.
     */
    private boolean showPopupOnLongPress(MotionEvent event) {

        if (popupLayoutId != 0) {

            if (activeKey >= 0 && activeKey < keys.length) {

                Key key = keys[activeKey];
                boolean didShowPopup = showPopupKeys(key);
                if (didShowPopup) {
                    keyConsumed = true;
                    setCurrentKey(NOT_A_KEY);
                }

                if (didShowPopup && !key.modifier) {
                    return true;
                }
            }
        }

        return false;
    }

    boolean swipeMode;
    boolean resizeKeyboard;

    private GestureDetector gestureDetector;

    boolean popupActive;
    boolean popupDismissed;

    private boolean handleTouch(MotionEvent event, boolean isPointer) {

        // verticalCorrection is added to y, so a positive value shifts touches downward before the
        // key lookup.
        int touchX = (int)event.getX() - getPaddingLeft();
        int touchY = (int)event.getY() + verticalCorrection - getPaddingTop();
        int action = event.getAction();
        long eventTime = event.getEventTime();

        int keyIndex = nearestKeyIndex(touchX, touchY, null, true);
        pointerSecondary = isPointer;

        // Velocity samples restart at each down, so the tracker only covers the current gesture.
        if (action == MotionEvent.ACTION_DOWN) {
            touchTracker.clearSamples();
        }

        touchTracker.addMovement(event);

        // Once the gesture is consumed, later events, and a new down while popupActive is set, go
        // only to an open popup. ACTION_CANCEL falls through so the state below still gets reset.
        if (keyConsumed && (action != MotionEvent.ACTION_DOWN || popupActive)) {

            if (action != MotionEvent.ACTION_CANCEL) {
                if (popupShowing) {
                    this.touchX = touchX;
                    this.touchY = touchY;
                    handlePopupTouch(event, action, eventTime);
                }
                return true;
            }
        }

        // When the gesture listener claims the event, the highlight and all pending timers are
        // dropped and the event is not treated as a key touch.
        if (gestureDetector.onTouchEvent(event)) {
            setCurrentKey(NOT_A_KEY);
            cancelPendingMessages();
            return true;
        }

        // With the popup open, this view's own keys ignore everything except cancel.
        if (popupShowing && action != MotionEvent.ACTION_CANCEL) {
            return true;
        }

        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                // Swipe mode ignores down and move; the next up or cancel ends it.
                if (swipeMode) {
                    break;
                }

                keyConsumed = false;

                downX = touchX;
                downY = touchY;
                startX = touchX;
                startY = touchY;
                pressDuration = 0;
                repeatDuration = 0;
                prevKey = NOT_A_KEY;
                activeKey = keyIndex;
                downKey = keyIndex;
                downTime = event.getEventTime();
                lastTime = downTime;

                // Multi-tap state is decided before any press, so a repeatable or immediate key
                // below already sees the updated repeatIndex.
                updateRepeat(eventTime, keyIndex);

                // Reports the first code of the key under the finger, or 0 when the finger is on
                // no key.
                keyboardActionListener.onModifierChanged(keyIndex != NOT_A_KEY ? keys[keyIndex].codes[0] : 0);

                // A repeatable key fires at once through repeatKey and then repeats from
                // MSG_REPEAT after 400 ms. repeatKeyIndex being set stops the UP from pressing it
                // again.
                if (activeKey >= 0 && keys[activeKey].repeatable) {

                    repeatKeyIndex = activeKey;
                    Message msg = handler.obtainMessage(MSG_REPEAT);
                    handler.sendMessageDelayed(msg, 400);
                    repeatKey();

                    if (keyConsumed) {
                        repeatKeyIndex = NOT_A_KEY;
                        break;
                    }
                }

                // Immediate keys fire on down and consume the gesture, so neither the long-press
                // timer nor ACTION_UP presses them again.
                if (activeKey != NOT_A_KEY) {
                    if (keys[activeKey].immediate) {
                        handleKeyPress(activeKey, touchX, touchY, eventTime);
                        keyConsumed = true;
                        activeKey = NOT_A_KEY;
                        break;
                    }

                    // The long-press timer carries this event, and the parent is asked not to
                    // intercept, so a slide across keys stays with this view; getParent() must not
                    // be null here.
                    Message msg = handler.obtainMessage(MSG_LONGPRESS, event);
                    handler.sendMessageDelayed(msg, longPressDelay);

                    ViewParent parent = getParent();
                    parent.requestDisallowInterceptTouchEvent(true);
                }

                // When previews are off and popupParent marked itself active, a down here resets
                // the enclosing view group's background state and clears that flag.
                if (!previewEnabled) {
                    if (popupParent.popupActive) {
                        ViewGroup parent = (ViewGroup)getParent();
                        parent.getBackground().setState(EMPTY_STATE_SET);
                        parent.invalidate();
                        popupParent.popupActive = false;
                    }
                }

                setCurrentKey(keyIndex);
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                if (swipeMode) {
                    break;
                }

                // Staying on activeKey adds to repeatDuration and keeps the long-press timer.
                // Sliding to another key, when no repeatable key is held, saves the old key as
                // prevKey with its time and position and starts timing the new one.
                boolean continueLongPress = false;
                if (keyIndex != NOT_A_KEY) {
                    if (activeKey == NOT_A_KEY) {
                        activeKey = keyIndex;
                        repeatDuration = eventTime - downTime;
                    } else {
                        if (keyIndex == activeKey) {
                            repeatDuration += eventTime - lastTime;
                            continueLongPress = true;
                        } else if (repeatKeyIndex == -1) {
                            resetRepeatState();
                            prevKey = activeKey;
                            startX = this.touchX;
                            startY = this.touchY;
                            pressDuration = repeatDuration + eventTime - lastTime;
                            activeKey = keyIndex;
                            repeatDuration = 0;
                        }
                    }
                }

                if (!previewEnabled) {
                    // Without previews, a move above the top edge that hits no key marks the
                    // gesture consumed, so lifting there presses nothing.
                    keyConsumed = keyIndex == NOT_A_KEY && touchY < 0;
                }

                // The long-press timer restarts on a change of key and is removed outright when
                // the finger is off every key.
                if (!continueLongPress) {
                    // Start new long press timer
                    handler.removeMessages(MSG_LONGPRESS);
                    if (keyIndex != NOT_A_KEY) {
                        Message msg = handler.obtainMessage(MSG_LONGPRESS, event);
                        handler.sendMessageDelayed(msg, longPressDelay);
                    }
                }

                setCurrentKey(activeKey);
                lastTime = eventTime;
                break;
            }

            case MotionEvent.ACTION_UP: {
                // Pending repeat, long-press, preview and dismiss messages are dropped before the
                // press is decided, so none of them fires after the finger lifts.
                cancelPendingMessages();

                if (keyIndex == activeKey) {
                    repeatDuration += eventTime - lastTime;
                } else {
                    resetRepeatState();
                    prevKey = activeKey;
                    pressDuration = repeatDuration + eventTime - lastTime;
                    activeKey = keyIndex;
                    repeatDuration = 0;
                }

                // A short slip onto a neighbour counts as a press of the previous key. Example:
                // down on A at 0 ms, still on A at 50, on B at 80 (pressDuration 80), up on B at
                // 120; repeatDuration is 40, which is below 80 and below 70, so A is pressed at
                // startX and startY.
                if (repeatDuration < pressDuration && repeatDuration < 70 && prevKey != NOT_A_KEY) {
                    activeKey = prevKey;
                    touchX = startX;
                    touchY = startY;
                }

                // The highlight is released before the press, so sticky modifiers toggle and the
                // preview starts to hide first.
                setCurrentKey(NOT_A_KEY);
                Arrays.fill(recentKeys, NOT_A_KEY);

                // Ending swipe mode realigns the rows and repaints the whole keyboard instead of
                // pressing a key.
                if (swipeMode) {
                    swipeMode = false;
                    keyboard.alignRows();
                    bufferStale = true;
                    invalidate();
                } else if (repeatKeyIndex == -1 && !popupShowing && !keyConsumed) {
                    handleKeyPress(activeKey, touchX, touchY, eventTime);
                }
                invalidateKey(keyIndex);

                repeatKeyIndex = NOT_A_KEY;
                break;
            }

            // Cancel marks the gesture consumed, so the rest of it is ignored until the next down.
            case MotionEvent.ACTION_CANCEL:

                if (swipeMode) {
                    swipeMode = false;
                    keyboard.alignRows();
                    bufferStale = true;
                    invalidate();
                }
                cancelPendingMessages();
                dismissPopupKeyboard();
                keyConsumed = true;
                setCurrentKey(NOT_A_KEY);
                invalidateKey(activeKey);
                break;
        }
        // The last position is saved for the next event, which uses it as startX and startY when
        // the finger leaves a key.
        this.touchX = touchX;
        this.touchY = touchY;
        return true;
    }

    /**
     * Java's remainder keeps the sign, so repeatIndex -1 gives -1 and is clamped to entry 0.
     */
    private CharSequence getKeyLabel(Key key) {

        if (alternateMode && key.popupKeys != null) {
            labelBuilder.setLength(0);
            int popupKeyIndex = repeatIndex % key.popupKeys.size();
            labelBuilder.append(key.popupKeys
                    .get(popupKeyIndex >= 0 ? popupKeyIndex : 0).label);
            return toDisplayCase(labelBuilder);
        }

        return toDisplayCase(key.label);
    }

    /**
     * Moves the highlight: the old key is released, and the flag passed to release is true when no
     * key takes over. A sticky modifier flips its checked state at that release, and the new key
     * is pressed; both keys are repainted through invalidateKey.
     */
    private void setCurrentKey(int keyIndex) {
        int oldKeyIndex = currentKey;
        PopupWindow popup = previewPopup;
        currentKey = keyIndex;
        Key[] keys = this.keys;

        if (oldKeyIndex != currentKey) {

            if (oldKeyIndex != NOT_A_KEY && keys.length > oldKeyIndex) {
                keys[oldKeyIndex].release(currentKey == NOT_A_KEY);

                // Toggle modifier key
                if (keys[oldKeyIndex].modifier) {
                    // A sticky modifier flips its checked state each time the highlight leaves it,
                    // that is, once per tap.
                    if (keys[oldKeyIndex].sticky) {
                        keys[oldKeyIndex].checked = !keys[oldKeyIndex].checked;
                    }
                }
                invalidateKey(oldKeyIndex);
            }

            if (currentKey != NOT_A_KEY && keys.length > currentKey) {
                keys[currentKey].press();
                invalidateKey(currentKey);
            }
        }

        // Update the key preview
        if (oldKeyIndex != currentKey && previewEnabled) {
            handler.removeMessages(MSG_SHOW_PREVIEW);
            if (popup.isShowing() && keyIndex == NOT_A_KEY) {
                handler.sendMessageDelayed(handler.obtainMessage(MSG_REMOVE_PREVIEW), 70);
            }
            if (keyIndex != NOT_A_KEY) {
                if (popup.isShowing() && previewText.getVisibility() == VISIBLE) {
                    showPreview(keyIndex);
                } else {
                    handler.sendMessageDelayed(handler.obtainMessage(MSG_SHOW_PREVIEW, keyIndex, 0),
                            70);
                }
            }
        }
    }

    /**
     * Fills the preview with the key's icon, or its label, then sizes the bubble and places it
     * above the key in window coordinates; the bubble stays at least as wide as the key.
     */
    final void showPreview(int keyIndex) {
        PopupWindow previewPopup = this.previewPopup;
        Key[] keys = this.keys;
        if ((keyIndex >= 0) && (keyIndex < keys.length)) {

            Key key = keys[keyIndex];
            if (key.icon != null) {
                Drawable icon = key.previewIcon != null ? key.previewIcon : key.icon;
                // Scaled icons are resized to previewTextSize in height. Example: a 48×24 icon
                // with previewTextSize 36 gives s = 1.5 and 72×36, and bottom padding (rowHeight −
                // 36) / 2 centers it in the row.
                if (key.scaled) {
                    int w = icon.getIntrinsicWidth();
                    int h = icon.getIntrinsicHeight();
                    float s = previewTextSize / (float)h;
                    icon.setBounds(0, 0, (int)(w * s), (int)(h * s));
                    previewText.setPadding(previewText.getPaddingLeft(),
                            previewText.getPaddingTop(),
                            previewText.getPaddingRight(), (rowHeight - previewTextSize) / 2);
                } else {
                    int h = icon.getIntrinsicHeight();
                    previewText.setPadding(previewText.getPaddingLeft(),
                            previewText.getPaddingTop(),
                            previewText.getPaddingRight(),
                            (rowHeight - h) / 2);
                }
                previewText.setCompoundDrawables(null, null, null, icon);
                previewText.setText(null);

            } else {
                previewText.setPadding(previewText.getPaddingLeft(),
                        previewText.getPaddingTop(),
                        previewText.getPaddingRight(),
                        previewText.getPaddingTop());
                previewText.setCompoundDrawables(null, null, null, null);
                previewText.setText(getKeyLabel(key));
                // Single-code keys with labels longer than 7 characters use the smaller key text
                // size in bold, so long words fit in the bubble.
                if (key.label.length() > 7 && key.codes.length < 2) {
                    previewText.setTextSize(TypedValue.COMPLEX_UNIT_PX, keyTextSize);
                    previewText.setTypeface(Typeface.DEFAULT_BOLD);
                } else {
                    previewText.setTextSize(TypedValue.COMPLEX_UNIT_PX, previewTextSize);
                    previewText.setTypeface(Typeface.DEFAULT);
                }
            }

            previewText.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

            // The popup is the wider of the text and the key, plus the text padding; its height is
            // always rowHeight.
            int keyWidth = key.getScaledWidth();
            int popupWidth = Math.max(previewText.getMeasuredWidth(), keyWidth)
                    + previewText.getPaddingLeft() + previewText.getPaddingRight();
            int popupHeight = rowHeight;
            ViewGroup.LayoutParams lp = previewText.getLayoutParams();
            if (lp != null) {
                lp.width = popupWidth;
                lp.height = popupHeight;
            }

            // By default the bubble's left edge lines up with the key's left edge and its bottom
            // sits previewOffset below the key's top.
            if (!popupFixed) {
                popupX = key.getScaledLeft() - previewText.getPaddingLeft() + getPaddingLeft();
                popupY = key.yPosition - popupHeight + previewOffset;
            } else {
                popupX = 160 - previewText.getMeasuredWidth() / 2;
                popupY = -previewText.getMeasuredHeight();
            }

            handler.removeMessages(MSG_REMOVE_PREVIEW);
            // The window and screen positions are read once and reused for every later preview.
            if (popupOffset == null) {
                popupOffset = new int[2];
                getLocationInWindow(popupOffset);
                popupOffset[0] += offsetX;
                popupOffset[1] += offsetY;
                int windowLocation[] = new int[2];
                getLocationOnScreen(windowLocation);
                screenY = windowLocation[1];
            }

            // Set the preview background state
            previewText.getBackground().setState(
                    key.popupKeyboardId != 0 ? LONG_PRESSABLE_STATE_SET : EMPTY_STATE_SET);
            popupX += popupOffset[0];
            popupY += popupOffset[1];

            // A preview that would start above the screen top drops one row and moves 2.5 key
            // widths sideways, toward the right for keys in the left half and toward the left
            // otherwise, so it does not cover the key.
            if (popupY + screenY < 0) {

                if (key.getScaledLeft() + keyWidth <= getWidth() / 2) {
                    popupX += (int)(keyWidth * 2.5);
                } else {
                    popupX -= (int)(keyWidth * 2.5);
                }

                popupY += popupHeight;
            }

            // An already showing bubble is moved in place; otherwise it opens in popupParent's
            // window.
            if (previewPopup.isShowing()) {
                previewPopup.update(popupX, popupY, popupWidth, popupHeight, true);
            } else {
                previewPopup.setWidth(popupWidth);
                previewPopup.setHeight(popupHeight);
                previewPopup.showAtLocation(popupParent, Gravity.NO_GRAVITY, popupX, popupY);
            }

            previewText.setVisibility(VISIBLE);
        }
    }

    private void drawKeys() {

        if (buffer == null || bufferStale) {

            // The bitmap is recreated only when missing or when a stale buffer no longer matches
            // the view size; otherwise it is reused and fully repainted. DENSITY_NONE keeps it from
            // being scaled when drawn.
            if (buffer == null || (bufferStale &&
                    (buffer.getWidth() != getWidth() || buffer.getHeight() != getHeight()))) {
                buffer = Bitmap.createBitmap(Math.max(1, getWidth()), Math.max(1, getHeight()), Bitmap.Config.ARGB_8888);
                buffer.setDensity(Bitmap.DENSITY_NONE);

                bufferCanvas = new Canvas(buffer);
            }
            // A new or stale buffer needs a full repaint, so the whole view joins dirtyRect.
            invalidateAll();
            bufferStale = false;
        }

        final Canvas canvas = bufferCanvas;

        // Dropping back to the first save level removes the previous clip, so only this call's
        // dirtyRect limits drawing.
        canvas.restoreToCount(1);
        canvas.save();
        canvas.clipRect(dirtyRect);

        // With no layout, dirtyRect and dirtyRegion are left as they are, so onDraw tries again on
        // the next frame.
        if (keyboard == null) {
            return;
        }

        final Paint paint = this.paint;
        final Drawable keyBackground = this.keyBackground;
        final Rect clipRegion = this.clipBounds;
        final Rect padding = this.padding;
        final int kbdPaddingLeft = getPaddingLeft();
        final int kbdPaddingTop = getPaddingTop();
        final Key[] keys = this.keys;
        final Key invalidKey = invalidatedKey;

        paint.setColor(keyTextColor);
        boolean drawSingleKey = false;
        // If the clip lies within one pixel of the invalidated key, only that key is redrawn.
        if (invalidKey != null && canvas.getClipBounds(clipRegion)) {
            // Is clipRegion completely contained within the invalidated key?
            if (invalidKey.getScaledLeft() + kbdPaddingLeft - 1 <= clipRegion.left &&
                    invalidKey.getScaledLeft() + invalidKey.getScaledWidth() + kbdPaddingLeft + 1 >= clipRegion.right &&
                    invalidKey.yPosition + kbdPaddingTop - 1 <= clipRegion.top &&
                    invalidKey.yPosition + invalidKey.height + kbdPaddingTop + 1 >= clipRegion.bottom) {
                drawSingleKey = true;
            }
        }
        // Clears the clipped area to transparent, so a key drawn with partial alpha does not build
        // up over earlier paints.
        canvas.drawColor(android.graphics.Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        final int keyCount = keys.length;
        for (int i = 0; i < keyCount; i++) {
            final Key key = keys[i];
            if (drawSingleKey && invalidKey != key) {
                continue;
            }
            int[] drawableState = key.getDrawableState();
            // The background drawable is chosen by the key's style name and falls back to
            // keyBackground when the map has no entry.
            Drawable keyDrawable = keyDrawableMap.get(key.styleName);
            if (keyDrawable == null) {
                keyDrawable = keyBackground;
            }
            keyDrawable.setState(drawableState);
            boolean isWhite = WHITE.equals(key.styleName);
            // On a dark keyboard, white keys get alpha 224 and every other style gets 96; on a
            // light keyboard every style is opaque.
            if (darkKeyboard) {
                if (isWhite) {
                    keyDrawable.setAlpha(224);
                } else {
                    keyDrawable.setAlpha(96);
                }
            } else {
                if (isWhite) {
                    keyDrawable.setAlpha(255);
                } else if (BLUE.equals(key.styleName)) {
                    keyDrawable.setAlpha(0xFF);
                } else {
                    keyDrawable.setAlpha(0xFF);
                }
            }

            // Make sure we're not using a drawable from the cache that has the
            // wrong size.
            final Rect bounds = keyDrawable.getBounds();
            // Drawables from keyDrawableMap are shared between keys, so the bounds are reset
            // whenever this key's size differs.
            int keyWidth = key.getScaledWidth();
            if (keyWidth != bounds.right || key.height != bounds.bottom) {
                keyDrawable.setBounds(0, 0, keyWidth, key.height);
            }
            int kLeft = key.getScaledLeft();
            int kTop = key.yPosition;
            // Every key is drawn in its own coordinates; the translation is undone at the end of
            // the loop body.
            canvas.translate(kLeft + kbdPaddingLeft, kTop + kbdPaddingTop);
            keyDrawable.draw(canvas);

            CharSequence label = key.label == null ? null : toDisplayCase(key.label);

            boolean doDrawLabel = label != null;

            if (doDrawLabel) {
                // A positive key.textSize multiplies the base size: 0.8 with keyTextSize 40 gives
                // 32 px.
                if (key.textSize > 0) {
                    paint.setTextSize(keyTextSize * key.textSize);
                } else {
                    paint.setTextSize(keyTextSize);
                }

                if (previewEnabled) {
                    paint.setTypeface(Typeface.DEFAULT);
                } else {
                    paint.setTypeface(Typeface.DEFAULT);
                }

                // White keys use black text while pressed, or when the layout is not focusable.
                if (isWhite && (key.pressed || !keyboard.focusable)) {
                    paint.setColor(0xFF000000);
                } else {
                    paint.setColor(keyTextColor);
                }

                paint.setShadowLayer(shadowRadius, 0, 0, shadowColor);

                // String labels use the paint's CENTER alignment. The baseline is (height + top −
                // bottom + textSize − descent) / 2: with height 100, no padding, text size 40 and
                // descent 10 it is at 65.
                if (label instanceof String) {
                    float labelX = (keyWidth + padding.left - padding.right) / 2;
                    float labelY = (key.height + padding.top - padding.bottom
                            + paint.getTextSize() - paint.descent()) / 2;

                    canvas.drawText((String)label, labelX, labelY, paint);
                }
                else {
                    // Styled labels get a text layout of width 0 with center alignment, cached on
                    // the key and reused on later draws.
                    if (key.labelLayout == null) {
                        TextPaint textPaint = new TextPaint(paint);
                        textPaint.setTextAlign(Paint.Align.LEFT);

                        BoringLayout.Metrics fm = BoringLayout.isBoring(label, textPaint);
                        if (fm != null) {
                            key.labelLayout = new BoringLayout(label, textPaint, 0,
                                    Layout.Alignment.ALIGN_CENTER, 1f, 0, fm, false);
                        } else {
                            key.labelLayout = new StaticLayout(label, textPaint, 0,
                                    Layout.Alignment.ALIGN_CENTER, 1f, 0, false);
                        }
                    }

                    float labelX = (keyWidth + padding.left - padding.right) / 2;
                    float labelY = (paint.getTextSize() - paint.descent() + paint.ascent() +
                            (key.height + padding.top - padding.bottom -
                                    key.labelLayout.getLineBaseline(0)
                            )) / 2;

                    canvas.translate(labelX, labelY);
                    key.labelLayout.draw(canvas);
                    canvas.translate(-labelX, -labelY);
                }

                paint.setShadowLayer(0, 0, 0, 0);
            } else if (key.icon != null) {
                int drawableWidth = key.icon.getIntrinsicWidth();
                int drawableHeight = key.icon.getIntrinsicHeight();

                if (key.scaled) {
                    float s = keyTextSize / (float)drawableHeight;
                    drawableWidth = (int)(s * drawableWidth);
                    drawableHeight = (int)(s * drawableHeight);
                }

                int drawableX = (keyWidth - padding.left - padding.right - drawableWidth) / 2
                        + padding.left;
                int drawableY = (key.height - padding.top - padding.bottom - drawableHeight) / 2
                        + padding.top;
                canvas.translate(drawableX, drawableY);
                key.icon.setBounds(0, 0, drawableWidth, drawableHeight);
                key.icon.draw(canvas);
                canvas.translate(-drawableX, -drawableY);
            }

            CharSequence hint = key.hint;
            // Hints are drawn right-aligned in the top-right corner inside the padding, darker on
            // white keys.
            if (hint != null) {
                paint.setTextSize(hintTextSize);
                paint.setTypeface(Typeface.DEFAULT);
                if (isWhite) {
                    paint.setColor(0xcc000000);
                } else {
                    paint.setColor(hintTextColor);
                }
                int hx = keyWidth - padding.right;

                if (hint instanceof String) {
                    float hintY = padding.top + (paint.getTextSize() - paint.descent());
                    paint.setTextAlign(Paint.Align.RIGHT);

                    canvas.drawText((String)hint, hx, hintY, paint);
                }
                else {
                    float hintY = padding.top;
                    paint.setTextAlign(Paint.Align.LEFT);
                    if (key.hintLayout == null) {
                        TextPaint textPaint = new TextPaint(paint);

                        BoringLayout.Metrics fm = BoringLayout.isBoring(hint, textPaint);
                        if (fm != null) {
                            key.hintLayout = new BoringLayout(hint, textPaint, 0,
                                    Layout.Alignment.ALIGN_OPPOSITE, 1f, 0, fm, false);
                        } else {
                            key.hintLayout = new StaticLayout(hint, textPaint, 0,
                                    Layout.Alignment.ALIGN_OPPOSITE, 1f, 0, false);
                        }
                    }
                    canvas.translate(hx, hintY);
                    key.hintLayout.draw(canvas);
                    canvas.translate(-hx, -hintY);
                }

                // Restores the CENTER alignment that label drawing expects for the next key.
                paint.setTextAlign(Paint.Align.CENTER);
            }

            // Reset the translation back to upper-left corner
            canvas.translate(-(kLeft + kbdPaddingLeft), -(kTop + kbdPaddingTop));
        }
        // The single-key shortcut applies to one paint only.
        invalidatedKey = null;
        // Overlay a dark rectangle to dim the keyboard
        if (popupShowing) {
            // The alpha comes from backgroundDimAmount over black: 0.5 gives (int)(127.5) = 127,
            // which shifts into the top byte.
            paint.setColor((int)(backgroundDimAmount * 0xFF) << 24);
            canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        }

        dirtyRegion = false;
        dirtyRect.setEmpty();
    }

    /**
     * Presses activeKey at the position of the key at repeatKeyIndex, using the time of the last
     * press; repeatKeyIndex must be a valid index when this runs.
     */
    final boolean repeatKey() {
        Key k = keys[repeatKeyIndex];
        handleKeyPress(activeKey, k.getScaledLeft(), k.yPosition, lastKeyTime);
        return true;
    }

    /**
     * MSG_REMOVE_PREVIEW is left queued, so a preview that is already hiding still closes.
     */
    private void cancelPendingMessages() {
        handler.removeMessages(MSG_REPEAT);
        handler.removeMessages(MSG_SHOW_PREVIEW);
        handler.removeMessages(MSG_LONGPRESS);
        handler.removeMessages(MSG_DISMISS_POPUP);
    }

    /**
     * Acts only while the popup window is showing: it clears the popup flags and repaints
     * everything to remove the dimming.
     */
    final void dismissPopupKeyboard() {

        if (popupWindow.isShowing()) {

            handler.removeMessages(MSG_DISMISS_POPUP);
            popupWindow.dismiss();
            popupShowing = false;
            popupActive = false;
            popupDismissed = false;
            invalidateAll();
        }
    }

    /**
     * Ends multi-tap cycling; a lastKeyTime of -1 makes the next updateRepeat see every tap as
     * outside the 800 ms window.
     */
    private void resetRepeatState() {
        lastKeyIndex = -1;
        repeatIndex = 0;
        lastKeyTime = -1;
        altLabel = null;
        altOutput = null;
        alternateMode = false;
    }

    /**
     * Returns a layout for the resource at this view's size, cached by resource id, size and
     * orientation. Example: resource 7 in a 1080×600 view in orientation 1 uses "7:1080:600:1".
     */
    protected KeyboardLayout loadKeyboard(int keyboardId, Resources res) {

        int xmlLayoutResId = keyboardId;
        String cacheKey = xmlLayoutResId + ":" + getWidth() + ":" + getHeight() + ":"
                + res.getConfiguration().orientation;
        KeyboardLayout keyboard = keyboardCache.get(cacheKey);

        // While the view still has width 0, the layout picks its own size and the cache key uses
        // that size, so a later lookup at the same real size finds it.
        if (keyboard == null) {
            // Not in cache, try to load
            if (getWidth() == 0) {
                // No metrics available, allow the keyboard resources to
                // override

                keyboard = new KeyboardLayout(res, xmlLayoutResId);
                cacheKey = xmlLayoutResId + ":" + keyboard.getTotalWidth() + ":"
                        + keyboard.getTotalHeight() + ":" + res.getConfiguration().orientation;
            } else {
                keyboard = new KeyboardLayout(res, xmlLayoutResId, 0, getWidth(), getHeight());
            }

            keyboardCache.put(cacheKey, keyboard);

            Log.i("View", "Loaded keyboard: " + cacheKey);
        } else {
            Log.i("View", "Cached keyboard: " + cacheKey);
        }

        // Cached layouts are shared, so the resize flag is applied on every load.
        keyboard.setResizeKeyboard(resizeKeyboard);

        return keyboard;
    }

    /**
     * Sets the xml specifying the layout of the keyboard
     *
     * @param layoutId
     *            an integer id pointing to the xml layout file for the virtual
     *            keyboard
     */
    public void setKeyboardResource(int layoutId) {
        // The id is kept so that onSizeChanged can reload the layout for a new size.
        this.keyboardId = layoutId;
        setKeyboard(loadKeyboard(layoutId, getContext().getResources()));
    }

    public void setWindowOffset(int offsetX, int offsetY) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        // The preview position depends on these offsets, so an open preview is dismissed rather
        // than left in its old place.
        if (previewPopup.isShowing()) {
            previewPopup.dismiss();
        }
    }

    /**
     * Maps a touch on this view into popup keyboard coordinates and drives the popup keyboard's
     * highlight, presses and dismiss timer; handleTouch must store touchX and touchY before
     * calling it.
     */
    protected void handlePopupTouch(MotionEvent me, int action, long eventTime) {

        int popupX = (int)me.getX() - popupView.getPaddingLeft() - popupOffsetX
                - popupView.getPaddingRight();
        int popupY = (int)me.getY();

        // Until the popup is active, three times the vertical correction is applied.
        if (popupActive) {
            popupY += verticalCorrection;
        } else {
            popupY += verticalCorrection * 3;
        }

        popupY -= popupKeyboard.getPaddingTop() + popupOffsetY;

        // Moves and ups below the popup's last row are clamped into it, so dragging down past the
        // popup still selects its bottom keys.
        if (popupY >= popupKeyboard.keyboard.getTotalHeight() && action != MotionEvent.ACTION_DOWN) {
            popupY = popupKeyboard.keyboard.getTotalHeight() - 1;
        }

        // On up, the highlighted popup key is pressed, and that press's listener dismisses the
        // popup; lifting on no key dismisses it directly. When popupActive and popupDismissed are
        // both set, the up only clears popupDismissed.
        if (action == MotionEvent.ACTION_UP) {
            if (popupActive && popupDismissed) {
                popupDismissed = false;
            } else {
                if (popupKeyboard.currentKey != NOT_A_KEY) {
                    popupKeyboard.handleKeyPress(
                            popupKeyboard.currentKey,
                            popupX, popupY, eventTime);
                } else {
                    dismissPopupKeyboard();
                }

            }
        } else if (action == MotionEvent.ACTION_MOVE) {
            int closestKey = popupKeyboard.nearestKeyIndex(popupX, popupY, null,
                    true);
            if (closestKey != NOT_A_KEY) {
                if (popupKeyboard.activeKey == NOT_A_KEY) {
                    popupKeyboard.activeKey = closestKey;
                } else {
                    if (closestKey != popupKeyboard.activeKey) {
                        popupDismissed = false;
                        popupKeyboard.activeKey = closestKey;
                    }
                }
            } else {
                popupDismissed = false;
            }

            // Movement beyond the touch slop restarts the dismiss timer and moves the reference
            // point, so a popup under a moving finger stays open.
            if (Math.abs(touchX - downX) > touchSlop
                    || Math.abs(touchY - downY) > touchSlop) {

                resetPopupTimer();

                downX = touchX;
                downY = touchY;
            }

            popupKeyboard.setCurrentKey(closestKey);
        } else if (action == MotionEvent.ACTION_DOWN) {
            // On down, only an exact hit highlights a popup key.
            int closestKey = popupKeyboard.nearestKeyIndex(popupX, popupY, null,
                    false);
            popupKeyboard.setCurrentKey(closestKey);

            resetPopupTimer();
        }
    }

    /**
     * Circular mode uses the base name with the green style; hyperbolic mode adds "h" and uses
     * teal. The hint prefixes the label: "arc" + "sin" gives "arcsin", and "ar" + "sinh" gives
     * "arsinh".
     */
    protected void setTrigLabels(Key key, String baseName, boolean circular) {

        key.label = baseName + (circular ? "" : "h");
        key.outputText = baseName + (circular ? "" : "h");

        key.styleName = circular ? GREEN : TEAL;

        key.hint = (circular ? "arc" : "ar" ) +  key.label;
    }

    public boolean isShifted() {
        return keyboard != null ? keyboard.isShifted() : false;
    }

    /**
     * With a popup keyboard id, this builds or reuses a popup view, places it above the key and
     * opens it. Otherwise, an unchecked modifier key becomes the only checked one and switches the
     * trig keys between circular and hyperbolic names.
     */
    protected boolean showPopupKeys(Key key) {
        int popupKeyboardId = key.popupKeyboardId;

        boolean didShowPopup = false;
        if (popupKeyboardId != 0) {

            // The cache key combines the popup id with the key's output, so two keys sharing a
            // popup layout but with different outputs get separate views.
            String id = popupKeyboardId + key.outputText;
            popupView = popupViewCache.get(id);
            if (popupView == null) {
                Context mContext = getContext();
                LayoutInflater li = (LayoutInflater)mContext
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                popupView = li.inflate(popupLayoutId, null);
                popupKeyboard = (KeyboardView)popupView.findViewById(android.R.id.keyboardView);
                // The popup's listener forwards each event to this view's listener; text and key
                // presses also click and close the popup.
                popupKeyboard
                        .setOnKeyboardActionListener(new KeyboardActionListener() {
                            @Override
                            public void onKey(int primaryCode) {
                            }

                            @Override
                            public void onKeyWithText(int keyCode,
                                    String text) {
                                keyboardActionListener.onKeyWithText(keyCode,
                                        text);
                                playSoundEffect(SoundEffectConstants.CLICK);
                                dismissPopupKeyboard();
                            }

                            @Override
                            public void onText(String text, String afterText) {
                                keyboardActionListener.onText(text, afterText);
                                playSoundEffect(SoundEffectConstants.CLICK);
                                dismissPopupKeyboard();
                            }

                            @Override
                            public void onPopupAction(String text,
                                    String afterText, String altLabel,
                                    String altOutput) {
                                keyboardActionListener.onPopupAction(text,
                                        afterText, altLabel, altOutput);
                                playSoundEffect(SoundEffectConstants.CLICK);
                                dismissPopupKeyboard();
                            }

                            @Override
                            public void onSwipeRight() {
                            }

                            @Override
                            public void onModifierChanged(int keyCode) {
                                keyboardActionListener
                                        .onModifierChanged(keyCode);
                            }

                            @Override
                            public void onSwipeUp() {
                            }

                            @Override
                            public void onLongPress(int keyCode) {
                                keyboardActionListener.onLongPress(keyCode);
                            }

                            @Override
                            public void onSwipeDown() {
                            }

                            @Override
                            public void onSwipeLeft() {
                            }
                        });

                KeyboardLayout popupKeyboard;
                // Keys with popupCharacters build the popup from those characters; otherwise the
                // popup layout resource is loaded at this view's size.
                if (key.popupCharacters != null) {
                    popupKeyboard = new KeyboardLayout(mContext,
                            popupKeyboardId, key.popupCharacters,
                            -1,
                            getPaddingLeft() + getPaddingRight());
                } else {
                    popupKeyboard = new KeyboardLayout(
                            mContext.getResources(), popupKeyboardId, 0,
                            getWidth(), getHeight());
                }

                this.popupKeyboard.setKeyboard(popupKeyboard);
                this.popupKeyboard.setPopupParent(this);

                // Popups with several keys per row get unbounded height, while single-key rows are
                // capped at rowHeight.
                if (popupKeyboard.getMaxRowKeys() > 1) {
                    popupView.measure(MeasureSpec.makeMeasureSpec(getWidth(),
                            MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(
                            0, MeasureSpec.UNSPECIFIED));

                } else {
                    // Fix row to keyboard row size
                    popupView.measure(MeasureSpec.makeMeasureSpec(getWidth(),
                            MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(
                            rowHeight, MeasureSpec.AT_MOST));

                }

                popupViewCache.put(id, popupView);
            }
            else {
                popupKeyboard = (KeyboardView)popupView.findViewById(android.R.id.keyboardView);
            }

            // Copied on every show, so the popup follows this view's current feedback settings.
            popupKeyboard.setHapticFeedbackEnabled(isHapticFeedbackEnabled());
            popupKeyboard.setSoundEffectsEnabled(isSoundEffectsEnabled());

            if (windowLocation == null) {
                windowLocation = new int[2];
                getLocationInWindow(windowLocation);
            }

            // The popup's right edge lines up with the key's right edge, and its bottom with the
            // key's top plus previewOffset. Example: a key at x 900, 100 wide, with a 400-wide
            // popup gives an offset of 600 plus left padding.
            popupOffsetX = getPaddingLeft() + key.getScaledLeft()
                    + key.getScaledWidth() - popupView.getMeasuredWidth();
            popupOffsetY = key.yPosition + getPaddingTop() - popupView.getMeasuredHeight()
                    + previewOffset;

            int popupX = popupOffsetX + popupView.getPaddingRight()
                    + windowLocation[0];
            int popupY = popupOffsetY + windowLocation[1];

            // A popup that would start left of the window is pinned to x = 0, and popupOffsetX is
            // adjusted so that handlePopupTouch still maps touches correctly.
            if (popupX < 0) {
                popupX = 0;
                popupOffsetX = -popupView.getPaddingRight() - windowLocation[0];
            }

            popupKeyboard.setWindowOffset(popupX, popupY);
            popupKeyboard.setShiftState(isShifted());

            popupWindow.setContentView(popupView);
            popupWindow.setWidth(popupView.getMeasuredWidth());
            popupWindow.setHeight(popupView.getMeasuredHeight());

            // The key's center is mapped into popup coordinates, so the popup key under the finger
            // is highlighted as soon as the popup opens.
            int mouseX = key.getScaledLeft() + key.getScaledWidth() / 2
                    - popupView.getPaddingLeft() - popupX;
            mouseX += windowLocation[0];

            int mouseY = key.yPosition + verticalCorrection
                    - popupKeyboard.getPaddingTop() - popupOffsetY;
            if (mouseY >= popupKeyboard.keyboard.getTotalHeight()) {
                mouseY = popupKeyboard.keyboard.getTotalHeight() - 1;
            }

            int closestKey = popupKeyboard.nearestKeyIndex(mouseX, mouseY, null,
                    true);
            if (closestKey != NOT_A_KEY) {
                if (popupKeyboard.activeKey == NOT_A_KEY) {
                    popupKeyboard.activeKey = closestKey;
                } else if (closestKey != popupKeyboard.activeKey) {
                    popupKeyboard.activeKey = closestKey;
                }
            }

            popupKeyboard.setCurrentKey(closestKey);
            popupWindow.showAtLocation(this, Gravity.NO_GRAVITY, popupX, popupY);

            popupShowing = true;
            invalidateAll();
            didShowPopup = true;
        } else {
            if (key.modifier && !key.checked) {

                for (Key modifierKey : modifierKeys) {
                    if (modifierKey == key) {
                        modifierKey.checked = true;
                    }
                    else {
                        modifierKey.checked = false;
                    }
                }

                // A modifier labeled "e" selects hyperbolic names; any other modifier selects
                // circular ones.
                boolean circular = !key.label.equals("e");

                for (Key trigKey : keys) {
                    if (trigKey.label == null) {
                        continue;
                    }

                    if (trigKey.label.toString().startsWith("sin")) {
                        setTrigLabels(trigKey, "sin", circular);
                        trigKey.popupKeyboardId = circular ? XmlIds.popup_sin : XmlIds.popup_sinh;

                    } else if (trigKey.label.toString().startsWith("cos")) {
                        setTrigLabels(trigKey, "cos", circular);
                        trigKey.popupKeyboardId = circular ? XmlIds.popup_cos : XmlIds.popup_cosh;

                    } else if (trigKey.label.toString().startsWith("tan")) {
                        setTrigLabels(trigKey, "tan", circular);
                       trigKey.popupKeyboardId = circular ? XmlIds.popup_tan : XmlIds.popup_tanh;

                    } else {
                        continue;
                    }

                    // Popup outputs are rewritten in place. In circular mode "arsinh" loses its
                    // trailing "h" and becomes "arcsin"; in hyperbolic mode "arcsin" becomes
                    // "arcsinh" and then "arsinh".
                    for (Key trig: trigKey.popupKeys) {
                        if (circular) {
                            if (trig.outputText.charAt(trig.outputText.length() - 1) == 'h') {
                                trig.outputText = trig.outputText.substring(0, trig.outputText.length() - 1);
                                if (trig.outputText.charAt(0) == 'a' && trig.outputText.charAt(1) == 'r') {
                                    trig.outputText = "arc" + trig.outputText.substring(2, trig.outputText.length());
                                }
                            }
                        }
                        else {
                            if (trig.outputText.charAt(trig.outputText.length() - 1) != 'h') {
                                trig.outputText += "h";
                                if (trig.outputText.charAt(0) == 'a' && trig.outputText.charAt(1) == 'r') {
                                    trig.outputText = "ar" + trig.outputText.substring(3, trig.outputText.length());
                                }

                            }
                        }

                        // Popup labels always equal their rewritten output.
                        trig.label = trig.outputText;
                    }
                }

                invalidateAll();

                // The modifier path returns true without opening a popup or setting popupShowing.
                performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                return true;
            }
        }

        return didShowPopup;
    }

    /**
     * Redraws all keys after the layout's states were set, giving the trig keys the set of the
     * checked modifier.
     */
    public void refreshKeys() {
        // A checked modifier is unchecked first, because showPopupKeys only applies an unchecked
        // modifier; the call then checks it again and rewrites the trig keys to match.
        for (Key key : modifierKeys) {
            if (key.checked && key.modifier) {
                key.checked = false;
                showPopupKeys(key);
            }
        }
        bufferStale = true;
        invalidateAll();
    }

    /**
     * Returns true and repaints the whole keyboard only when the layout reports that its shift
     * state changed.
     */
    public boolean setShiftState(boolean shifted) {
        if (keyboard != null) {
            if (keyboard.updateShifted(shifted)) {
                // The whole keyboard probably needs to be redrawn
                invalidateAll();
                return true;
            }
        }
        return false;
    }

    /**
     * Repaints the whole view on the next onDraw, because dirtyRect grows to cover the full view.
     */
    public void invalidateAll() {
        dirtyRect.union(0, 0, getWidth(), getHeight());
        dirtyRegion = true;
        invalidate();
    }

    /**
     * Repaints the key into the buffer at once, then invalidates only its area on screen;
     * out-of-range indices and a missing key array are ignored.
     */
    public void invalidateKey(int keyIndex) {
        if (keys == null)
            return;
        if (keyIndex < 0 || keyIndex >= keys.length) {
            return;
        }
        final Key key = keys[keyIndex];
        invalidatedKey = key;
        int left = key.getScaledLeft();
        int sWidth = key.getScaledWidth();

        dirtyRect.union(left + getPaddingLeft(), key.yPosition + getPaddingTop(),
                left + sWidth + getPaddingLeft(), key.yPosition + key.height + getPaddingTop());
        drawKeys();

        invalidate(left + getPaddingLeft(), key.yPosition + getPaddingTop(),
                left + sWidth + getPaddingLeft(), key.yPosition + key.height + getPaddingTop());

    }

    /**
     * Leaving the active state clears the popup background's state; otherwise the pending
     * dismissal is dropped. Either way a new dismissal is scheduled popupDismissDelay from now.
     */
    protected void resetPopupTimer() {

        if (popupActive) {

            popupActive = false;

            popupView.getBackground().setState(EMPTY_STATE_SET);
            popupView.invalidate();
        } else {
            handler.removeMessages(MSG_DISMISS_POPUP);
        }

        Message msg = handler.obtainMessage(MSG_DISMISS_POPUP);
        handler.sendMessageDelayed(msg, popupDismissDelay);
    }

    protected void swipeRight() {
        keyboardActionListener.onSwipeRight();
    }

    protected void swipeLeft() {
        keyboardActionListener.onSwipeLeft();
    }

    protected void swipeUp() {
        keyboardActionListener.onSwipeUp();
    }

    protected void swipeDown() {
        keyboardActionListener.onSwipeDown();
    }

    /**
     * Returns the current keyboard being displayed by this view.
     *
     * @return the currently attached keyboard
     * @see #setKeyboard(KeyboardLayout)
     */
    public KeyboardLayout getKeyboard() {
        return keyboard;
    }

    /**
     * Returns the {@link KeyboardActionListener} object that the view notifies
     * when keys are pressed.
     *
     * @return the current listener for virtual keyboard events.
     */
    protected KeyboardActionListener getOnKeyboardActionListener() {
        return keyboardActionListener;
    }

    /**
     * Closes both popups, drops pending timers, the bitmap and the cached popup views; the next
     * drawKeys creates a new bitmap.
     */
    public void release() {
        if (previewPopup.isShowing())
            previewPopup.dismiss();

        // Cancel pending delayed key messages
        cancelPendingMessages();
        dismissPopupKeyboard();
        buffer = null;
        bufferCanvas = null;

        popupViewCache.clear();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        release();
    }

    /**
     * Repaints into the buffer only when something changed, then copies the whole bitmap at the
     * view's origin.
     */
    @Override
    public void onDraw(Canvas canvas) {

        super.onDraw(canvas);
        // Redraw the buffer if it is missing or out of date
        if (dirtyRegion || buffer == null || bufferStale) {
            drawKeys();
        }

        canvas.drawBitmap(buffer, 0, 0, null);
    }

    /**
     * Without a layout the view is only as big as its padding. Otherwise the layout size plus
     * padding is used, capped under AT_MOST: a total width of 1000 with 10 + 10 padding under
     * AT_MOST 900 gives 900.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (keyboard == null) {
            setMeasuredDimension(getPaddingLeft() + getPaddingRight(),
                    getPaddingTop() + getPaddingBottom());
        } else {
            int widthMode = MeasureSpec.getMode(widthMeasureSpec);
            int width = MeasureSpec.getSize(widthMeasureSpec);
            if (widthMode != MeasureSpec.EXACTLY) {
                int maxWidth = keyboard.getTotalWidth() + getPaddingLeft() + getPaddingRight();
                if (widthMode == MeasureSpec.AT_MOST) {
                    width = Math.min(maxWidth, width);
                } else {
                    width = maxWidth;
                }
            }

            int heightMode = MeasureSpec.getMode(heightMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);
            if (heightMode != MeasureSpec.EXACTLY) {
                int maxHeight = keyboard.getTotalHeight() + getPaddingTop() + getPaddingBottom();
                if (heightMode == MeasureSpec.AT_MOST) {
                    height = Math.min(maxHeight, height);
                } else {
                    height = maxHeight;
                }
            }
            setMeasuredDimension(width, height);
        }
    }

    /**
     * The bitmap is dropped so drawKeys allocates one at the new size. The layout is reloaded when
     * its width differs from the view, on the first layout when the height differs, or when it is
     * taller than the view.
     */
    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Release the buffer, if any
        buffer = null;

        System.out.println("My size: " + w + ":" + h + ":" + oldw + ":" + oldh);

        if (keyboardId != 0 &&
                (keyboard.getTotalWidth() != getWidth() ||
                keyboard.getTotalWidth() > getWidth() ||
                (oldh == 0 && keyboard.getTotalHeight() != getHeight()) ||
                keyboard.getTotalHeight() > getHeight())) {
            // The size does not match, reload
            setKeyboardResource(keyboardId);
        }
    }

    /**
     * Multi-touch is reduced to one pointer. When the count rises, a synthetic up at the last
     * single-pointer position commits the first key. When it drops back to 1, a synthetic down
     * starts a new gesture at the remaining finger. Events with several pointers and an unchanged
     * count are ignored.
     */
    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent me) {
        int pointerCount = me.getPointerCount();

        boolean ret;

        int action = me.getAction();
        long eventTime = me.getEventTime();

        if (pointerCount != lastPointerCount) {
            if (pointerCount == 1) {
                // Send a down event for the latest pointer
                MotionEvent down = MotionEvent.obtain(eventTime, eventTime,
                        MotionEvent.ACTION_DOWN, me.getX(), me.getY(),
                        me.getMetaState());
                ret = handleTouch(down, false);
                down.recycle();

                // If it's an up action, then deal with that
                if (action == MotionEvent.ACTION_UP) {
                    ret = handleTouch(me, true);
                }

            } else {
                // Send an up event for the last pointer
                MotionEvent up = MotionEvent.obtain(eventTime, eventTime,
                        MotionEvent.ACTION_UP, lastPointerX, lastPointerY,
                        me.getMetaState());
                ret = handleTouch(up, true);
                up.recycle();
            }
        } else {

            if (pointerCount == 1) {
                ret = handleTouch(me, false);
                lastPointerX = me.getX();
                lastPointerY = me.getY();
            } else {
                ret = true;
            }
        }

        lastPointerCount = pointerCount;
        return ret;
    }

    @Override
    protected void onVisibilityChanged(View view, int visibility) {

        super.onVisibilityChanged(view, visibility);
        // Hiding the view closes any open popup keyboard.
        if (visibility != VISIBLE) {
            dismissPopupKeyboard();
        }
    }

    public void setDarkKeyboard(boolean darkKeyboard) {
        if (darkKeyboard != this.darkKeyboard) {
            this.darkKeyboard = darkKeyboard;
            // Only marks the buffer stale; the new alpha values appear at the next onDraw.
            bufferStale = true;
        }
    }

    /**
     * Installs a layout: it copies the keys, makes sure a modifier is checked, recomputes the
     * proximity threshold and row height, clears the popup cache and schedules a full relayout and
     * repaint.
     */
    public void setKeyboard(KeyboardLayout keyboard) {
        // The old highlight is released while keys still holds the old layout, because
        // setCurrentKey indexes that array.
        if (this.keyboard != null) {
            setCurrentKey(NOT_A_KEY);
        }
        cancelPendingMessages();
        this.keyboard = keyboard;
        List<Key> keyList = keyboard.getKeys();
        keys = keyList.toArray(new Key[keyList.size()]);
        modifierKeys = keyboard.getModifierKeys();
        Key checkedKey = null;
        // The last checked modifier is found; when none is checked, the first modifier is checked.
        for (Key modifierKey : modifierKeys) {
            if (modifierKey.checked) {
                checkedKey = modifierKey;
            }
        }
        // Make sure one modifier key is checked
        if (checkedKey == null && modifierKeys.size() > 0) {
            modifierKeys.get(0).checked = true;
        }
        requestLayout();
        bufferStale = true;
        invalidateAll();
        // The threshold is recomputed only after keys holds the new layout's keys.
        computeProximityThreshold(keyboard);
        popupViewCache.clear();
        // A gesture in progress is ignored after a layout change, until the next down.
        keyConsumed = true;
        // Example: previewHeight 80 and layout scale 1.5 give a row height of 120.
        rowHeight = (int) (previewHeight * keyboard.getScale());
    }

    public void setOnKeyboardActionListener(KeyboardActionListener listener) {
        keyboardActionListener = listener;
    }

    public void setPopupParent(KeyboardView parent) {
        popupParent = parent;
    }

    public void setPreviewEnabled(boolean previewEnabled) {
        this.previewEnabled = previewEnabled;
    }

    public void setProximityCorrectionEnabled(boolean enabled) {
        // Turns on the distance test in nearestKeyIndex that lets a touch near a key count for it.
        proximityCorrection = enabled;
    }

    public void setResizeKeyboard(boolean resizeKeyboard) {
        this.resizeKeyboard = resizeKeyboard;
        if (keyboard != null) {
            keyboard.setResizeKeyboard(resizeKeyboard);
        }
    }

    public void setVerticalCorrection(int verticalCorrection) {
        // Added to every touch's y before the key lookup; handlePopupTouch and showPopupKeys also
        // use it.
        this.verticalCorrection = verticalCorrection;
    }

    /**
     * Style values read in the constructor: backgroundDimAmount comes from the theme, and the rest
     * from the keyboard view attributes.
     */
    private float backgroundDimAmount;
    private Drawable keyBackground;
    private int keyTextSize;
    private int keyTextColor;
    private float shadowRadius;
    private int shadowColor;
    private int hintTextSize;
    private int hintTextColor;

    public KeyboardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Reads the style attributes, sets up both popup windows, the paint and the gesture detector,
     * and maps key style names to drawables.
     */
    public KeyboardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        handler = new KeyboardHandler(this);

        // Attributes missing from the style keep Java defaults, because only the indices present
        // in the TypedArray are visited; the default values in the getters apply only to present
        // but empty entries.
        TypedArray a = context.obtainStyledAttributes(attrs,
                KeyboardStyleables.KeyboardView, 0, android.R.style.Widget_KeyboardView);

        LayoutInflater inflate = (LayoutInflater)context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        int previewLayout = 0;
        int count = a.getIndexCount();
        for (int i = 0; i < count; i++) {
            int attr = a.getIndex(i);

            if (attr == KeyboardStyleables.KeyboardView_android_keyBackground) {
                keyBackground = a.getDrawable(attr);
            } else if (attr == KeyboardStyleables.KeyboardView_android_verticalCorrection) {
                verticalCorrection = a.getDimensionPixelOffset(attr, 0);
            } else if (attr == KeyboardStyleables.KeyboardView_android_keyPreviewLayout) {
                previewLayout = a.getResourceId(attr, 0);
            } else if (attr == KeyboardStyleables.KeyboardView_android_keyPreviewOffset) {
                previewOffset = a.getDimensionPixelOffset(attr, 0);
            } else if (attr == KeyboardStyleables.KeyboardView_android_keyPreviewHeight) {
                previewHeight = a.getDimensionPixelSize(attr, 80);
            } else if (attr == KeyboardStyleables.KeyboardView_keyTextSize) {
                keyTextSize = a.getDimensionPixelSize(attr, 18);
            } else if (attr == KeyboardStyleables.KeyboardView_android_keyTextColor) {
                keyTextColor = a.getColor(attr, 0xFF000000);
            } else if (attr == KeyboardStyleables.KeyboardView_hintTextSize) {
                hintTextSize = a.getDimensionPixelSize(attr, 12);
            } else if (attr == KeyboardStyleables.KeyboardView_hintTextColor) {
                hintTextColor = a.getColor(attr, 0xFF000000);
            } else if (attr == KeyboardStyleables.KeyboardView_android_popupLayout) {
                popupLayoutId = a.getResourceId(attr, 0);
            }
            else if (attr == KeyboardStyleables.KeyboardView_android_shadowColor) {
                shadowColor = a.getColor(attr, 0);
            }
            else if (attr == KeyboardStyleables.KeyboardView_android_shadowRadius) {
                shadowRadius = a.getFloat(attr, 0f);
            }
        }

        a.recycle();

        // Taken from the theme, with 0.5 when the theme does not set it; drawKeys uses it to dim
        // the keyboard while a popup is open.
        a = getContext().obtainStyledAttributes(
                new int[] {
                    android.R.attr.backgroundDimAmount
                });
        backgroundDimAmount = a.getFloat(0, 0.5f);
        a.recycle();

        previewPopup = new PopupWindow(context);
        // Without a preview layout, previews are turned off and previewText stays null.
        if (previewLayout != 0) {
            previewText = (TextView)inflate.inflate(previewLayout, null);
            previewTextSize = (int)previewText.getTextSize();

            previewPopup.setContentView(previewText);
            previewPopup.setBackgroundDrawable(null);
            ViewGroup.LayoutParams _lp = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            previewText.setLayoutParams(_lp);
        } else {
            previewEnabled = false;
        }

        previewPopup.setTouchable(false);

        popupWindow = new PopupWindow(context);
        popupWindow.setBackgroundDrawable(null);

        // A top-level view hosts its own previews; popup keyboards get their opener through
        // setPopupParent.
        popupParent = this;

        paint = new Paint();

        paint.setAntiAlias(true);
        paint.setTextSize(0);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setAlpha(255);

        padding = new Rect(0, 0, 0, 0);

        popupViewCache = new HashMap<String, View>();

        // The style must supply keyBackground, because its padding is read here to place labels
        // and icons.
        keyBackground.getPadding(padding);

        displayMetrics = getResources().getDisplayMetrics();
        flingThreshold = (int) (ViewConfiguration.getMinimumFlingVelocity() * displayMetrics.density * 2);

        initialized = true;

        resetRepeatState();
        initGestureDetector();

        Resources res = getContext().getResources();
        // The two resource arrays are paired by index: the style name at i maps to the drawable at
        // i.
        TypedArray styles = res.obtainTypedArray(KeyStyleIds.keyStyles);
        TypedArray drawables = res.obtainTypedArray(KeyStyleIds.keyDrawables);

        keyDrawableMap = new HashMap<String, Drawable>();

        for (int i = 0; i < styles.length(); i++) {
            keyDrawableMap.put(styles.getString(i), drawables.getDrawable(i));
        }
        styles.recycle();
        drawables.recycle();

        // Example: a scaled touch slop of 24 px gives 16 px.
        touchSlop = (int) (ViewConfiguration.get(getContext()).getScaledTouchSlop() / 1.5);
    }

    private DisplayMetrics displayMetrics;

    /**
     * Height of the preview and of single-row popups, set in setKeyboard from previewHeight and
     * the layout scale.
     */
    private int rowHeight;

}
