/*
 * A horizontal strip of workspace icons, numbered from 1, that shows visibleCount icons at a time,
 * tints the selected one and tells a listener about selections. Its single child container holds
 * ImageView items. After inflation each item gets this view as its click listener, items past
 * maxWorkspaces are hidden, and workspace 1 is selected. Measuring takes the item width from the
 * first item, which scrolling and the arrows depend on, and each layout scrolls the selection back
 * into view.
 */
package us.evveno.android.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;

import us.evveno.android.kbd.DrawableIds;
import us.evveno.android.kbd.IconTintIds;

public class WorkspaceSwitchView extends HorizontalScrollView implements View.OnClickListener {

  /**
   * The first child, cached by setupItems; methods that use it rely on inflation having run.
   */
  private ViewGroup container;
  /**
   * Width of the first item from the last measure; it is 0 before the first measure.
   */
  private int itemWidth;
  private int maxWorkspaces;
  /**
   * Number of items that fit across the strip; both constructors set it, and maxWorkspaces, to 3.
   */
  private int visibleCount;
  /**
   * Selected workspace number from 1; it is 0 until the first valid setSelected.
   */
  private int selected;
  private PorterDuffColorFilter selectedFilter;
  private PorterDuffColorFilter unselectedFilter;
  private WorkspaceListener workspaceChangeListener;
  private Drawable arrowLeft;
  private Drawable arrowRight;
  private int tintColor;

  public WorkspaceSwitchView(Context context) {
    super(context);
    visibleCount = 3;
    maxWorkspaces = 3;
    loadIcons(context);
  }

  public WorkspaceSwitchView(Context context, AttributeSet attrs) {
    super(context, attrs);
    visibleCount = 3;
    maxWorkspaces = 3;
    loadIcons(context);
  }

  protected void setupItems() {
    container = (ViewGroup) getChildAt(0);

    final int count = container.getChildCount();
    for (int i = 0; i < count; i++) {
      View item = container.getChildAt(i);
      item.setOnClickListener(this);
      // Every child is cast to ImageView, so the container must hold only image views.
      ImageView ii = (ImageView) item;
      ii.setColorFilter(unselectedFilter);

      if (i >= maxWorkspaces) {
        item.setVisibility(View.GONE);
      }
    }

    // This runs before the first layout, so its scroll returns early at width 0, and onLayout
    // repeats the scroll later.
    setSelected(1);
  }

  protected void scrollToWorkspace(int id) {
    if (getWidth() == 0) {
      return;
    }

    int scrollX = getScrollX();
    // Workspace id spans itemWidth*(id-1) to itemWidth*id. With width 100, three visible and
    // scroll 0, id 5 starts at 400, which is at or past 300, so the strip scrolls to 300 and shows
    // items 4 to 6. For id 1 the target of -100 is clamped to 0 by HorizontalScrollView.
    int targetX = (id - 1) * itemWidth;

    if (itemWidth * id <= scrollX || targetX >= scrollX + itemWidth * visibleCount) {
      // item is outside the visible area: scroll so that one item precedes it
      scrollTo(targetX - itemWidth, 0);
    }
  }

  protected void loadIcons(Context context) {
    Resources resources = context.getResources();

    int themeIconColor = resources.getColor(IconTintIds.iconTintColor);
    float[] hsvColor = new float[3];
    // The round trip through HSV drops the theme color's alpha, because HSVToColor returns an
    // opaque color.
    Color.colorToHSV(themeIconColor, hsvColor);
    tintColor = Color.HSVToColor(hsvColor);
    // SRC_IN paints each icon in the filter color and keeps its shape from the icon's alpha.
    selectedFilter = new PorterDuffColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
    unselectedFilter = new PorterDuffColorFilter(0xFFD0D0D0, PorterDuff.Mode.SRC_IN);

    arrowLeft = ResourcesCompat.getDrawable(resources, DrawableIds.sym_arrow_left, null);
    arrowRight = ResourcesCompat.getDrawable(resources, DrawableIds.sym_arrow_right, null);
  }

