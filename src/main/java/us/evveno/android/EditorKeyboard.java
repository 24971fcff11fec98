/*
 * Connects an on-screen keyboard view and a slide-out drawer to EditText fields, and saves and
 * restores the keyboard's toggle states and drawer position in shared preferences.
 * attachToEditText installs touch, focus and context menu listeners: touching a field hides the
 * system soft input and opens the drawer, and focusing a field hands its text to the handler
 * through setEditable. Per-panel toggle states live in keyStates. loadKeyState copies them out of
 * the current keyboard and applyKeyState copies them back, around each key press and on save and
 * restore. restoreState reads settings and state, then syncDrawer moves the drawer to match
 * drawerOpen.
 */
package us.evveno.android;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.support.v4.util.SparseArrayCompat;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.method.ArrowKeyMovementMethod;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import us.evveno.android.StringResourceIds;
import us.evveno.android.kbd.KeyboardEditHandler;
import us.evveno.android.kbd.KeyboardView;
import us.evveno.android.util.SettingsStore;
import us.evveno.android.view.DrawerView;

public class EditorKeyboard extends KeyboardEditHandler {
    /**
     * May stay null; every use here checks for null first.
     */
    protected DrawerView drawer;
    /**
     * Whether the drawer should be open; restoreState and persistMode set it, and each screen
     * orientation keeps its own saved value.
     */
    protected boolean drawerOpen;
    /**
     * Saved primary and secondary toggle states, keyed by keyboard id, with one entry per panel
     * seen.
     */
    protected SparseArrayCompat<KeyState> keyStates = new SparseArrayCompat<>();

    public EditorKeyboard(KeyboardView keyboardView, Editable editor, int[] types) {
        super(keyboardView, editor, types);
    }

    /**
     * Does nothing until setDrawer has supplied a drawer.
     */
    public void syncDrawer() {
        if (drawer != null) {
            if (drawerOpen) {
                drawer.openDrawer(true);
            } else {
                drawer.closeDrawer();
            }
        }
    }

    @Override
    public void onKey(int key) {
        // Storing the panel's toggles before the super call and applying them after means that, if
        // the key switches panels, panelIndex then names the new panel and its own saved toggles
        // are restored.
        loadKeyState(panelIndex);
        super.onKey(key);
        applyKeyState(panelIndex);
        // Any key press reopens a closed drawer.
        if (drawer != null && drawer.isClosed()) {
            drawer.openDrawer(true);
        }
    }

    public void saveState(Context context, SharedPreferences.Editor prefs) {
        // Landscape and portrait store the drawer flag under separate keys, which restoreState
        // reads back by the same orientation test.
        if (context.getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_LANDSCAPE) {
            prefs.putBoolean("landscapeKeyboard", drawerOpen);
        } else {
            prefs.putBoolean("portraitKeyboard", drawerOpen);
        }
        // Refreshes the current panel's entry so the saved string holds its live toggles.
        loadKeyState(panelIndex);
        StringBuilder builder = new StringBuilder();
        // Entries are joined with ';', the separator restoreState splits on; with no entries
        // nothing is written, leaving any earlier string in place.
        for (int i = 0; i < keyStates.size(); i++) {
            KeyState state = keyStates.valueAt(i);
            if (i > 0) {
                builder.append(';');
            }
            builder.append(state.toString());
        }
        if (builder.length() > 0) {
            prefs.putString("keyboardState", builder.toString());
        }
    }

