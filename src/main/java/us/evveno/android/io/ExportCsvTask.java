/*
 * Shares a table's visible data as CSV text through the system share chooser. The constructor
 * snapshots the table's first visible x value, both raw and formatted, and its y step as text.
 * Later, run asks the table view for CSV that starts at that x and has rowCount rows, so
 * setRowCount must be called before run.
 */
package us.evveno.android.io;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import java.math.BigDecimal;

import us.evveno.android.graph.ExpressionList;
import us.evveno.android.graph.Table2DView;
import us.evveno.android.StringResourceIds;

public class ExportCsvTask extends FileSelector {
    Table2DView tableView;
    ExpressionList series;
    private String xText;
    private String stepText;
    private int rowCount;
    long startX;

    public ExportCsvTask(Activity activity, ExpressionList series, Table2DView tableView) {
        super(activity, "table.csv", ".csv");
        this.series = series;
        this.tableView = tableView;

        // The step's own scale sets the number of decimals, so a step of 0.25 (scale 2) is
        // formatted with two decimals.
        BigDecimal yStep = tableView.getStepY();
        long[] ranges = tableView.visibleRange(0);
        xText = tableView.formatStep(ranges[0]);
        stepText = tableView.formatNumber(yStep, yStep.scale());
        startX = ranges[0];
    }

    /**
     * rowCount stays 0 unless it is set before run.
     */
    public void setRowCount(int rowCount) {
        this.rowCount = rowCount;
    }

    public String getXText() {
        return xText;
    }

    public String getStepText() {
        return stepText;
    }

    @Override
    public void run() {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/csv");
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The name offered to the receiving app comes from the activity title, not from the
        // fallback name passed to the superclass.
        String fileName = activity.getTitle() + ".csv";
        shareIntent.putExtra(Intent.EXTRA_TITLE, fileName);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, fileName);

        shareIntent.putExtra(Intent.EXTRA_TEXT, tableView.exportCsv(series, startX, rowCount));

        Intent chooserIntent = Intent.createChooser(shareIntent,
                activity.getString(StringResourceIds.save_table_as_csv_menu));
        // When no app can take the share, the exception is dropped and nothing is shown to the
        // user.
        try {
            activity.startActivity(chooserIntent);
        } catch (ActivityNotFoundException ignore) {
        }
    }
}
