package us.evveno.android.lib;

import android.text.Editable;
import android.text.Selection;
import android.widget.EditText;

import us.evveno.android.keypad.BaseKeyboardController;
import us.evveno.android.math.Cell;
import us.evveno.android.math.MathRequest;

/**
 * Keyboard controller for the expression box of a library screen: the box edits the selected
 * line of the request, whose lines the preview shows.
 */
class ExpressionInputHelper extends BaseKeyboardController {
    final BaseLibraryFragment fragment;
    final EditText editText;

    ExpressionInputHelper(BaseLibraryFragment fragment, MathRequest request, EditText editText, int maxEntries) {
        super(request);
        this.fragment = fragment;
        this.editText = editText;
        this.maxEntries = maxEntries;
    }

    /** With wrapping, a new line past maxEntries drops the oldest one. */
    public void setWrappingEnabled(boolean enabled) {
        setWrapping(enabled);
    }

    @Override
    public void refresh() {
        fragment.reload(fragment.request, fragment.editor);
    }

    @Override
    public void displayCell(String text, int cursor) {
        fragment.setText(text);
        int sel = cursor < 0 || cursor > editText.length() ? editText.length() : cursor;
        Selection.setSelection(editText.getEditableText(), sel, sel);
    }

    @Override
    public boolean handleEdit(Editable s) {
        String text = editText.getText().toString();
        if (!text.equals(fragment.lastExpression)) {
            entries.setCurrentEntry(text, false);
            int sel = Selection.getSelectionEnd(s);
            if (sel != -1)
                ((Cell) entries.getCurrent()).setCursor(sel);
            fragment.lastExpression = text;
            refresh();
        }
        return true;
    }
}
