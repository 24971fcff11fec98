/*
 * Renders the visible part of the graph into a PNG written to the given stream, and stamps the app
 * name in the lower-left corner. The label paint copies the graph view's text paint and is then
 * adjusted, so the view's own paint stays unchanged.
 */
package us.evveno.android.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import java.io.FileOutputStream;

import us.evveno.android.StringResourceIds;
import us.evveno.android.graph.GraphView;

public class GraphImageWriter extends ScreenContentItem {

  private GraphView graphView;

  public GraphImageWriter(android.support.v7.app.AppCompatActivity activity, GraphView graphView) {
    super(activity);
    this.graphView = graphView;
  }

  @Override
  protected void writeContent(FileOutputStream stream) {
    final int width = graphView.getWidth();
    final int height = graphView.getClientHeight();
    final Bitmap graphImage = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    final Canvas output = new Canvas(graphImage);
    final Resources resources = activity.getResources();
    final DisplayMetrics metrics = resources.getDisplayMetrics();

    // p initialization
    Paint p = new Paint(graphView.getTextPaint());
    // Left alignment makes drawText's x the label's left edge, and clearing the path effect keeps
    // any effect from the graph paint out of the label.
    p.setTextAlign(Paint.Align.LEFT);
    p.setAntiAlias(true);
    p.setPathEffect(null);
    // The label size is 15sp, so it follows the user's font scale, while the margin below is 8dp
    // and does not.
    p.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15, metrics));

    // graph image
    output.translate(-graphView.getScrollX(), -graphView.getScrollY());
    // The canvas is shifted back by the scroll offset so the scrolled-to region lands at the
    // bitmap origin. It is then shifted forward again so the label is placed in bitmap
    // coordinates.
    graphView.draw(output);
    output.translate(graphView.getScrollX(), graphView.getScrollY());
    
    // app name
    float margin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, metrics);
    String appName = resources.getString(StringResourceIds.app_name);
    // The y value is the text baseline, so the label sits 8dp above the bottom edge and 8dp in
    // from the left.
    output.drawText(appName, margin, height - margin, p);

    // PNG is lossless, so the quality value 50 does not change the output.
    graphImage.compress(Bitmap.CompressFormat.PNG, 50, stream);
  }

}
