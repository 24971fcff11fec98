/*
 * A frame layout that acts as a Checkable by forwarding isChecked, setChecked and toggle to one
 * Checkable that it holds. After inflation it searches its descendants and keeps the first
 * Checkable it finds. setCheckable or updateCheckable can replace it later. If none is held,
 * isChecked reports false and the other two calls do nothing.
 */
package us.evveno.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.FrameLayout;

public class CheckableFrameLayout extends FrameLayout implements Checkable {

  private Checkable checkable;

  public CheckableFrameLayout(Context context) {
    super(context);
  }

  public CheckableFrameLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public CheckableFrameLayout(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  /**
   * Depth-first search in child order: a nested Checkable inside an earlier child wins over a
   * direct Checkable child that comes later. Only descendants are tested, never the layout itself,
   * and the result is null when none is found.
   */
  protected Checkable findCheckable(ViewGroup viewGroup) {
    Checkable result = null;
    final int childCount = viewGroup.getChildCount();
    for (int i = 0; i < childCount; i++) {
      final View view = viewGroup.getChildAt(i);
      if (view instanceof Checkable) {
        result = (Checkable) view;
        break;
      } else if (view instanceof ViewGroup) {
        result = findCheckable((ViewGroup) view);
        if (result != null) {
          break;
        }
      }
    }

    return result;
  }

  public void updateCheckable() {
    checkable = findCheckable(this);
  }

  /**
   * @return the checkable
   */
  public Checkable getCheckable() {
    return checkable;
  }

  @Override
  public boolean isChecked() {
    return (checkable != null) ? checkable.isChecked() : false;
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    // Runs once the XML children are in place; children added in code afterwards are only found by
    // calling updateCheckable again.
    updateCheckable();
  }

  /**
   * @param checkable the checkable to set
   */
  public void setCheckable(Checkable checkable) {
    this.checkable = checkable;
  }

  @Override
  public void setChecked(boolean checked) {
    if (checkable != null) {
      checkable.setChecked(checked);
    }
  }

  @Override
  public void toggle() {
    if (checkable != null) {
      checkable.toggle();
    }
  }

}
