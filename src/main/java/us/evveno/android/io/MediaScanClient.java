/*
 * Asks the media scanner to index one file and then disconnects. setConnection must be given the
 * connection before the scanner connects, because both callbacks use it. On connect, the scan of
 * the stored path and MIME type starts, and on completion the connection is closed.
 */
package us.evveno.android.io;

import android.media.MediaScannerConnection;
import android.net.Uri;
import android.util.Log;

public class MediaScanClient implements MediaScannerConnection.MediaScannerConnectionClient {
    protected MediaScannerConnection connection;
    protected String path;
    protected String mimeType;

    public MediaScanClient(String path, String mimeType) {
        this.path = path;
        this.mimeType = mimeType;
    }

    public void setConnection(MediaScannerConnection connection) {
        this.connection = connection;
    }

    @Override
    public void onMediaScannerConnected() {
        Log.i("ExternalStorage", "Scan... " + path);
        connection.scanFile(path, mimeType);
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        Log.i("ExternalStorage", "Scanned " + path + " -> uri=" + uri);
        connection.disconnect();
    }
}
