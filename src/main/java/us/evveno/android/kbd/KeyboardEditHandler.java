/*
 * Routes KeyboardView events into an Editable. Key codes become character inserts, deletes, shift
 * toggles or panel switches, and text and popup keys replace the current selection. The
 * constructor registers the handler as the view's action listener, so every callback lands here.
 * panelIndex, keyboardIds and switchView track which panel of a cycle is shown, and onKey,
 * setKeyboard and switchPanel keep them in step. An optional EditableHandler gets the first chance
 * at Enter and Backspace, and setEditable retargets later edits without rebuilding the handler.
 */
package us.evveno.android.kbd;

import android.text.Editable;
import android.text.Selection;

import java.util.Locale;

public class KeyboardEditHandler implements KeyboardActionListener {

  protected KeyboardView keyboardView;
  protected Editable editable;
  /**
   * Position of the shown keyboard within keyboardIds. -1 means no entry matched, so a forward
   * switch from -1 lands on 0.
   */
  public int panelIndex = -1;
  protected KeyboardLayout currentKeyboard;
  /**
   * May be null, in which case onKey and switchPanel never change the layout.
   */
  protected int[] keyboardIds;
  protected KeyboardSwitchView switchView;
  /**
   * Optional hook. When its onEnter or onBackspace returns true, the default edit is skipped.
   */
  protected EditableHandler keyInterceptor;

  public KeyboardEditHandler(KeyboardView keyboardView, Editable editable, int[] keyboardIds) {
    this.keyboardView = keyboardView;
    this.editable = editable;
    this.keyboardIds = keyboardIds;
    keyboardView.setOnKeyboardActionListener(this);
  }

  /**
   * Shift upper-cases the code point before it is narrowed to a char, so 97 inserts "A". The shift
   * state is left as it is after typing.
   */
  private void typeCharacter(int code, String text) {
    if (keyboardView.isShifted()) {
      code = Character.toUpperCase(code);
    }
    String str = String.valueOf((char) code);
    insertText(str);
  }

  private void toggleShift() {
    keyboardView.setShiftState(!keyboardView.isShifted());
  }

  private void resetKeyboard() {
    keyboardView.release();
  }

  /**
   * Index selects a panel. When keyboardIds is non-null it is used as an array index, so it must
   * be in range.
   */
  @Override
  public void onKey(int index) {
    panelIndex = index;
    if (keyboardIds != null) {
      setKeyboard(keyboardIds[index]);
    }
    if (switchView != null) {
      switchView.setSelected(index);
    }
  }

  @Override
  public void onKeyWithText(int primaryCode, String text) {
    // -5 deletes, -1 toggles shift, -3 releases the view, -6 and -100 do nothing and -2 moves to
    // the next panel. Any other code is typed as a character.
    if (primaryCode == -5) {
      // delete
      deleteText(text);
    } else if (primaryCode == -1) {
      toggleShift();
    } else if (primaryCode == -3) {
      resetKeyboard();
    } else if (primaryCode == -6 || primaryCode == -100) {
      // nothing happens
    } else if (primaryCode == -2) {
      switchPanel(true);
    } else {
      // Enter (code 10) goes to the interceptor first. If the interceptor does not consume it, the
      // newline still passes through insertText's blank-line rule.
      if (primaryCode == 10 && keyInterceptor != null) {
        if (keyInterceptor.onEnter(editable)) {
          return;
        }
      }
      typeCharacter(primaryCode, text);
    }
  }

  public void setEditable(Editable editable) {
    this.editable = editable;
  }

  /**
   * Replaces the selection with str and puts the caret just after it. A lone "\n" at a collapsed
   * caret is dropped when it would create an empty line.
   */
  protected void insertText(String str) {
    Editable editable = this.editable;
    int start = Selection.getSelectionStart(editable);
    int end = Selection.getSelectionEnd(editable);
    int selmin = Math.min(start, end);
    int selmax = Math.max(start, end);
    int len = editable.length();

    // A newline is refused in an empty text, at the start before a "\n", at the end after a "\n",
    // or in the middle when the break count below reaches 2.
    if (selmin == selmax && str.equals("\n")) {
      if (len == 0) return;
      if (selmin == 0) {
        // at beginning
        CharSequence cseq = editable.subSequence(selmin, selmin + 1);
        if (cseq.toString().equals("\n")) {
          return;
        }
      } else if (selmin == len){
        // at end
        CharSequence cseq = editable.subSequence(selmin - 1, selmin);
        if (cseq.toString().equals("\n")) {
          return;
        }
      } else {
        // middle
        int prevBreak = 0;
        CharSequence prevChar = editable.subSequence(selmin - 1, selmin);
        if (prevChar.toString().equals("\n")) {
          prevBreak++;
          if (selmin == 1) {
            prevBreak++;
          } else {
            CharSequence charBefore = editable.subSequence(selmin - 2, selmin - 1);
            if (charBefore.toString().equals("\n")) {
              prevBreak++;
            }
          }
        }
        int nextBreak = 0;
        CharSequence nextChar = editable.subSequence(selmin, selmin + 1);
        if (nextChar.toString().equals("\n")) {
          nextBreak++;
          if (selmin == len - 1) {
            nextBreak++;
          } else {
            CharSequence charAfter = editable.subSequence(selmin + 1, selmin + 2);
            if (charAfter.toString().equals("\n")) {
              nextBreak++;
            }
          }
        }
        if (prevBreak + nextBreak >= 2) {
          return;
        }
      }
    }

    editable.replace(selmin, selmax, str);
    // Clamped so the caret never passes the end of the text.
    Selection.setSelection(editable, Math.min(selmin + str.length(), editable.length()));
  }

