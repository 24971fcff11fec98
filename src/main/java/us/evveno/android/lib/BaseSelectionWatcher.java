package us.evveno.android.lib;

import us.evveno.android.math.MathSelectionListener;

/**
 * Listens to the preview's math view and hands a tapped position of the previewed text to the
 * field it came from.
 */
abstract class BaseSelectionWatcher implements MathSelectionListener {
    final BaseLibraryFragment fragment;

    BaseSelectionWatcher(BaseLibraryFragment fragment) {
        this.fragment = fragment;
    }

    public abstract void onSelectionChanged(String text, int start, int end);

    @Override
    public void onItemTapped(int index) {
    }

    @Override
    public void onItemSelected(int index, boolean focus) {
    }

    @Override
    public void onLinkTapped(String label, int cursorStart, int cursorEnd) {
        onSelectionChanged(label, cursorStart, cursorEnd);
    }
}
