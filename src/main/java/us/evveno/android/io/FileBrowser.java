/*
 * Holds a current folder, a file name and an extension filter, and lists what a file picker shows:
 * the matching files in the folder and the folders beside it, each sorted case-insensitively.
 */
package us.evveno.android.io;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class FileBrowser {
    public File directory;
    public String fileName;
    public String extension;

    public FileBrowser(File directory, String fileName, String extension) {
        this.directory = directory;
        this.fileName = fileName;
        this.extension = extension;
    }

    public File getFile() {
        return new File(directory, fileName);
    }

    public String[] listFileNames() {
        List<String> names = new ArrayList<String>();
        // When listFiles returns null, as for a missing or unreadable folder, the result is an
        // empty array.
        File[] files = directory.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile() && !file.isHidden()) {
                    String name = file.getName();
                    // Only the file name is lowercased, so the extension must be given in
                    // lowercase. With ".txt", "Expr.TXT" matches, and a null extension accepts
                    // every file.
                    if (extension == null || name.toLowerCase(Locale.US).endsWith(extension)) {
                        names.add(name);
                    }
                }
            }
            Collections.sort(names, String.CASE_INSENSITIVE_ORDER);
        }
        return names.toArray(new String[names.size()]);
    }

    public String[] listDirectoryNames() {
        List<String> names = new ArrayList<String>();
        // Lists the subfolders of the current folder's parent, which are its siblings plus itself,
        // so the picker can switch between them.
        File[] files = directory.getParentFile().listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory() && !file.isHidden()) {
                    String name = file.getName();
                    names.add(name);
                }
            }
            Collections.sort(names, String.CASE_INSENSITIVE_ORDER);
        }
        return names.toArray(new String[names.size()]);
    }
}
