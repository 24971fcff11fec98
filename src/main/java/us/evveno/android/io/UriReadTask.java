/*
 * Opens a content URI read-only, passes its file descriptor to the subclass's process method, then
 * closes it. If the URI cannot be opened, the error is logged and process is never called.
 * IOExceptions from process are logged. The descriptor is closed after process returns or throws,
 * so process must not keep it.
 */
package us.evveno.android.io;

import android.app.Activity;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;

public abstract class UriReadTask implements Runnable {
    protected Activity activity;
    protected Uri uri;

    public UriReadTask(Activity activity, Uri uri) {
        this.activity = activity;
        this.uri = uri;
    }

    public abstract void process(FileDescriptor fd) throws IOException;

    @Override
    public void run() {
        ParcelFileDescriptor pfd;
        try {
            pfd = activity.getContentResolver().openFileDescriptor(uri, "r");
        } catch (FileNotFoundException e) {
            Log.e("GetContentTask", "File not found", e);
            return;
        }
        final FileDescriptor fd = pfd.getFileDescriptor();
        try {
            process(fd);
        } catch (IOException e) {
            Log.e("GetContentTask", "IOException", e);
        } finally {
            try {
                pfd.close();
            } catch (IOException ignore) {
            }
        }
    }
}
