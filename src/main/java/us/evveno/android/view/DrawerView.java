/*
 * A drawer strip that slides inside its parent to show or hide the sibling view with id
 * keyboardLayout, driven by taps and drags. A single tap toggles it. A drag scrolls the parent
 * container, and lifting the finger snaps the drawer open or closed depending on how far it moved.
 * The closed flag, the parent's scroll offset and the keyboard's visibility are kept in step. The
 * listener hears each offset and drawer height, and when the drawer settles.
 */
package us.evveno.android.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import us.evveno.android.ViewIds;

public class DrawerView extends LinearLayoutCompat {

  /**
   * Drawer state, true until openDrawer runs; every open and close path sets it before changing
   * the keyboard's visibility.
   */
  boolean closed = true;
  private DrawerListener drawerListener;
  private GestureDetector gestureDetector;
  private boolean horizontal = false;
  /**
   * Set on an upward move, cleared on touch-down and on a downward move; on release it decides
   * which of the two thresholds applies.
   */
  private boolean dragging;
  /**
   * Raw screen coordinates of the last consumed touch point; they advance only by the amount
   * actually scrolled, so motion that was clamped carries into the next move.
   */
  private int lastX;
  private int lastY;

  public DrawerView(Context context) {
    super(context);
    initGesture();
  }

