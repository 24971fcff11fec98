/*
 * Loads a text file picked through the inherited file browser into an editor, reading on the
 * calling thread and applying the result on the UI thread. run reads the file and saves its folder
 * as the last used one. It then posts a UI update that replaces the text and shows a toast with
 * the outcome.
 */
package us.evveno.android.io;

import android.app.Activity;
import android.text.Editable;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import us.evveno.android.keypad.BaseKeyboardController;
import us.evveno.android.util.RunOnUiThread;

public class ExpressionLoadTask extends FileSelector {
    TextView textView;
    BaseKeyboardController editor;
    private char[] buffer;

    public ExpressionLoadTask(Activity activity, BaseKeyboardController editor) {
        super(activity, "expr.txt", ".txt");
        this.editor = editor;
    }

    @Override
    public void run() {
        File file = browser.getFile();
        String tmpText = "";
        int count = 0;
        if (file.exists()) {
            String absolutePath = file.getAbsolutePath();
            long length = file.length();
            // The buffer is sized from the file's byte length and filled by a single read. count
            // holds how many chars came back, or -1 for an empty file.
            buffer = new char[(int) length];
            tmpText = "Loaded from " + absolutePath;
            FileReader r = null;
            try {
                r = new FileReader(file);
                count = r.read(buffer);
            } catch (IOException e) {
                tmpText = "Failed " + e.getMessage();
                e.printStackTrace();
            } finally {
                if (r != null) {
                    try {
                        r.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            tmpText = "File does not exist";
        }
        saveLastFolder();
        // Only a positive count replaces the text, so an empty or failed read leaves the editor as
        // it was while the toast still reports the message. For example, 12 chars read gives the
        // first 12 chars of the buffer.
        final boolean loaded = count > 0;
        final String text = loaded ? new String(buffer, 0, count) : "";
        final String result = tmpText;
        new RunOnUiThread(activity) {
            @Override
            public void execute() {
                if (loaded) {
                    if (textView != null) {
                        Editable editable = textView.getEditableText();
                        editable.replace(0, editable.length(), text);
                    } else {
                        editor.setText(text);
                    }
                }
                Toast.makeText(activity, result, Toast.LENGTH_LONG).show();
            }
        }.post();
    }
}
