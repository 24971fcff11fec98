/*
 * Posted when loading ends: hides the progress bar, shows the error view only if the view holds an
 * ErrorInfo, and redraws.
 */
package us.evveno.android.graph;

import android.view.View;

final class Table3DHideRunnable implements Runnable {

    final Table3DView view;

    Table3DHideRunnable(Table3DView view) {
        this.view = view;
    }

    @Override
    public void run() {
        if (view.progressBar != null) {
            view.progressBar.setVisibility(View.GONE);
        }
        if (view.errorView != null) {
            view.errorView.setVisibility(view.errorInfo == null ? View.GONE : View.VISIBLE);
        }
        view.invalidate();
    }
}