  protected View getWorkspaceView(int id) {
    return container.getChildAt(id - 1);
  }

  /**
   * @return the maxWorkspaces
   */
  public int getMaxWorkspaces() {
    return maxWorkspaces;
  }

  /**
   * @return the selected
   */
  public int getSelected() {
    return selected;
  }

  /**
   * @return the workspaceChangeListener
   */
  public WorkspaceListener getWorkspaceChangeListener() {
    return workspaceChangeListener;
  }

  @Override
  public void onClick(View view) {
    // indexOfChild returns -1 for a view that is not a child, giving 0, which is ignored; tapping
    // the current item does nothing.
    int index = container.indexOfChild(view) + 1;
    if (index > 0 && selected != index) {
      setSelected(index);
    }
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);

    // Arrows are drawn at the visible edges, vertically centered. The left arrow shows once the
    // strip is scrolled at all; the right one shows until the last scroll position. With 5
    // workspaces, 3 visible and width 100, that means until scrollX reaches 200.
    if (maxWorkspaces > visibleCount) {
      int ih = arrowLeft.getIntrinsicHeight();
      int iw = arrowLeft.getIntrinsicWidth();
      int scrollX = getScrollX();
      canvas.save();
      canvas.translate(scrollX, (getHeight() - ih) / 2);

      if (scrollX > 0) {
        arrowLeft.setBounds(0, 0, iw, ih);
        arrowLeft.draw(canvas);
      }

      if (scrollX < itemWidth * (maxWorkspaces - visibleCount)) {
        canvas.translate(getWidth() - iw, 0);
        arrowRight.setBounds(0, 0, iw, ih);
        arrowRight.draw(canvas);
      }

      canvas.restore();
    }
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    setupItems();
  }

  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    super.onLayout(changed, l, t, r, b);
    if (selected > 0) {
      scrollToWorkspace(selected);
    }
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    // The container needs at least one child. The wanted width is visibleCount items plus padding,
    // limited by the parent's width spec.
    itemWidth = container.getChildAt(0).getMeasuredWidth();

    int dw = itemWidth * visibleCount + getPaddingLeft() + getPaddingRight();
    setMeasuredDimension(ViewCompat.resolveSizeAndState(dw, widthMeasureSpec, 0),
        ViewCompat.getMeasuredHeightAndState(this));
  }

  /**
   * @param maxWorkspaces the maxWorkspaces to set
   */
  public void setMaxWorkspaces(int maxWorkspaces) {
    // Items at index maxWorkspaces and beyond are hidden and earlier ones shown; before inflation
    // only the number is stored, and setupItems applies it.
    if (this.maxWorkspaces != maxWorkspaces) {
      this.maxWorkspaces = maxWorkspaces;

      if (container != null) {
        int count = container.getChildCount();
        for (int i = 0; i < count; i++) {
          View item = container.getChildAt(i);
          if (i >= maxWorkspaces) {
            item.setVisibility(View.GONE);
          } else {
            item.setVisibility(View.VISIBLE);
          }
        }
      }
    }
  }

  /**
   * @param id the workspace to select
   */
  public void setSelected(int id) {
    // An id outside 1 to maxWorkspaces changes only the old item's tint: selected keeps its value,
    // and the listener still hears that value.
    if (selected > 0 && selected <= maxWorkspaces) {
      ImageView current = (ImageView)getWorkspaceView(selected);
      current.setColorFilter(unselectedFilter);
    }

    if (id > 0 && id <= maxWorkspaces) {
      ImageView current = (ImageView)getWorkspaceView(id);
      current.setColorFilter(selectedFilter);
      scrollToWorkspace(id);
      selected = id;
    }

    if (workspaceChangeListener != null) {
      workspaceChangeListener.onWorkspaceSelected(selected);
    }
  }

  /**
   * @param workspaceChangeListener the workspaceChangeListener to set
   */
  public void setWorkspaceChangeListener(WorkspaceListener workspaceChangeListener) {
    this.workspaceChangeListener = workspaceChangeListener;
  }

}
