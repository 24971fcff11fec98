/*
 * Base for file tasks that run as Runnables. The constructor opens the app preferences and points
 * a FileBrowser at the last used folder. Subclasses call saveLastFolder after an operation so the
 * folder is remembered.
 */
package us.evveno.android.io;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;

import java.io.File;

import us.evveno.android.util.Environment2;
import us.evveno.android.util.SettingsStore;

public abstract class FileSelector implements Runnable {
    protected Activity activity;
    protected SharedPreferences preferences;
    protected FileBrowser browser;

    public FileSelector(Activity activity, String fallbackName, String extension) {
        this.activity = activity;
        this.preferences = SettingsStore.getPrefs(activity);
        File folder = getLastFolder();
        this.browser = new FileBrowser(folder, fallbackName, extension);
    }

    public File getLastFolder() {
        File root = getStorageRoot();
        // Only a folder name is stored, and it is resolved against the storage root. When nothing
        // is saved, the default name depends on the device check.
        String dirName = preferences.getString("lastFolder", getDefaultFolderName());
        return new File(root, dirName);
    }

    public String getDefaultFolderName() {
        return Environment2.isNookDevice() ? "My Files" : "Download";
    }

    public File getStorageRoot() {
        // Flagged devices before API 14 use a fixed mount path instead of the external storage
        // directory.
        if (Environment2.isNookDevice() && Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return new File("/mnt/media");
        } else {
            return Environment.getExternalStorageDirectory();
        }
    }

    public void saveLastFolder() {
        // Only the folder's own name is kept, not its full path.
        SettingsStore.setLastFolder(preferences, browser.directory.getName());
    }

    public FileBrowser getBrowser() {
        return browser;
    }
}