  public DrawerView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initGesture();
  }

  public DrawerView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initGesture();
  }

  protected void initGesture() {
    gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {

      @Override
      public boolean onSingleTapUp(MotionEvent event) {
        // A tap toggles the state and opens with animation.
        if (closed) {
          openDrawer(true);
        } else {
          closeDrawer();
        }
        return true;
      }

    });
    horizontal = false;
  }

  /**
   * Open the drawer.
   */
  public void openDrawer(boolean animate) {
    closed = false;
    // closed is now false, so this makes the keyboard layout visible.
    setKeyboardHidden(closed);
    final ViewGroup parent = getDrawerContainer();
    // Only an animated open resets the parent scroll; a drag opens with animate false, so the
    // scroll it just set is kept.
    if (animate) {
      parent.scrollTo(0, 0);
    }

    if (drawerListener != null) {
      drawerListener.onDrawerSettled(false);
      if (animate && !horizontal) {
        int parentHeight = parent.getHeight();
        int height = getHeight();
        int status = getVisibility();
        int offset;

        // With parent 800 and a visible drawer 100 high, the offset is 700. When sizes are not
        // known yet (6 or less), the offset is the parent height plus the keyboard's measured
        // height, for example 800 + 300. The drawer height is subtracted when known; otherwise the
        // drawer measures itself to supply one.
        if ((parentHeight - height > 6) && (height > 6 || status == View.GONE)) {
          offset = parentHeight - height;
        } else {
          View kb = getDrawerContainer().findViewById(ViewIds.keyboardLayout);
          // Width is fixed to the parent's; a height spec of 0 is UNSPECIFIED, so the keyboard
          // reports its natural height.
          kb.measure(MeasureSpec.makeMeasureSpec(parent.getWidth(), MeasureSpec.EXACTLY), 0);
          offset = parentHeight + kb.getMeasuredHeight();

          if (height > 6 || status == View.GONE) {
            offset -= height;
          } else {
            measure(0, 0);
            height = getMeasuredHeight();
          }
        }

        drawerListener.onDrawerScrolled(offset, height);
      }
    }
  }

  /**
   * Close the drawer.
   */
  public void closeDrawer() {
    // The listener gets offset 0 with height 0 for a gone drawer, or the measured height
    // otherwise, measuring on demand if the drawer has not been laid out. The keyboard is hidden
    // and the parent scroll reset only after the listener hears the close.
    closed = true;
    if (drawerListener != null) {
      if (getVisibility() == View.GONE) {
        drawerListener.onDrawerScrolled(0, 0);
      } else {
        int measuredHeight = getMeasuredHeight();
        if (measuredHeight == 0) {
          measure(0, 0);
          measuredHeight = getMeasuredHeight();
        }
        drawerListener.onDrawerScrolled(0, measuredHeight);
      }
      drawerListener.onDrawerSettled(true);
    }
    setKeyboardHidden(closed);
    getDrawerContainer().scrollTo(0, 0);
  }

  protected void setKeyboardHidden(boolean hidden) {
    View kb = getDrawerContainer().findViewById(ViewIds.keyboardLayout);
    if (kb != null) {
      kb.setVisibility(hidden ? View.GONE : View.VISIBLE);
    }
  }

  /**
   * An open drawer is closed first, so the listener sees a close, then gets offset 0 and height 0
   * again now that the drawer is gone.
   */
  public void hide() {
    if (getVisibility() != View.GONE) {
      // make sure it is closed
      if (!closed) {
        closeDrawer();
      }
      setVisibility(View.GONE);
      if (drawerListener != null) {
        drawerListener.onDrawerScrolled(0, 0);
      }
    }
  }

  /**
   * Does nothing while the drawer is visible; otherwise it shows the drawer in the closed state,
   * whatever closed held before.
   */
  public void show() {
    if (getVisibility() == View.GONE) {
      setVisibility(View.VISIBLE);
      closeDrawer();
    }
  }

  /**
   * Return true if the drawer is currently closed
   *
   * @return true if the drawer is closed
   */
  public boolean isClosed() {
    return closed;
  }

  protected ViewGroup getDrawerContainer() {
    return (ViewGroup) getParent();
  }

  /**
   * @return the drawer listener
   */
  public DrawerListener getDrawerListener() {
    return drawerListener;
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    // Reapplies the current state at the new size so the offsets reported to the listener stay
    // right; an open drawer re-opens with animation, which also resets the parent scroll.
    if (closed) {
      closeDrawer();
    } else {
      openDrawer(true);
    }
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    final int action = event.getAction();
    final int actionCode = action & MotionEvent.ACTION_MASK;
    final int rawX = (int) event.getRawX();
    final int rawY = (int) event.getRawY();
    boolean result;

    // A tap is consumed here, so the drag logic below never sees it.
    if (gestureDetector.onTouchEvent(event)) {
      result = true;
    } else {
      final ViewGroup parent = getDrawerContainer();
      final int pw = parent.getWidth();
      int ph = parent.getHeight();
      int x = parent.getScrollX();
      int y = parent.getScrollY();

      switch (actionCode) {
        case MotionEvent.ACTION_DOWN: {
          dragging = false;
          lastX = rawX;
          lastY = rawY;
          result = super.onTouchEvent(event);
          break;
        }
        case MotionEvent.ACTION_MOVE: {
          if (horizontal) {
            int dx = lastX - rawX;
            if (dx > 0) {
              dragging = true;
              if (closed) {
                View grandparent = (View)parent.getParent();
                int sx = grandparent.getWidth() - getWidth();
                if (sx <= 0) {
                  grandparent = (View) parent.getParent().getParent();
                  sx = grandparent.getWidth() - getWidth();
                }

                parent.scrollTo(-sx, 0);
                x = -sx;
                openDrawer(false);
              }

              if (x < 0) {
                if (dx > -x) {
                  dx = -x;
                }
                parent.scrollBy(dx, 0);
                lastX -= dx;
              }
            } else if (dx < 0 && !closed) {
              dragging = false;
              int offsetWidth = pw - getWidth();
              if (dx > -x - offsetWidth) {
                parent.scrollBy(dx, 0);
                lastX -= dx;
              } else {
                closeDrawer();
                lastY = offsetWidth + x + lastY;
              }
            }
          } else {
            // dy is positive when the finger moves up, since it is the last Y minus the new raw Y.
            int dy = lastY - rawY;
            if (dy > 0) {
              dragging = true;
              // Starting closed, the parent content is shifted down by the keyboard height before
              // the keyboard is made visible. ph grows by that height for the offset math below.
              if (closed) {
                View kb = parent.findViewById(ViewIds.keyboardLayout);
                int kh = kb.getHeight();
                if (kh == 0) {
                  kb.measure(MeasureSpec.makeMeasureSpec(pw, MeasureSpec.EXACTLY), 0);
                  kh = kb.getMeasuredHeight();
                }

                ph += kh;
                if (kh > 0) {
                  parent.scrollTo(0, -kh);
                  y = -kh;
                }

                openDrawer(false);
              }

              // Scrolling is clamped at 0: with y -300, dy 50 scrolls to -250, while dy 400 is cut
              // to 300.
              if (y < 0) {
                if (dy > -y) {
                  dy = -y;
                }
                parent.scrollBy(0, dy);
                lastY -= dy;

                if (drawerListener != null) {
                  int height = getHeight();
                  // Offset after the scroll: with ph 1100, y -300, dy 50 and drawer height 100, hp
                  // is 850 and hs is 750; zero or less is not reported.
                  int hp = y + ph + dy;
                  int hs = hp - height;
                  if (hs > 0) {
                    drawerListener.onDrawerScrolled(hs, height);
                  }
                }
              }
            } else if (dy < 0 && !closed) {
              dragging = false;
              // With parent 800 and drawer 100, offsetHeight is 700. At y -100 any dy above -600
              // scrolls down, and a larger pull closes the drawer.
              int offsetHeight = ph - getHeight();
              if (dy > -y - offsetHeight) {
                parent.scrollBy(0, dy);
                lastY -= dy;

                if (drawerListener != null) {
                  int hs = parent.getScrollY() + offsetHeight;
                  int height = getHeight();
                  drawerListener.onDrawerScrolled(hs, height);
                }
              } else {
                closeDrawer();
                lastY = y + offsetHeight + lastY;
              }
            }
          }
          // Every move is consumed, even one that scrolls nothing.
          result = true;
          break;
        }
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL: {
          if (horizontal) {
            if (dragging) {
              if (-x < pw * 0.85) {
                openDrawer(true);
              } else {
                closeDrawer();
              }
            } else if (!closed) {
              if (-x < pw * 0.15) {
                openDrawer(true);
              } else {
                closeDrawer();
              }
            }
          } else {
            if (dragging) {
              // Uses the scroll from before this event: after a drag with ph 800, y -600 opens
              // because 600 < 680, while -700 closes. Without a drag, an open drawer stays open
              // only while the shift is under 120.
              if (-y < ph * 0.85) {
                openDrawer(true);
              } else {
                closeDrawer();
              }
            } else if (!closed) {
              if (-y < ph * 0.15) {
                openDrawer(true);
              } else {
                closeDrawer();
              }
            }
          }
        }
        default: {
          // Release and cancel have no break, so they fall through to here and return the
          // superclass result.
          result = super.onTouchEvent(event);
        }
      }
    }

    return result;
  }

  /**
   * @param drawerListener the drawer listener object to set
   */
  public void setDrawerListener(DrawerListener drawerListener) {
    this.drawerListener = drawerListener;
  }

}
