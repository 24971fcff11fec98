package us.evveno.android.util;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import us.evveno.android.io.ThreadGuard;

/**
 * A ContentProvider that can provide content items by name.
 */
public class ShareContentProvider extends ContentProvider {
    /**
     * Replaced by the manifest authority in attachInfo. URIs built before the provider is attached
     * use this default.
     */
    public static String authority = "us.evveno.provider.Share";
    /**
     * Static and shared by registration callers and provider calls. Each single get or put is
     * synchronized.
     */
    public static Map<String,ContentItem> items =
            Collections.synchronizedMap(new HashMap<String,ContentItem>());

    /** Returns a Uri string for an item to be shared */
    public static Uri buildUri(String name) {
        // The name is not encoded, and lookups use only the last path segment, so a name must form
        // a single segment to be found.
        return Uri.parse(ContentResolver.SCHEME_CONTENT + "://" +
                authority + "/" + name);
    }

    /** Registers an item under a name so that it can be shared */
    public static void registerItem(String name, ContentItem item) {
        items.put(name, item);
    }

    @Override
    public void attachInfo(Context context, ProviderInfo info) {
        authority = info.authority;
        super.attachInfo(context, info);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // not implemented
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        // Returns null for names that were never registered.
        String name = uri.getLastPathSegment();
        ContentItem contentItem = items.get(name);
        if (contentItem == null)
            return null;
        return contentItem.getMimeType();
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // not implemented
        return null;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        String name = uri.getLastPathSegment();
        final ContentItem item = items.get(name);
        // Empty names and unregistered names both surface as FileNotFoundException to the caller.
        if (TextUtils.isEmpty(name) || item == null) {
            throw new FileNotFoundException();
        }
        try {
            // Slot 0 is the read end handed to the caller, and slot 1 is the write end filled in
            // the background. The method returns before writing finishes, and the reader blocks
            // until data arrives.
            final ParcelFileDescriptor[] descriptors = ParcelFileDescriptor.createPipe();
            ThreadGuard.executeTask(new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    FileOutputStream stream = new FileOutputStream(descriptors[1].getFileDescriptor());
                    try {
                        item.writeTo(stream);
                    }
                    catch (Exception e) {
                        // A failed write is only logged. The reader then sees a stream that ends
                        // early.
                        Log.w("ShareContentProvider", "Failure writing item into pipe", e);
                    }
                    finally {
                        try {
                            stream.close();
                            // Closing the write end is what lets the reader reach end of stream.
                            descriptors[1].close();
                        }
                        catch (IOException e) {
                            // ignore
                        }
                    }
                    return null;
                }
            });
            return new ParcelFileDescriptor(descriptors[0]);
        }
        catch (IOException e) {
            throw new FileNotFoundException("failure making pipe");
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        if (projection == null) {
            // Without a projection, the cursor reports the display name and size.
            projection = new String[] {
                OpenableColumns.DISPLAY_NAME,
                OpenableColumns.SIZE
            };
        }
        int nameIndex = -1;
        int sizeIndex = -1;
        // Only these two columns are filled. Any other requested column stays null in the row.
        for (int i = 0; i < projection.length; ++i) {
            if (OpenableColumns.DISPLAY_NAME.equals(projection[i])) {
                nameIndex = i;
            }
            if (OpenableColumns.SIZE.equals(projection[i])) {
                sizeIndex = i;
            }
        }
        String name = uri.getLastPathSegment();
        ContentItem item = items.get(name);

        MatrixCursor cursor = new MatrixCursor(projection);
        Object[] values = new Object[projection.length];
        // An unknown name yields a cursor with the requested columns but no rows.
        if (item != null) {
            for(int i = 0; i < values.length; i++) {
                if (i == nameIndex) {
                    values[i] = item.getName();
                }
                if (i == sizeIndex) {
                    // The size may be null, as when an item does not know its length.
                    values[i] = item.getSize();
                }
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        // not implemented
        return 0;
    }
}
