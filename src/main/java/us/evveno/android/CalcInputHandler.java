/*
 * Links the calculator's keyboard controller and math display to CalcActivity. An edit in the
 * expression field updates the current entry and redraws the display, and a tap or cursor move in
 * the display is pushed back to the field. The entry list, with maxEntries set to 20, is itself
 * passed as the MathRequest for refreshDisplay, and activity.lastExpression stops unchanged text
 * from being processed twice.
 */
package us.evveno.android;

import android.text.Editable;
import android.text.Selection;

import us.evveno.android.keypad.BaseKeyboardController;
import us.evveno.android.math.Cell;
import us.evveno.android.math.MathRequest;
import us.evveno.android.math.MathSelectionListener;

final class CalcInputHandler extends BaseKeyboardController
        implements MathSelectionListener {
    
    final CalcActivity activity;
        
    public CalcInputHandler(final CalcActivity activity, 
            final MathRequest mathRequest) {
        super(mathRequest);
        this.activity = activity;
        maxEntries = 20;
    }

    @Override
    public void refresh() {
        activity.refreshMathView();
    }

    /**
     * Out-of-range indices are ignored. For a valid one, the tapped cell's text is stored back at
     * its index and shown in the field, then the display is redrawn.
     */
    @Override
    public void onItemTapped(int index) {
    	if (index >= 0 && index < entries.size()) {
	        String str = ((Cell) entries.getEntry(index)).getText();
	        if (str != null) {
	        	entries.replaceEntry(index, str);
	            displayCell(str, -1);
	            refresh();
	        }
    	}
    }

    @Override
    public void onCursorMoved(final int e, final int o) {
        activity.mathView.setFocusedElement(o);
    }

    @Override
    public void onItemSelected(final int index, final boolean showHints) {
        if (showHints && index >= 0 && activity.exprText != null)
            moveToCell(index, null);
    }

    @Override
    public void displayCell(final String exprText, final int selectedElement) {
        activity.setExpressionText(exprText, selectedElement);
    }

    /**
     * Caps the cursor at the field length so the index cannot run past the text. It scrolls to the
     * link position first and then to the cursor, so the cursor ends up visible.
     */
    @Override
    public void onLinkTapped(final String exprText, final int index, final int selectedElement) {
        final int sel = Math.min(selectedElement, activity.exprText.length());
        Selection.setSelection(activity.exprText.getEditableText(), sel, sel);
        activity.exprText.bringPointIntoView(index);
        activity.exprText.bringPointIntoView(sel);
    }

    /**
     * Acts only when the text differs from lastExpression, so repeated callbacks for the same text
     * do nothing. The cursor is copied into the current cell when the selection end is not -1. It
     * returns true in every case.
     */
    @Override
    public boolean handleEdit(Editable s) {
        final String text = activity.exprText.getText()
                .toString();
        if (!activity.lastExpression.equals(text) && entries != null) {
        	entries.setCurrentEntry(text, false);
            
            int sel = Selection.getSelectionEnd(s);
            if (sel != -1)
                ((Cell) entries.getCurrent()).setCursor(sel);
            
            activity.refreshDisplay((MathRequest) entries, activity.mathView);
            activity.lastExpression = text;
        }
        return true;
    }
}
