package us.evveno.android.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import us.evveno.android.io.FileBrowser;
import us.evveno.android.io.FileSelector;

/** File pickers over a FileSelector's folder. */
public class FileDialogs {

    /** Lists the folder's files; picking one runs the task on it, on its own thread. */
    public static Dialog createLoadDialog(Activity activity, final FileSelector task) {
        final FileBrowser browser = task.getBrowser();
        final String[] names = browser.listFileNames();
        return new AlertDialog.Builder(activity)
                .setTitle(browser.directory.getPath())
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        browser.fileName = names[which];
                        new Thread(task).start();
                    }
                })
                .create();
    }
}
