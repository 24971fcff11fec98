/*
 * Contract for shareable content: a file name, a byte size, a MIME type and a way to stream the
 * bytes into a file.
 */
package us.evveno.android.util;

import java.io.FileOutputStream;
import java.io.IOException;

public interface ContentItem {
    String getName();

    Long getSize();

    void writeTo(FileOutputStream stream) throws IOException;

    String getMimeType();
}
