/*
 * Moves the cursor into the argument field that holds a selection made in the combined text,
 * translating offsets by each field's end position in fragment.argEnds.
 */
package us.evveno.android.lib;

import android.text.Editable;
import android.text.Selection;
import android.widget.EditText;

class EditSelectionSync extends BaseSelectionWatcher {

    final FunctionTestFragment fragment;

    EditSelectionSync(final FunctionTestFragment fragment) {
        super(fragment);
        this.fragment = fragment;
    }

    @Override
    public void onSelectionChanged(String text, int selStart, int selEnd) {
        // Example: argEnds [5, 12], second field length 4, selection 9..10. Since 5 < 10 and 12 >=
        // 10, l = 8 and the cursor goes to 2, clamped to 0..4; selStart only steers scrolling, and
        // if no end reaches selEnd nothing moves.
        for (int i = 0; i < fragment.argEnds.size(); i++) {
            int end = fragment.argEnds.get(i);
            // Locate the editor field that contains the cursor
            if (end >= selEnd) {
                final EditText field = fragment.argFields.get(i);
                int l = end - field.length();
                int selStart2 = Math.max(selStart - l, 0);
                int selEnd2 = Math.min(selEnd - l, field.length());
                selEnd2 = Math.max(selEnd2, 0);
                // Focus the field if needed
                if (!field.hasFocus()) {
                    field.requestFocus();
                }
                // Move the cursor to the transposed position
                Editable editable = field.getEditableText();
                Selection.setSelection(editable, selEnd2, selEnd2);
                // Scroll editor to display the cursor
                field.bringPointIntoView(selStart2);
                field.bringPointIntoView(selEnd2);
                break;
            }
        }
    }
}
