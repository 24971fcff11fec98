/*
 * Renders the current MathView into a PNG for sharing; ScreenContentItem calls writeContent with
 * the stream of its cache file. The bitmap matches the view's drawable area. Layers are painted in
 * order, each covering the last: background, grid, app-name caption, then the formula shifted by
 * the view's scroll offset.
 */
package us.evveno.android.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import java.io.FileOutputStream;

import us.evveno.android.common.ColorIds;
import us.evveno.android.StringResourceIds;
import us.evveno.android.math.MathView;

public class MathViewBitmap extends ScreenContentItem {

    public MathView mathView;

    public MathViewBitmap(android.support.v7.app.AppCompatActivity activity, MathView mathView) {
        super(activity);
        this.mathView = mathView;
    }

    @Override
    protected void writeContent(FileOutputStream os) {
        int width = this.mathView.getDrawWidth();
        int height = this.mathView.getDrawHeight();
        // ARGB_8888 uses four bytes per pixel; a zero width or height makes createBitmap throw,
        // and getFile catches and logs that.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        Resources resources = this.activity.getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();

        Paint textPaint = new Paint();
        textPaint.setColor(resources.getColor(ColorIds.squaresColor));
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setAntiAlias(true);
        // 15sp follows the user's font-size setting.
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                15.0f, displayMetrics));
        Drawable backgroundDrawable = resources.getDrawable(ColorIds.backgroundLight);
        backgroundDrawable.setBounds(0, 0, width, height);

        // Paint the background
        backgroundDrawable.draw(canvas);

        // Draw the background grid
        this.mathView.drawGrid(canvas, width, height);

        float padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8f, displayMetrics);
        // Drawn before the translate, so the caption stays at the bottom-left of the image, 8dp in
        // from the left and bottom edges.
        canvas.drawText(resources.getString(StringResourceIds.app_name), padding, height - padding,
                textPaint);

        // Draw the formula in the view and scroll
        canvas.translate(-this.mathView.getDrawX(), -this.mathView.getDrawY());
        // Read-only mode is on only while drawing, and the finally block switches it back even if
        // drawFormula throws.
        this.mathView.setReadOnly(true);
        try {
            this.mathView.drawFormula(canvas);
        } finally {
            this.mathView.setReadOnly(false);
        }

        // PNG is lossless, so Bitmap.compress ignores the quality argument.
        bitmap.compress(Bitmap.CompressFormat.PNG, 40 /* quality */, os);
    }
}