  @Override
  public void onText(String text, String popup) {
    if (popup == null) {
      if (keyboardView.isShifted()) {
        text = text.toUpperCase(Locale.US);
      }
      insertText(text);
    } else {
      onPopupAction(text, popup, null, null);
    }
  }

  @Override
  public void onPopupAction(String text, String popup, String before, String after) {
    if (keyboardView.isShifted()) {
      text = text.toUpperCase(Locale.US);
    }
    if (popup == null && before == null && after == null) {
      insertText(text);
    } else {
      Editable editable = this.editable;
      int start = Selection.getSelectionStart(editable);
      int end = Selection.getSelectionEnd(editable);
      int selmin = Math.min(start, end);
      int selmax = Math.max(start, end);

      if (selmin == selmax && before != null) {
        int beforeLen = before.length();
        // The selmin >= beforeLen test keeps subSequence from starting below 0.
        if (selmin >= beforeLen && before.equals(editable.subSequence(selmin - beforeLen, selmin).toString())) {
          selmin = selmin - beforeLen;
        }
        if (after != null) {
          int afterLen = after.length();
          if (selmax + afterLen <= editable.length() && after.equals(editable.subSequence(selmax, selmax + afterLen).toString())) {
            selmax = selmax + afterLen;
          }
        }
      }
      if (popup == null) {
        editable.replace(selmin, selmax, text);
      } else {
        editable.replace(selmin, selmax, text + popup);
      }
      // The caret goes after text, so any popup suffix stays to its right. For text "(" and popup
      // ")" the result is "(|)".
      Selection.setSelection(editable, Math.min(selmin + text.length(), editable.length()));
    }
  }

  @Override
  public void onSwipeLeft() {
    // Swipe left moves back one panel, while swipe right moves forward.
    switchPanel(false);
  }

  @Override
  public void onSwipeDown() {
  }

  @Override
  public void onLongPress(int primaryCode) {
  }

  public void setKeyboardSwitch(KeyboardSwitchView switchView) {
    this.switchView = switchView;
  }

  public void setKeyInterceptor(EditableHandler keyInterceptor) {
    this.keyInterceptor = keyInterceptor;
  }

  /**
   * Loads the layout and caches it. panelIndex is then found by a linear search: a repeated id
   * leaves the last match, and an absent id gives -1.
   */
  public void setKeyboard(int resId) {
    keyboardView.setKeyboardResource(resId);
    keyboardView.release();
    currentKeyboard = keyboardView.getKeyboard();
    if (keyboardIds != null) {
      panelIndex = -1;
      for (int i = 0; i < keyboardIds.length; i++) {
        if (keyboardIds[i] == resId) {
          panelIndex = i;
        }
      }
    }
  }


  /**
   * Wraps in both directions. With 3 panels, backward from 0 gives (0-1+3)%3 = 2, and backward
   * from -1 gives 1.
   */
  public void switchPanel(boolean forward) {
    if (keyboardIds != null && keyboardIds.length > 0) {
      int index = forward ? (panelIndex + 1) % keyboardIds.length
          : (panelIndex - 1 + keyboardIds.length) % keyboardIds.length;
      onKey(index);
    }
  }

  @Override
  public void onSwipeUp() {
  }

  @Override
  public void onSwipeRight() {
    switchPanel(true);
  }

  @Override
  public void onModifierChanged(int modifiers) {
  }

  public void deleteText(String str) {
    Editable editable = this.editable;
    // The interceptor is asked only for a plain backspace (str null). A non-null str bypasses it.
    if (editable != null && (str != null || keyInterceptor == null || !keyInterceptor.onBackspace(editable))) {
      int start = Selection.getSelectionStart(editable);
      int end = Selection.getSelectionEnd(editable);
      // A negative start also enters this branch, but start > 0 then fails, so nothing is deleted.
      if (start < 0 || start == end) {
        if (start > 0) {
          if (str == null) {
            editable.delete(start - 1, start);
          } else {
            int strLen = str.length();
            // With a collapsed caret, str is removed only when the text just before the caret
            // equals it, and otherwise nothing changes.
            if (start >= strLen && str.equals(editable.subSequence(start - strLen, start).toString())) {
              editable.delete(start - strLen, start);
            }
          }
        }
      } else {
        // A non-empty selection is deleted whole, whatever str is.
        editable.delete(Math.min(start, end), Math.max(start, end));
      }
    }
  }
}
