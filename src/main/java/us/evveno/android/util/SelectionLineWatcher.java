package us.evveno.android.util;

import android.text.Selection;
import android.text.SpanWatcher;
import android.text.Spannable;
import android.text.Spanned;
import android.widget.TextView;

/**
 * Reports each move of a text view's cursor or selection to its range listener. The watcher sits
 * on the view's text as a span, so after setText replaces the text, attach must hook it again.
 */
public class SelectionLineWatcher implements SpanWatcher {
    private RangeChangeListener rangeListener;

    public SelectionLineWatcher(TextView view) {
        attach(view);
    }

    public void attach(TextView view) {
        Spannable text = (Spannable) view.getText();
        text.setSpan(this, 0, text.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
    }

    public void setRangeListener(RangeChangeListener rangeListener) {
        this.rangeListener = rangeListener;
    }

    @Override
    public void onSpanChanged(Spannable text, Object what, int ostart, int oend, int nstart, int nend) {
        if (what == Selection.SELECTION_END && rangeListener != null) {
            rangeListener.onRangeChanged(Selection.getSelectionStart(text), nstart);
        }
    }

    @Override
    public void onSpanAdded(Spannable text, Object what, int start, int end) {
    }

    @Override
    public void onSpanRemoved(Spannable text, Object what, int start, int end) {
    }
}
