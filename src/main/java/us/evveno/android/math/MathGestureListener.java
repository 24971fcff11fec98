/*
 * Turns touches on a MathView into row focus, item selection and anchor changes on its Equation,
 * and reports them through the view's MathSelectionListener. onDown finds the touched row, moves
 * focus there and records in selectionChanged whether it did. onSingleTapUp then works on that
 * row: a tap right of the row opens an error dialog or reports a trailing-marker tap, and a tap on
 * a box selects or anchors it. Both methods map touch points into content space the same way,
 * undoing scroll, padding and zoom.
 */
package us.evveno.android.math;

import android.app.Dialog;
import android.view.GestureDetector;
import android.view.MotionEvent;

import us.evveno.android.layout.LayoutBox;
import us.evveno.android.util.ErrorInfo;
import us.evveno.android.util.SharedInstances;

final class MathGestureListener extends GestureDetector.SimpleOnGestureListener {
	/**
	 * Set only by onDown when focus moves to a new row, and read by the next onSingleTapUp, so the
	 * tap that moves focus does not also anchor a link.
	 */
	boolean selectionChanged = false;
	final MathView view;

	MathGestureListener(MathView view) {
		this.view = view;
	}

	@Override
	public boolean onDown(final MotionEvent e) {
		selectionChanged = false;

		final Equation mathBlock2 = view.mathBlock;
		if (mathBlock2 != null) {
			final int x = (int) e.getX();
			final int y = (int) e.getY();
			final float scale = view.zoomScale;
			// Maps the touch point to unscaled content coordinates: with x=110, scrollX=0,
			// padding=10 and zoomScale=2, fx is 50.
			final float fx = (x + view.getScrollX() - view.padding) / scale;
			final float fy = (y + view.getScrollY() - view.padding) / scale;
			// rowIndexAt yields -1 when no row lies under the point; selectedElement then stays -1
			// and onSingleTapUp does nothing.
			view.selectedElement = mathBlock2.rowIndexAt(fx, fy);
			if (view.selectedElement != -1) {
				final Paragraph row2 = mathBlock2
						.getRow(view.selectedElement);
				if (view.selectedElement != view.focusedItem) {
					selectionChanged = true;
					view.focusedItem = view.selectedElement;
					mathBlock2.selectRow(view.focusedItem);
					if (view.mathViewListener != null) {
						view.mathViewListener.onItemSelected(
								view.selectedElement, true);
						// After the row change, a box already selected in that row with a cursor
						// range (end other than -1) is reported as a link tap with its label and
						// range.
						final LayoutBox textBox = row2.getSelected();
						if (textBox != null) {
							final int end = textBox.getCursorEnd();
							if (end != -1) {
								view.mathViewListener.onLinkTapped(
										textBox.getLabel(),
										textBox.getCursorStart(), end);
							}
						}
					}
					view.invalidate();
				}
				// Signal to parent views that it should not intercept touch
				// events based on behavior (like handling a slide
				// gesture)
				view.getParent().requestDisallowInterceptTouchEvent(true);
			}
		}
		return false;
	}

	@Override
	public void onShowPress(final MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(final MotionEvent e) {
		if (view.mathBlock != null) {
			if (view.selectedElement != -1) {
				// Only a tap on the focused row is handled; for any row hit, onDown has already
				// made the two indexes equal.
				if (view.selectedElement == view.focusedItem) {
					final int x = (int) e.getX();
					final int y = (int) e.getY();
					final float scale = view.zoomScale;
					final float fx = (view.getScrollX() + x - view.padding) / scale;
					final float fy = (view.getScrollY() + y - view.padding) / scale;

					// handle clicking on the trailing marker, if available
					final Equation equ = view.mathBlock;
					final Paragraph para = equ.getSelectedRow();
					
					final ErrorInfo errorInfo0 = para.getListener();
					if (errorInfo0 != null) {
						// The zone right of the row's content plus the equation's right padding is
						// the marker area; a row with error info shows its error dialog there,
						// otherwise a row with a trailing marker reports onItemTapped.
						if (fx > para.getStartX()
								+ para.getBounds().width()
								+ equ.getPaddingRight()) {
							final Dialog dialog = SharedInstances.settings
									.createErrorDialog(view.getContext(),
											errorInfo0, null);
							SharedInstances.settings.attach(null, view
									.getRootView());
							dialog.show();
							
						}
					} else if (para.trailingMarker) {
						if (fx > para.getStartX()
								+ para.getBounds().width()
								+ equ.getPaddingRight()) {
							if (view.mathViewListener != null) {
								view.mathViewListener.onItemTapped(view.selectedElement);
							}
						}
					}

					// Uses the same content coordinates as fx and fy, computed again from scroll,
					// padding and zoom.
					final LayoutBox item = para.itemAt(
							(view.getScrollX() + x - view.padding)
									/ view.zoomScale,
							(view.getScrollY() + y - view.padding)
									/ view.zoomScale);
					if (item != null) {
						if (item.hasLink()) {
							if (!selectionChanged) {
								if (item != para.getAnchor()) {
									para.setAnchor(item);
									view.invalidate();
								}
								// The copy popup opens at the touch point in window coordinates,
								// which is the view's window offset plus the raw touch offset.
								if (view.mathViewListener != null && item.getAnnotationText() != null) {
									int[] local = new int[2];
									view.getLocationInWindow(local);
									view.copyPopup.showAtLocation(view, android.view.Gravity.NO_GRAVITY, local[0]
											+ x, local[1] + y);
								}
							}
						} else {
							// A plain box becomes the selection and clears any anchor; tapping the
							// box that is already selected only clears the anchor.
							if (item != para.getSelected()) {
								para.setSelected(item);
								para.setAnchor((LayoutBox) null);
								if (view.mathViewListener != null) {
									final int end = item.getCursorEnd();
									if (end != -1) {
										view.mathViewListener.onLinkTapped(
												item.getLabel(),
												item.getCursorStart(), end);
									}
								}
								view.invalidate();
							} else {
								if (para.getAnchor() != null) {
									para.setAnchor((LayoutBox) null);
									view.invalidate();
								}
							}
						}
					}
				}
			}
		}
		return false;
	}

}
