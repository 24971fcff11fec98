/*
 * Builds the CSV export dialog: the share_csv layout is shown with start and step values taken
 * from the export task, and OK reads the rows field, sets the row count and starts the task on a
 * new thread. The caller must show the returned dialog.
 */
package us.evveno.android.util;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import us.evveno.android.R;
import us.evveno.android.StringResourceIds;
import us.evveno.android.ViewIds;
import us.evveno.android.io.ExportCsvTask;

public class ShareCsvDialog extends ErrorReportDialogs {
    public static android.support.v7.app.AlertDialog createDialog(Context context, final ExportCsvTask exportTask) {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(context);

        builder.setTitle(StringResourceIds.save_table_as_csv_menu);
        LayoutInflater factory = (LayoutInflater)context.getSystemService(
            Context.LAYOUT_INFLATER_SERVICE);
        View layout = factory.inflate(R.layout.share_csv, null);
        builder.setView(layout);

        final TextView startView = (TextView)layout.findViewById(ViewIds.startValue);
        final TextView stepView = (TextView)layout.findViewById(ViewIds.stepValue);
        startView.setText(exportTask.getXText());
        stepView.setText(exportTask.getStepText());

        final TextView rowsView = (TextView)layout.findViewById(ViewIds.rowsValue);
        builder.setPositiveButton(StringResourceIds.ok_button,
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Only the rows field is read back when OK is pressed.
                    String rows = rowsView.getText().toString();
                    try {
                        exportTask.setRowCount(Integer.parseInt(rows));
                    } catch (Exception e) {
                        // Empty, non-numeric or out-of-range input falls back to 20 rows.
                        exportTask.setRowCount(20);
                    }
                    // A new thread keeps the export off the UI thread.
                    new Thread(exportTask).start();
                }
            });

        // A null listener makes Cancel just dismiss the dialog.
        builder.setNegativeButton(StringResourceIds.cancel_button, null);
        return builder.create();
    }
}
