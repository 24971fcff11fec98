/*
 * Shares a model's current text as a plain-text item named after the activity title. The text is
 * read when writeTo is called, not when the item is built.
 */
package us.evveno.android.util;

import android.app.Activity;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

import us.evveno.android.keypad.EntryListModel;

/** ContentItem to share the text of a model */
public class TextShareItem implements ContentItem {
    private Activity activity;
    private EntryListModel<?> source;

    public TextShareItem(Activity activity, EntryListModel<?> source) {
        this.activity = activity;
        this.source = source;
    }

    @Override
    public String getName() {
        // A title of "Results" gives "Results.txt".
        return this.activity.getTitle() + ".txt";
    }

    @Override
    public void writeTo(FileOutputStream stream) throws IOException {
        OutputStreamWriter writer;
        String text = source.getText();

        // Uses the platform default charset. Closing the writer also closes the given stream.
        writer = new OutputStreamWriter(stream);
        try {
            writer.write(text);
        }
        finally {
            writer.close();
        }
    }

    @Override
    public Long getSize() {
        // Unknown size, so the provider's size column is null for this item.
        return null;
    }

    @Override
    public String getMimeType() {
        return "text/plain";
    }
}
