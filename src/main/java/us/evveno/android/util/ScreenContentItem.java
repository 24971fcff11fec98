/*
 * Shareable PNG content drawn from the screen: subclasses write into a stream through
 * writeContent, and getFile writes that once into a cache file that getSize and writeTo then read.
 * The file name comes from the action bar title.
 */
package us.evveno.android.util;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;


public abstract class ScreenContentItem implements ContentItem {

    protected android.support.v7.app.AppCompatActivity activity;
    private File cachedFile;

    public ScreenContentItem(android.support.v7.app.AppCompatActivity activity) {
        this.activity = activity;
    }

    protected abstract void writeContent(FileOutputStream outputStream);

    @Override
    public String getMimeType() {
        return "image/png";
    }

    @Override
    public String getName() {
        // Relies on the activity having a support action bar with a title set.
        return activity.getSupportActionBar().getTitle().toString() + ".png";
    }

    /**
     * Synchronised so that concurrent callers write the file only once. On any failure the error
     * is logged and null is returned; cachedFile stays null, so the next call tries again.
     */
    public synchronized File getFile() {
        if (cachedFile == null) {
            File file = new File(activity.getCacheDir(), getName());
            try {
                FileOutputStream outputStream = new FileOutputStream(file);
                try {
                    this.writeContent(outputStream);
                } finally {
                    // The stream is closed even when writeContent throws; the exception then
                    // reaches the catch below.
                    outputStream.close();
                }
                // The cache file is removed when the JVM exits normally.
                file.deleteOnExit();
                cachedFile = file;
            } catch (Exception e) {
                Log.w("ScreenContentItem", "Failure writing item into file", e);
            }
        }
        return cachedFile;
    }

    @Override
    public Long getSize() {
        File file = this.getFile();
        // null when the file could not be written.
        return file == null ? null : Long.valueOf(file.length());
    }

    @Override
    public void writeTo(FileOutputStream out) throws IOException {
        File in = this.getFile();
        // Writes nothing if the file could not be produced.
        if (in != null) {
            FileInputStream inputStream = new FileInputStream(in);
            try {
                byte[] buffer = new byte[1024];
                int readCount;
                // read returns -1 at the end of the file, which ends the loop; the file is copied
                // in 1 KB chunks.
                while ((readCount = inputStream.read(buffer)) > 0) {
                    out.write(buffer, 0, readCount);
                }
            } finally {
                inputStream.close();
            }
        }
    }
}