    public void restoreState(Context context, SharedPreferences prefs) {
        if (keyboardView != null) {
            // Feedback options default to on, and the dark and resize styles to off, when never
            // set.
            boolean vibrationFeedback = prefs.getBoolean("vibrationFeedback", true);
            boolean soundFeedback = prefs.getBoolean("soundFeedback", true);
            boolean darkKeyboard = prefs.getBoolean("darkKeyboard", false);
            boolean resizeKeyboard = prefs.getBoolean("resizeKeyboard", false);
            keyboardView.setVisibility(View.VISIBLE);
            keyboardView.setHapticFeedbackEnabled(vibrationFeedback);
            keyboardView.setSoundEffectsEnabled(soundFeedback);
            keyboardView.setDarkKeyboard(darkKeyboard);
            keyboardView.setResizeKeyboard(resizeKeyboard);
        }
        String stateString = prefs.getString("keyboardState", null);
        if (stateString != null) {
            String[] states = stateString.split(";");
            for (int i = 0; i < states.length; i++) {
                // Each entry is rebuilt from its string and stored under its own keyCode, so a
                // later entry with the same code replaces an earlier one.
                KeyState state = new KeyState(states[i]);
                keyStates.put(state.keyCode, state);
            }
        } else {
            // Only when no state string was saved does the hideFunctionKeys setting seed one entry
            // for the first keyboard id.
            boolean hide = prefs.getBoolean("hideFunctionKeys", false);
            if (hide) {
                KeyState state = new KeyState(keyboardIds[0] + ":1:0");
                keyStates.put(state.keyCode, state);
            }
        }

        // synchronize loaded key state with current keyboard panel
        if (currentKeyboard != null) {
            applyKeyState(panelIndex);
        }

        if (context.getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_LANDSCAPE) {
            // The drawer defaults to open for an orientation with no stored value.
            drawerOpen = prefs.getBoolean("landscapeKeyboard", true);
        } else {
            drawerOpen = prefs.getBoolean("portraitKeyboard", true);
        }
        // Applies the restored flag to the drawer, if one is set.
        syncDrawer();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void attachToEditText(final Context context, final EditText editText) {
        // True from API level 11 up; below that, the pre-Lollipop touch listener first passes the
        // touch-up to the movement method itself.
        final boolean legacyMode = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
        final String privateImeOptions = editText.getPrivateImeOptions();
        // "-1" leaves touch handling of the field to the system
        final boolean disableIme = "-1".equals(privateImeOptions);

        // When the options are "-1", none of the touch or movement changes are made, but the menu
        // and focus listeners are still installed.
        if (!disableIme) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Keeps the system soft input from appearing when the field gains focus.
                editText.setShowSoftInputOnFocus(false);
                editText.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent event) {
                        InputMethodManager imm = (InputMethodManager)
                                context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                        if (drawer != null && drawer.isClosed()) {
                            drawer.openDrawer(true);
                        }

                        // Returning false lets the field still handle the touch itself, for
                        // example to place the cursor.
                        return false;
                    }
                });
            } else {

                editText.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent event) {
                        if (!legacyMode && event.getAction() == MotionEvent.ACTION_UP) {
                            try {
                                editText.getMovementMethod().onTouchEvent(editText,
                                        editText.getText(), event);
                            } catch (RuntimeException e) {
                                Log.e("", e.toString(), e);
                            }
                        }

                        try {
                            // Here the listener dispatches the event to the field itself and
                            // returns true, consuming it; failures are logged with an empty tag
                            // rather than thrown.
                            editText.onTouchEvent(event);
                        } catch (RuntimeException e) {
                            Log.e("", e.toString(), e);
                        }

                        InputMethodManager imm = (InputMethodManager)
                                context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                        if (drawer != null && drawer.isClosed()) {
                            drawer.openDrawer(true);
                        }

                        return true;
                    }
                });
            }

            // Cursor keys still move the cursor, but canSelectArbitrarily returning false turns
            // off arbitrary selection.
            editText.setMovementMethod(new ArrowKeyMovementMethod() {
                @Override
                public boolean canSelectArbitrarily() {
                    return false;
                }
            });
        }

        final MenuItem.OnMenuItemClickListener menuListener = new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                ClipboardManager clipboard = (ClipboardManager) context
                        .getSystemService(Context.CLIPBOARD_SERVICE);

                switch (item.getItemId()) {
                    // Clear empties the whole text; copy puts the whole text, not just the
                    // selection, on the clipboard.
                    case android.R.id.empty:
                        editText.getEditableText().clear();
                        break;
                    case android.R.id.copy:
                        clipboard.setText(editText.getText());
                        break;

                    case android.R.id.paste:
                        CharSequence clip = clipboard.getText();
                        if (clip != null && clip.length() > 0) {
                            int selStart = editText.getSelectionStart();
                            int selEnd = editText.getSelectionEnd();
                            // Inserts after the later selection end without replacing the selected
                            // text; with start 2 and end 5 the clip goes in at 5.
                            int start = Math.max(selStart, selEnd);
                            editText.getEditableText().insert(start, clip);
                        }
                        break;
                }
                return true;
            }
        };

        editText.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
            @Override
            public void onCreateContextMenu(ContextMenu menu, View view,
                    ContextMenu.ContextMenuInfo info) {
                // Rebuilds the menu on each open: clear and copy appear only for non-empty text,
                // and paste only when the clipboard has text, so the menu can end up empty.
                menu.clear();
                if (editText.getText().length() > 0) {
                    menu.add(0, android.R.id.empty, 0, StringResourceIds.clear_text)
                            .setOnMenuItemClickListener(menuListener);
                    menu.add(0, android.R.id.copy, 0, StringResourceIds.copy_all_text)
                            .setOnMenuItemClickListener(menuListener);
                }

                ClipboardManager clipboard = (ClipboardManager)
                        context.getSystemService(Context.CLIPBOARD_SERVICE);

                if (clipboard.hasText()) {
                    menu.add(0, android.R.id.paste, 0, StringResourceIds.paste_text)
                            .setOnMenuItemClickListener(menuListener);
                }
            }
        });

        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    EditText focusedEdit = (EditText) view;
                    // A field with "-1" options closes the drawer but still becomes the edit
                    // target.
                    if (disableIme) {
                        if (drawer != null && !drawer.isClosed()) {
                            drawer.closeDrawer();
                        }
                        setEditable(focusedEdit.getEditableText());
                    } else {
                        if (privateImeOptions != null) {
                            boolean found = false;
                            // Each option's first character is read as a digit panel index; with
                            // options "2,3" and panelIndex 0 no option matches, so onKey is called
                            // with 2.
                            String[] options = privateImeOptions.split(",");
                            // loop through options to see if there is a match
                            for (int i = 0; i < options.length; i++) {
                                if ((options[i].charAt(0) - '0') == panelIndex) {
                                    found = true;
                                    break;
                                }
                            }

                            if (!found) {
                                // switch to the first listed keyboard
                                onKey(options[0].charAt(0) - '0');
                            }
                        }
                        setEditable(focusedEdit.getEditableText());
                    }
                }
            }
        });
    }

    public void persistMode(Context context, boolean closed) {
        // Passing closed = true stores drawerOpen = false under the current orientation's key, and
        // saveState writes all of it.
        drawerOpen = !closed;
        // apply writes the edits in the background rather than blocking the caller.
        SharedPreferences prefs = SettingsStore.getPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        saveState(context, editor);
        editor.apply();
    }

    public void setDrawer(DrawerView drawer) {
        this.drawer = drawer;
    }

    protected void loadKeyState(int panel) {
        if (currentKeyboard != null && keyboardIds != null) {
            // A missing entry is created here, so after this call the panel has one whenever both
            // fields are set.
            KeyState state = keyStates.get(keyboardIds[panel]);
            if (state == null) {
                state = new KeyState(keyboardIds[panel]);
                keyStates.put(state.keyCode, state);
            }
            // Only toggles the keyboard reports having are copied; the others keep their stored
            // values.
            if (currentKeyboard.hasPrimaryState()) {
                state.primary = currentKeyboard.getPrimaryState();
            }
            if (currentKeyboard.hasSecondaryState()) {
                state.secondary = currentKeyboard.getSecondaryState();
            }
        }
    }

    protected void applyKeyState(int panel) {
        if (currentKeyboard != null && keyboardIds != null) {
            KeyState state = keyStates.get(keyboardIds[panel]);
            // Without a stored entry the keyboard is left as is and keys are not refreshed.
            if (state != null) {
                if (currentKeyboard.hasPrimaryState()) {
                    currentKeyboard.setPrimaryState(state.primary);
                }
                if (currentKeyboard.hasSecondaryState()) {
                    currentKeyboard.setSecondaryState(state.secondary);
                }
                // Redraws the keys so the restored toggles show.
                keyboardView.refreshKeys();
            }
        }
    }
}
