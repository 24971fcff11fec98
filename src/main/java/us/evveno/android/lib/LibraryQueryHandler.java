/*
 * Runs content provider operations for a library list off the main thread through
 * AsyncQueryHandler, using the activity's content resolver. Its update callback has an empty body,
 * so a finished update triggers nothing here.
 */
package us.evveno.android.lib;

import android.app.Activity;
import android.content.AsyncQueryHandler;

/**
 * A helper to run updates on the library content provider.
 * 
 */
final class LibraryQueryHandler extends AsyncQueryHandler {
    final LibraryListFragment fragment;
    private Activity activity;

    public LibraryQueryHandler(LibraryListFragment libraryFragment,
            Activity contextActivity) {
        super(contextActivity.getContentResolver());
        this.fragment = libraryFragment;
        this.activity = contextActivity;
    }

    @Override
    protected void onUpdateComplete(int token, Object cookie,
            int result) {
    }
}
