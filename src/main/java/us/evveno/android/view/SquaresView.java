/*
 * Draws a grid of evenly spaced horizontal and vertical lines over the whole view in the theme's
 * squares color. The spacing is 29dp converted with display metrics that
 * ScreenUtil.applyDensityScale adjusts, times scale, which init sets to 1. drawSquares can also
 * draw onto another canvas at a given size.
 */
package us.evveno.android.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import us.evveno.android.common.ColorIds;
import us.evveno.android.util.ScreenUtil;

public class SquaresView extends View {

  private Paint paint;
  private DisplayMetrics metrics;
  private float scale;
  private int squareSize;

  public SquaresView(Context context) {
    super(context);
    init();
  }

  public SquaresView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public SquaresView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init();
  }

  void init() {
    Resources resources = getResources();
    this.metrics = new DisplayMetrics();
    // The metrics are copied first, so the density adjustment leaves the resources' own metrics
    // unchanged.
    metrics.setTo(resources.getDisplayMetrics());
    ScreenUtil.applyDensityScale(metrics, resources.getConfiguration());
    this.scale = 1.0f;
    // The cast truncates, so a converted 43.5 pixels becomes 43.
    this.squareSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 29, metrics);

    this.paint = new Paint();
    paint.setAntiAlias(true);
    int color = resources.getColor(ColorIds.squaresColor);
    paint.setColor(color);
    paint.setStrokeWidth(1);
  }

  public void drawSquares(Canvas canvas, float width, float height) {
    final float step = squareSize * scale;

    // Lines start half a step in: with step 29 and height 100 they fall at 14.5, 43.5 and 72.5. A
    // size under half a step draws no lines in that direction.
    for (float dy = step / 2; dy < height; dy += step) {
      canvas.drawLine(0, dy, width, dy, paint);
    }

    for (float dx = step / 2; dx < width; dx += step) {
      canvas.drawLine(dx, 0, dx, height, paint);
    }
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);

    drawSquares(canvas, getWidth(), getHeight());
  }

}
