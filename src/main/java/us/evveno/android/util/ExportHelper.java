/*
 * Builds the menu action that loads expressions from external storage. On a click it first checks
 * that storage can at least be read, then opens a load dialog whose chosen file goes to a new
 * ExpressionLoadTask. That task is bound to the activity and the keyboard controller.
 */
package us.evveno.android.util;

import android.app.Activity;
import android.os.Environment;
import android.view.MenuItem;
import android.widget.Toast;

import us.evveno.android.StringResourceIds;
import us.evveno.android.io.ExpressionLoadTask;
import us.evveno.android.keypad.BaseKeyboardController;

public class ExportHelper {

  public static MenuItem.OnMenuItemClickListener createLoadListener(
      final Activity activity, final BaseKeyboardController controller) {
    return new MenuItem.OnMenuItemClickListener() {
      @Override
      public boolean onMenuItemClick(MenuItem item) {
        // Passing false asks only for readable storage, so a read-only mount still lets the dialog
        // open.
        if (checkExternalStorage(activity, false)) {
          ExpressionLoadTask task = new ExpressionLoadTask(activity, controller);
          FileDialogs.createLoadDialog(activity, task).show();
        }
        // Returns true on every path, so the click counts as handled even when storage is
        // unavailable.
        return true;
      }
    };
  }

  /**
   * Nook devices skip the check and always pass. With writable true only MEDIA_MOUNTED passes;
   * with false MEDIA_MOUNTED_READ_ONLY passes too.
   */
  public static boolean checkExternalStorage(Activity context, boolean writable) {
    if (!Environment2.isNookDevice()) {
      String storageState = Environment.getExternalStorageState();
      // With writable false and state MEDIA_MOUNTED_READ_ONLY, the first test is true but the
      // second is false, so the check passes; with writable true the same state fails.
      if (!Environment.MEDIA_MOUNTED.equals(storageState) &&
          (writable || !Environment.MEDIA_MOUNTED_READ_ONLY.equals(storageState))) {
        String errorText = context.getString(StringResourceIds.storage_is_not_available_text);
        // The raw state is appended, so a removed card shows the message followed by " [removed]".
        errorText += " [" + storageState + "]";
        Toast.makeText(context, errorText, Toast.LENGTH_LONG).show();
        return false;
      }
    }

    return true;
  }

}
