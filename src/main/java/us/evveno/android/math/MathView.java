/*
 * Draws a laid-out equation over a background grid and lets the user scroll it vertically, drag or
 * fling the selected row sideways, and pinch to zoom. loadMath hands a MathLoadTask to a
 * ThreadGuard executor with a freshly incremented loadCounter, and clear increments the same
 * counter. Vertical position lives in the view's own scrollY, while horizontal position is each
 * Paragraph's unscaled offsetX. minScroll and maxScroll bound vertical motion, and
 * keepFocusInView, adjustScroll, scrollIntoView and scrollBackUp shift scroll to keep content
 * visible, relying on the sizes set in onSizeChanged. Flings run through two OverScrollers
 * advanced in computeScroll, with edge effects drawn after the formula in onDraw.
 */
package us.evveno.android.math;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Parcelable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.EdgeEffectCompat;
import android.support.v7.widget.Toolbar;
import android.text.ClipboardManager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.OverScroller;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.List;

import us.evveno.android.common.ColorIds;
import us.evveno.android.R;
import us.evveno.android.ViewIds;
import us.evveno.android.io.ThreadGuard;
import us.evveno.android.layout.LayoutBox;
import us.evveno.android.layout.OperatorDictionary;
import us.evveno.android.layout.RenderContext;
import us.evveno.android.layout.RowBox;
import us.evveno.android.util.Environment2;
import us.evveno.android.util.ErrorInfo;
import us.evveno.android.util.ScreenUtil;
import us.evveno.android.util.TreeWalker;

/** Displays math. Positioning and layout is managed by the associated {@link #mathBlock}.
 *  Displays the {@link #progressBar} while loading/drawing/calculating, {@link #errorView}
 *  on error. Loads math using {@link #mathLoader}.
 *
 */
public class MathView extends View {
	
	/**
	 * Content being shown; clear sets it to null, and the drawing, scrolling and touch paths check
	 * for null before using it.
	 */
	Equation mathBlock;
	/**
	 * Row index to select; loadMath and setFocusedItem store it, updateViews applies it through
	 * selectRow, and clear resets it to 0.
	 */
	int focusedItem;
	/**
	 * -1 means no row can be dragged sideways; otherwise it is the row index onTouchEvent drags
	 * and flings horizontally.
	 */
	int selectedElement = -1;
	MathSelectionListener mathViewListener;
	OperatorDictionary dictionary;
	/**
	 * When true, drawFormula skips clipping to the background padding and setReadOnly removes the
	 * edit background from the content.
	 */
	private boolean readOnly;

	ProgressBar progressBar;
	private View errorView;
	ErrorInfo errorInfo;
	/**
	 * loadMath returns without doing anything while this is null.
	 */
	CellLayout mathLoader;

	DisplayMetrics displayMetrics;
	Drawable editDrawable;
	Drawable startHandleDrawable;
	Drawable endHandleDrawable;
	Drawable errorDrawable;
	Drawable undoDrawable;
	/**
	 * Paddings of the handle drawables with top and bottom cut to two thirds in init; applyZoom
	 * passes them to the RenderContext as outer and inner padding.
	 */
	Rect startHandlePadding;
	Rect endHandlePadding;
	private Paint gridPaint;

	/**
	 * View width minus padding on both sides, set in onSizeChanged; rows are kept within it and
	 * applyZoom divides it by zoom to get the layout width.
	 */
	int contentWidth;
	private int contentHeight;
	/**
	 * contentHeight minus bottomLine and jMargin; the vertical scroll helpers try to fit the
	 * target inside this height. Recomputed in onSizeChanged and setBottomMargins.
	 */
	private int visibleHeight;

	/** zoom level, 1 = normal */
	float zoomScale;
	/** text size, in px */
	float textSize;
	/** padding, in px */
	int padding;
	/** spacing between background grid lines, in px */
	private int gridSpacing;
	/** color used to draw the math */
	int mathColor;
	/**
	 * Space reserved at the bottom, set through setBottomMargins; it also places the bottom edge
	 * effect.
	 */
	private int bottomLine;
	private int jMargin;
	
	/**
	 * Set once a drag passes its threshold in ACTION_MOVE. Each is only set while neither is set,
	 * so a drag is either vertical or horizontal; both clear on release and when a zoom starts.
	 */
	private boolean scrollingVertical;
	private boolean scrollingHorizontal;
	private boolean zooming;
	/**
	 * Finger distance at zoom start divided by the zoom at that moment, so later distances divided
	 * by it give an absolute zoom. Example: fingers 200 px apart at zoom 2 store 100, and
	 * spreading them to 150 px gives zoom 1.5.
	 */
	private float zoomStartDistance;

	/**
	 * Reference point for drag deltas; it moves with the finger after each applied move so deltas
	 * stay incremental.
	 */
	private int touchDownX;
	private int touchDownY;

	/**
	 * Obtained on the first event of a gesture and recycled and set to null on up or cancel.
	 */
	private VelocityTracker velocityTracker;

	private int minFlingVelocity;
	private int maxFlingVelocity;
	private int touchSlop;
	/** how much can you overfling (extra scrolling beyond the top/bottom) */
	private int overflingDistance;
	/** height of top/bottom edges, where you pull to scroll */
	private int fadingEdgeLength;

	private GestureDetector gestureDetector;
	private OverScroller verticalScroller;
	private OverScroller horizontalScroller;
	private EdgeEffectCompat topEdgeEffect;
	private EdgeEffectCompat bottomEdgeEffect;
	private boolean topEdgeActive;
	private boolean bottomEdgeActive;

	/** processes math requests "off main thread" */
	private ThreadGuard taskExecutor;
	/** counter incremented on every load request */
	int loadCounter;

	PopupWindow copyPopup;
	/**
	 * Row index the horizontal scroller moves; computeScroll writes scroller positions into this
	 * row.
	 */
	private int flingingElement = -1;

	public MathView(Context context) {
		super(context);
		init();
	}
	
	public MathView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public MathView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	/**
	 * Returns the scroller's current speed on API 14 and newer, and 0 on older releases where
	 * getCurrVelocity is not called.
	 */
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	public static float currentVelocity(OverScroller scroller) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			return scroller.getCurrVelocity();
		} else {
			return 0;
		}
	}

	/**
	 * Uses the exact size when the parent dictates it; otherwise the suggested minimum plus
	 * horizontal padding, capped by the spec size only under AT_MOST. Example: AT_MOST 500 with
	 * minimum 0 and padding 16 each side gives 32.
	 */
	private int measureWidth(int measureSpec) {
		int preferred;
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);

		if (specMode == MeasureSpec.EXACTLY) {
			// We were told how big to be
			preferred = specSize;
		} else {
			// Measure the view (text)
			
			// Respect AT_MOST value
			preferred = getSuggestedMinimumWidth() + getPaddingLeft() + getPaddingRight();
			if (specMode == MeasureSpec.AT_MOST) {
				preferred = Math.min(preferred, specSize);
			}
		}
		return preferred;
	}

	/**
	 * Re-lays out the content for a new zoom level; zoomScale keeps the new value whether or not
	 * layout succeeds.
	 */
	private void applyZoom(float newZoom) {
		float oldHeight;
		float oldZoom = zoomScale;
		zoomScale = newZoom;
		try {
			if (mathBlock != null) {
				// The old height must be taken with the old zoom before layout changes it, since
				// adjustScroll compares it with the new height.
				oldHeight = mathBlock.contentHeight()*oldZoom;

				// Layout width shrinks as zoom grows so the scaled result still fits: contentWidth
				// 600 at zoom 1.5 gives a 400 unit box.
				float boxWidth = contentWidth/zoomScale;
				RenderContext rc = new RenderContext(displayMetrics, (int)boxWidth, zoomScale);
				rc.setPadding(startHandlePadding);
				rc.setInnerPadding(endHandlePadding);
				rc.setColor(mathColor);
				// Every cell's box is visited with the new context before the equation as a whole
				// is laid out; cells without a box are skipped.
				for (Cell cell : mathBlock.cells) {
					RowBox box = cell.getBlock();
					if (box != null) {
						TreeWalker.visitNodesWithContext(box, rc);
					}
				}
				mathBlock.layout(rc, null);
				adjustScroll(mathBlock, oldHeight);
			}
		} catch (Exception e) {
			e.printStackTrace();
			errorInfo = new ErrorInfo("", e);
		}
	}

	/** Scrolls a formula element horizontally
	 * 
	 * @param math the content holding the element
	 * @param velocity in pixels per second
	 * @param elemIndex index of formula element
	 */
	private void flingElement(Equation math, int velocity, int elemIndex) {
		Paragraph row = math.getRow(elemIndex);
		if (row != null) {
			int startX = (int) (row.getOffsetX()*zoomScale);
			int maxX;
			int minX;
			// Shadows the field; this.contentWidth further down is the view's width.
			int contentWidth = (int)(row.contentWidth()*zoomScale);
			// Bounds depend on direction and position. Flinging left a row shifted right by more
			// than the slop stops at 0, its home offset; otherwise it may travel until only
			// 2*padding of its width shows on the left. Flinging right mirrors this, stopping at 0
			// from a left shift or at contentWidth minus 2*padding.
			if (velocity < 0) {
				if (startX > touchSlop) {
					minX = 0;
					maxX = startX;
				} else {
					minX = -contentWidth + padding*2;
					maxX = startX;
				}
			} else {
				if (startX < -touchSlop) {
					minX = startX;
					maxX = 0;
				} else {
					minX = startX;
					maxX = this.contentWidth - padding*2;
				}
			}
			// Recorded so computeScroll knows which row receives the scroller positions.
			flingingElement = elemIndex;
			horizontalScroller.fling(startX, 0, velocity, 0, minX, maxX, 0, 0, 0, 0);
			ViewCompat.postInvalidateOnAnimation(this);
		}
	}

	/**
	 * Lowest allowed scrollY, zero or negative: content may be pulled down until its first row
	 * reaches the bottom of the visible area. Example: visibleHeight 800 with a 100 px first row
	 * at zoom 1 gives -700; a first row taller than the visible height gives 0.
	 */
	private float minScroll(Equation mathBlock) {
		float minScroll = (visibleHeight - mathBlock.firstRowHeight()*zoomScale);
		return -Math.max(minScroll, 0);
	}

	/**
	 * Same rules as measureWidth, applied to height and vertical padding.
	 */
	private int measureHeight(int measureSpec) {
		int result;
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);

		if (specMode == MeasureSpec.EXACTLY) {
			// We were told how big to be
			result = specSize;
		} else {
			// Measure the view (text)
			result = getSuggestedMinimumHeight() + getPaddingTop() + getPaddingBottom();
			if (specMode == MeasureSpec.AT_MOST) {
				// Respect AT_MOST value
				result = Math.min(result, specSize);
			}
		}
		return result;
	}

	/** Draws edge effects when attempting to scroll beyond the top/bottom
	 */
	private void drawEdgeEffects(Canvas canvas) {
		boolean needsInvalidate = false;
		if (!topEdgeEffect.isFinished()) {
			int restoreCount = canvas.save();
			// Translating by the scroll pins the top effect to the top of the viewport.
			canvas.translate(padding, getScrollY());
			topEdgeEffect.setSize(contentWidth, fadingEdgeLength);
			if (topEdgeEffect.draw(canvas)) {
				needsInvalidate = true;
			}
			canvas.restoreToCount(restoreCount);
		}
		if (!bottomEdgeEffect.isFinished()) {
			int restoreCount = canvas.save();
			// Moved to just above the bottom margin and turned 180 degrees so the effect glows
			// upward from the bottom.
			canvas.translate(padding*2-contentWidth, getHeight() - bottomLine + getScrollY());
			canvas.rotate(180, contentWidth, 0);
			bottomEdgeEffect.setSize(contentWidth, fadingEdgeLength);
			if (bottomEdgeEffect.draw(canvas)) {
				needsInvalidate = true;
			}
			canvas.restoreToCount(restoreCount);
		}
		// Either effect still animating asks for another frame.
		if (needsInvalidate) {
			ViewCompat.postInvalidateOnAnimation(this);
		}
	}

	/**
	 * Highest allowed scrollY: the larger of how far content overflows the visible height and the
	 * last row's offset, so scrolling can bring the last row up to the top. Example: content 1500,
	 * visible 800, last row at 1400 gives max(700, 1400) = 1400.
	 */
	private float maxScroll(Equation mathBlock) {
		return Math.max(mathBlock.contentHeight()*zoomScale - visibleHeight, mathBlock.lastRowOffset()*zoomScale);
	}

	/** If possible, scrolls using {@link #verticalScroller}.
	 * 
	 * @param mathBlock the content being scrolled
	 * @param velocityY in pixels per second
	 */
	private void flingVertical(Equation mathBlock, int velocityY) {
		// Any pending edge pull is released before a new fling begins.
		resetEdgeEffects();

		int minY = (int) minScroll(mathBlock);
		int maxY = (int) maxScroll(mathBlock);
		int startY = getScrollY();
		// A fling starts only with room in its direction: negative finger velocity needs startY
		// below maxY, positive needs startY above minY. Velocity is negated because scroll moves
		// opposite to the finger, and overflingDistance allows overshoot past the bounds.
		if (velocityY < 0) {
			if (startY < maxY) {
				verticalScroller.fling(0, startY, 0, -velocityY, 0, 0, minY, maxY, 0, overflingDistance);
				ViewCompat.postInvalidateOnAnimation(this);
			}
		} else {
			if (startY > minY) {
				verticalScroller.fling(0, startY, 0, -velocityY, 0, 0, minY, maxY, 0, overflingDistance);
				ViewCompat.postInvalidateOnAnimation(this);
			}
		}
	}


	/**
	 * Clearing the flags lets computeScroll absorb into the effects again; onRelease ends any pull
	 * in progress.
	 */
	private void resetEdgeEffects() {
		topEdgeActive = false;
		bottomEdgeActive = false;
		topEdgeEffect.onRelease();
		bottomEdgeEffect.onRelease();
	}

	/**
	 * Called by each constructor. Display metrics are copied and passed to
	 * ScreenUtil.applyDensityScale, and that copy is used for every dimension conversion in this
	 * view.
	 */
	void init() {
		Context context = getContext();
		Resources res = context.getResources();
		displayMetrics = new DisplayMetrics();
		displayMetrics.setTo(res.getDisplayMetrics());
		ScreenUtil.applyDensityScale(displayMetrics, res.getConfiguration());

		// 24sp converted with the adjusted metrics.
		textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 24, displayMetrics);

		mathColor = res.getColor(ColorIds.mathColor);
		zoomScale = 1.f;
		padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, displayMetrics);
		gridSpacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 29.34f, displayMetrics);

		// background grid
		gridPaint = new Paint();
		gridPaint.setAntiAlias(true);
		final int background = res.getColor(ColorIds.squaresColor);
		gridPaint.setColor(background);
		gridPaint.setStrokeWidth(1f);

		editDrawable = res.getDrawable(R.drawable.edit_group_holo);
		final int sqColor = res.getColor(ColorIds.colorAccent);
		// Handle drawables get the accent color in Paragraph's focused states and a fixed color in
		// its idle states.
		int[][] states = new int[][]{Paragraph.focusedStates, Paragraph.idleStates};
		int[] colors = new int[]{sqColor,  0xFF808080};
		ColorStateList tint = new ColorStateList(states, colors);
		startHandleDrawable = DrawableCompat.wrap(res.getDrawable(R.drawable.abc_edit_text_material));
		DrawableCompat.setTintList(startHandleDrawable, tint);
		// handles are 1/3 smaller than in the text editor
		startHandlePadding = new Rect();
		startHandleDrawable.getPadding(startHandlePadding);
		// The compound assignment truncates back to int: a top padding of 10 becomes 6.
		startHandlePadding.top *= 2/3f;
		startHandlePadding.bottom *= 2/3f;

		endHandleDrawable = DrawableCompat.wrap(res.getDrawable(R.drawable.select_text_material));
		DrawableCompat.setTintList(endHandleDrawable, tint);
		endHandlePadding = new Rect();
		endHandleDrawable.getPadding(endHandlePadding);
		endHandlePadding.top *= 2/3f;
		endHandlePadding.bottom *= 2/3f;

		errorDrawable = res.getDrawable(R.drawable.ic_error);
		undoDrawable = res.getDrawable(R.drawable.ic_undo);

		taskExecutor = new ThreadGuard(20000, true);

		// Touches go to MathGestureListener first; onTouchEvent stops when it consumes one.
		gestureDetector = new GestureDetector(context, new MathGestureListener(this));

		verticalScroller = new OverScroller(context);
		horizontalScroller = new OverScroller(context);

		ViewConfiguration configuration = ViewConfiguration.get(context);
		minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
		// Flings are capped at half the platform's maximum velocity.
		maxFlingVelocity = configuration.getScaledMaximumFlingVelocity()/2;
		touchSlop = configuration.getScaledTouchSlop();
		overflingDistance = configuration.getScaledOverflingDistance();
		fadingEdgeLength = configuration.getScaledFadingEdgeLength();

		topEdgeEffect = new EdgeEffectCompat(context);
		bottomEdgeEffect = new EdgeEffectCompat(context);

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent, so layout params are set on it explicitly further down.
		ViewGroup copyToolbar = (ViewGroup) inflater.inflate(R.layout.copy_toolbar, null);
		copyPopup = new PopupWindow(copyToolbar);
		copyPopup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		copyPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// A background drawable is set together with outside-touchable so that touches outside the
		// popup can dismiss it.
		copyPopup.setBackgroundDrawable(new BitmapDrawable());
		copyPopup.setOutsideTouchable(true);
		copyPopup.setTouchInterceptor(null);
		// However the popup closes, including through the copy action, the selected row's anchor
		// is cleared and the view redrawn.
		copyPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				if (mathBlock != null) {
					Paragraph selectedRow = mathBlock.getSelectedRow();
					if (selectedRow != null) {
						selectedRow.setAnchor((LayoutBox)null);
						invalidate();
					}
				}
			}
		});

		copyToolbar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		Toolbar toolbar = (Toolbar) copyToolbar.findViewById(ViewIds.copy_toolbar);
        MenuItem item = toolbar.getMenu().add(0, android.R.id.copy, 0, android.R.string.copy);
        MenuItemCompat.setShowAsAction(item, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
        // Copy reads the annotation text of the selected row's anchor. When the content, row or
        // anchor is null nothing reaches the clipboard, yet the popup is still dismissed and the
        // click reported as handled.
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				switch (item.getItemId()) {
				case android.R.id.copy: {
					String copyText = null;
					if (mathBlock != null) {
						Paragraph selectedRow = mathBlock.getSelectedRow();
						if (selectedRow != null) {
							LayoutBox anchor = selectedRow.getAnchor();
							if (anchor != null) {
								copyText = anchor.getAnnotationText();
							}
						}
					}
					if (copyText != null) {
						// Uses the text-only ClipboardManager from android.text, hence the
						// deprecation suppression.
						@SuppressWarnings("deprecation")
						ClipboardManager cb = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
						cb.setText(copyText);
					}
					copyPopup.dismiss();
					return true;
				}
				default:
					return false;
				}
			}
		});
	}

	/**
	 * Acts only when the combined margin changes, so moving 10 px from one margin to the other
	 * leaves both fields as they were. A growing margin shrinks the visible area and may raise
	 * scroll by at most the growth through scrollIntoView; a shrinking one may lower it by at most
	 * the shrink through scrollBackUp. Example: 100+20 to 150+20 gives delta 50.
	 */
	public void setBottomMargins(int bottomLine, int jMargin) {
		int delta = bottomLine + jMargin - this.bottomLine - this.jMargin;
		if (delta != 0) {
			this.bottomLine = bottomLine;
			this.jMargin = jMargin;
			visibleHeight = contentHeight - this.bottomLine - this.jMargin;
			if (mathBlock != null) {
				if (delta > 0) {
					scrollIntoView(mathBlock, delta);
				} else {
					scrollBackUp(mathBlock, -delta);
				}
			}
		}
	}

	/** Draws math.
	 */
	public void drawFormula(Canvas canvas) {
		// Read once so the whole pass draws one content object.
		Equation math = this.mathBlock;
		if (math != null) {
			canvas.save();

			Drawable background = getBackground();
			// In edit mode drawing is clipped to the background's inner padding; the clip is
			// shifted by scroll because the canvas is in scrolled coordinates.
			if (!readOnly && background != null) {
				Rect clipRect = new Rect();
				background.getPadding(clipRect);
				clipRect.right = getWidth() - clipRect.right;
				clipRect.bottom = getHeight() - clipRect.bottom;
				// account for scrolling
				clipRect.offset(getScrollX(), getScrollY());
				canvas.clipRect(clipRect);
			}

			if (Environment2.adsEnabled) {
				canvas.rotate(180f, getWidth()/2, getHeight()/2);
			}

			// Content is offset by its own scaled offsets plus fixed padding, then scaled, so
			// math.draw works in unscaled layout units.
			canvas.translate(math.getOffsetX()*zoomScale + padding, math.getOffsetY()*zoomScale + padding);

			canvas.scale(zoomScale, zoomScale);

			math.draw(canvas);

			// Matches the save above, undoing clip and transforms.
			canvas.restore();
		}
	}

	/** Draws background grid lines.
	 */
	public void drawGrid(Canvas canvas, float w, float h) {
		// Lines begin half a spacing in and spacing grows with zoom. onDraw translates by scroll
		// first, so the grid stays still on screen. Example: spacing 40 at zoom 1.5 gives lines at
		// 30, 90, 150 and so on.
		float spacing = gridSpacing*zoomScale;
		for (float y = spacing/2; y < h; y += spacing) {
			canvas.drawLine(0, y, w, y, gridPaint);
		}
		for (float x = spacing/2; x < w; x += spacing) {
			canvas.drawLine(x, 0, x, h, gridPaint);
		}
	}

	/** Initiates an async math loading operation.
	 */
	public void loadMath(MathRequest req) {
		// Locked on the view, as clear is, so counter increments and focusedItem updates are not
		// interleaved.
		synchronized (this) {
			if (mathLoader == null) {
				return;
			}

			int loadNum = ++loadCounter;
			focusedItem = req.getFocusedItem();
			// The request's items are copied into a new list before reaching the task.
			List<Cell> question = new ArrayList<Cell>(req.getItems());
			MathLoadTask loadTask = new MathLoadTask(this, question, loadNum);
			try {
				taskExecutor.startTask(loadTask);
			} catch (RuntimeException e) {
				loadTask.error = new ErrorInfo(question.toString(), e);
				loadTask.deliverResult(null);
			}
		}
	}

	/** makes sure user can see focused element if possible, scrolling as necessary
	 */
	protected void keepFocusInView(Equation mathBlock) {
		// Three passes: shift the selected row sideways to show as much of it as fits, clamp every
		// other row so at least 2*padding of it stays visible, then scroll vertically to bring the
		// selected row, or the whole equation when none is selected, inside visibleHeight.
		Paragraph curRow = mathBlock.getSelectedRow();
		float offsetX = 0;
		float offsetY = 0;
		float w;
		float h;
		// current scroll
		int ox = getScrollX();
		int oy = getScrollY();
		if (curRow != null) {
			float x = curRow.getAbsoluteX()*zoomScale - ox;
			float y = curRow.getAbsoluteY()*zoomScale - oy;
			w = curRow.contentWidth()*zoomScale;
			h = curRow.contentHeight()*zoomScale;
			// A row overhanging the left moves right by the smaller of the overhang and the room
			// on the right; one overflowing the right moves left by the smaller of its start and
			// the overflow. Example: x -50, w 300, contentWidth 600 gives min(50, 350) = 50.
			if (x < 0) {
				if (x + w < contentWidth) {
					offsetX = Math.min(-x, contentWidth-x-w);
				}
			} else if (x + w > contentWidth) {
				if (x > 0) {
					offsetX = -Math.min(x, x + w - contentWidth);
				}
			}
	
			// scrolling the element itself
			if (offsetX != 0) {
				float relX = curRow.getOffsetX();
				// Offsets are stored unscaled, so the pixel shift is divided by zoom.
				curRow.setOffsetX(relX + offsetX/zoomScale);
			}
	
			offsetY = y;
		} else {
			// use the whole equation
			offsetY = mathBlock.getAbsoluteY()*zoomScale - oy;
			h = mathBlock.contentHeight()*zoomScale;
		}

		// scrolling all other elements so they are on screen
		for (Paragraph row : mathBlock.getRows()) {
			if (row == curRow) {
				continue;
			}

			// Other rows use only their own offset. Example: w 300, padding 12, x -290 is past
			// -276, so the row is set to -276; rows already in range keep their offset.
			float x = row.getOffsetX()*zoomScale - ox;
			w = row.contentWidth()*zoomScale;
			float minOffset = x;
			if (x < -w + padding*2) {
				minOffset = -w + padding*2;
			} else if (x > contentWidth - padding*2) {
				minOffset = contentWidth - padding*2;
			} else {
				minOffset = 0;
			}
			if (minOffset != 0) {
				row.setOffsetX(minOffset/zoomScale);
			}
		}

		// scrolling the whole equation
		if (offsetY + h < visibleHeight) {
			if (oy > 0 && offsetY < 0) {
				offsetY = Math.min(Math.min(oy, -offsetY), visibleHeight-offsetY-h);
			} else {
				offsetY = 0;
			}
		} else if (offsetY + h > visibleHeight) {
			if (offsetY > 0) {
				offsetY = -Math.min(offsetY, offsetY + h - visibleHeight);
			} else {
				offsetY = 0;
			}
		} else {
			// element is fully on screen
			offsetY = 0;
		}
		if (offsetY != 0) {
			scrollBy(0, (int) -offsetY);
		}
	}

	/** makes sure all rows are on screen (using the updated x and y scroll)
	 *  
	 * @param mathBlock the content being scrolled
	 * @param oldH content height before the change
	 */
	protected void adjustScroll(Equation mathBlock, float oldH) {
		float offsetY;
		float w;
		float h;

		int oy = getScrollY();

		for (Paragraph row : mathBlock.getRows()) {
			// Unlike keepFocusInView, scroll X is not subtracted here and the selected row is
			// clamped too.
			float x = row.getOffsetX()*zoomScale;
			w = row.contentWidth()*zoomScale;
			float minOffset = x;
			if (x < -w + padding*2) {
				minOffset = -w + padding*2;
			} else if (x > contentWidth - padding*2) {
				minOffset = contentWidth - padding*2;
			} else {
				minOffset = 0;
			}
			if (minOffset != 0) {
				row.setOffsetX(minOffset/zoomScale);
			}
		}

		// When the height changed, scroll moves by half the change so the middle stays near the
		// same screen spot, limited by minScroll and maxScroll relative to the current scroll.
		// Example: height 1000 to 1200 gives +100; with scrollY 0 and maxScroll 150 the limit is
		// 150, so scroll becomes 100.
		h = mathBlock.contentHeight()*zoomScale;
		if (oldH != h) {
			// keeping the center fixed
			offsetY = Math.round(h/2 - oldH/2);
			int minOffset = - oy + (int)minScroll(mathBlock);
			int maxOffset = - oy + (int)maxScroll(mathBlock);
			if (offsetY > 0) {
				// If scroll already exceeds maxScroll, growth does not move it, and shrinkage
				// moves it by the smaller of the distance to maxScroll and the distance to zero
				// scroll, ignoring the half-change value.
				if (maxOffset < 0) {
					offsetY = 0;
				} else if (offsetY > maxOffset) {
					offsetY = maxOffset;
				}
			} else if (offsetY < 0) {
				if (maxOffset < 0) {
					offsetY = Math.max(-oy, maxOffset);
				} else if (offsetY < minOffset) {
					offsetY = minOffset;
				}
			}
			if (offsetY != 0) {
				scrollBy(0, (int) offsetY);
			}
		}
	}

	/** scroll to keep element (or whole equation) on screen, but always increasing the scroll
	 *  
	 * @param leftHeight what's left to scroll
	 */
	protected void scrollIntoView(Equation mathBlock, int leftHeight) {
		Paragraph curRow = mathBlock.getSelectedRow();
		float offsetY = 0;
		float h;
		int oy = getScrollY();
		if (curRow != null) {
			float y = curRow.getAbsoluteY()*zoomScale - oy;
			h = curRow.contentHeight()*zoomScale;
			offsetY = y;
		} else {
			// use the whole equation
			offsetY = mathBlock.getAbsoluteY()*zoomScale - oy;
			h = mathBlock.contentHeight()*zoomScale;
		}

		// Only ever increases scroll: when the target overflows the bottom while starting on
		// screen, the move is the smaller of its start and overflow, further capped at leftHeight.
		// Example: offsetY 300, h 600, visible 800, leftHeight 50 gives -100, capped to -50, so
		// scroll grows by 50.
		if (offsetY + h < visibleHeight) {
			// element is fully on screen
			offsetY = 0;
		} else if (offsetY + h > visibleHeight) {
			if (offsetY > 0) {
				offsetY = -Math.min(offsetY, offsetY + h - visibleHeight);
				offsetY = Math.max(offsetY, -leftHeight);
			} else {
				// leaving scroll as is
				offsetY = 0;
			}
		} else {
			offsetY = 0;
		}
		if (offsetY != 0) {
			scrollBy(0, (int) -offsetY);
		}
	}

	/**
	 * Increments loadCounter as loadMath does, so a load started earlier no longer holds the
	 * latest number, then drops content, error and selection and refreshes the views.
	 */
	public void clear() {
		synchronized(this) {
			++loadCounter;
			mathBlock = null;
			errorInfo = null;
			focusedItem = 0;
			selectedElement = -1;
			updateViews();
		}
	}

	/**
	 *  scroll to keep element (or whole equation) on screen, but always decreasing the scroll
	 *  
	 * @param leftHeight what's left to scroll
	 */
	protected void scrollBackUp(Equation mathBlock, int leftHeight) {
		Paragraph curRow = mathBlock.getSelectedRow();
		float offsetY = 0;
		float h;
		int oy = getScrollY();
		if (curRow != null) {
			float y = curRow.getAbsoluteY()*zoomScale - oy;
			h = curRow.contentHeight()*zoomScale;
			offsetY = y;
		} else {
			// use the whole equation
			offsetY = mathBlock.getAbsoluteY()*zoomScale - oy;
			h = mathBlock.contentHeight()*zoomScale;
		}

		// Mirror of scrollIntoView that only decreases scroll, when the target ends above the
		// bottom yet starts above the top. Example: scrollY 200, offsetY -80, h 100, visible 800,
		// leftHeight 30 gives min(min(200, 80), 780) = 80, capped to 30.
		if (offsetY + h < visibleHeight) {
			if (oy > 0 && offsetY < 0) {
				offsetY = Math.min(Math.min(oy, -offsetY), visibleHeight-offsetY-h);
				offsetY = Math.min(offsetY, leftHeight);
			} else {
				// leaving scroll as is
				offsetY = 0;
			}
		} else{
			// leaving scroll as is
			offsetY = 0;
		}
		if (offsetY != 0) {
			scrollBy(0, (int) -offsetY);
		}
	}

	/** updates the {@link #progressBar} and {@link #errorView} based on the current condition
	 */
	protected void updateViews() {
		// The progress bar is hidden, the error view shown only while errorInfo is set, and the
		// focused row is reselected and brought into view before redrawing.
		if (progressBar != null) {
			progressBar.setVisibility(View.GONE);
		}
		if (errorView != null) {
			errorView.setVisibility(errorInfo != null? View.VISIBLE : View.GONE);
		}
		if (getScrollX() == 0) {
			getScrollY();
		}

		if (mathBlock != null) {
			mathBlock.selectRow(focusedItem);
			keepFocusInView(mathBlock);
		}
		this.invalidate();
	}

	@Override
	public void computeScroll() {
		// Runs each frame; without content neither scroller is advanced.
		if (mathBlock == null) {
			return;
		}

		boolean needsInvalidate = false;
		if (verticalScroller.computeScrollOffset()) {
			int newY = verticalScroller.getCurrY();
			// When a vertical fling reaches a bound, the matching effect absorbs the scroller's
			// velocity once; the active flag blocks repeats until resetEdgeEffects.
			if (newY <= (int) minScroll(mathBlock) && topEdgeEffect.isFinished() && !topEdgeActive) {
				// launch the edge effect
				topEdgeEffect.onAbsorb((int)currentVelocity(verticalScroller));
				topEdgeActive = true;
			} else if (newY >= (int) maxScroll(mathBlock) && bottomEdgeEffect.isFinished() && !bottomEdgeActive) {
				bottomEdgeEffect.onAbsorb((int)currentVelocity(verticalScroller));
				bottomEdgeActive = true;
			}
			// Follows the scroller even past the bounds, which overflingDistance allows.
			scrollTo(getScrollX(), verticalScroller.getCurrY());
			needsInvalidate = true;
		}
		if (horizontalScroller.computeScrollOffset()) {
			// Pixel positions are turned back into unscaled row offsets; if getRow gives null for
			// the flinging index, nothing changes.
			Paragraph row = mathBlock.getRow(flingingElement);
			if (row != null) {
				row.setOffsetX(horizontalScroller.getCurrX()/zoomScale);
				needsInvalidate = true;
			}
		}
		if (needsInvalidate) {
			ViewCompat.postInvalidateOnAnimation(this);
		}
	}
	

	@Override
	protected int computeVerticalScrollExtent() {
		return super.computeVerticalScrollExtent();
	}

	@Override
	protected int computeVerticalScrollOffset() {
		// The content's own vertical offset is subtracted and the result is clamped at zero for
		// the scroll bar.
		int offset = super.computeVerticalScrollOffset();
		return Math.max(0, mathBlock != null? (int)(offset - mathBlock.getOffsetY()): offset);
	}

	@Override
	protected int computeVerticalScrollRange() {
		// The scroll bar range is the drawn height from getDrawHeight.
		return getDrawHeight();
	}

	public int getBottomLine() {
		return bottomLine;
	}

	public OperatorDictionary getDictionary() {
		return dictionary;
	}

	/** Returns total height to draw the formula = maxY. 
	 */
	public int getDrawHeight() {
		// Falls back to the view height without content or when the scaled height truncates to 0.
		// Example: content 400 at zoom 1.5 with padding 12 gives 624.
		int height = getHeight();
		if (mathBlock != null) {
			int mathHeight = (int)(mathBlock.contentHeight() * zoomScale);
			if (mathHeight != 0) {
				height = mathHeight + 2*padding;
			}
		}
		return height;
	}

	/** Returns total width to draw the formula = maxX. 
	 */
	public int getDrawWidth() {
		int width = getWidth();
		if (mathBlock != null) {
			int mathWidth = (int)(mathBlock.contentWidth() * zoomScale);
			if (mathWidth != 0) {
				width = mathWidth + 2*padding;
			}
		}
		return width;
	}

	/** Returns the scaled horizontal offset of the math.
	 */
	public int getDrawX() {
		return mathBlock == null? 0: (int)(mathBlock.getOffsetX() * zoomScale);
	}

	/** Returns the scaled vertical offset of the math.
	 */
	public int getDrawY() {
		return mathBlock == null? 0: (int)(mathBlock.getOffsetY() * zoomScale);
	}

	public ErrorInfo getErrorInfo() {
		return errorInfo;
	}

	public View getErrorView() {
		return errorView;
	}
	
	public CellLayout getMathLoader() {
		return mathLoader;
	}

	public MathSelectionListener getMathViewListener() {
		return mathViewListener;
	}

	public ProgressBar getProgressBar() {
		return progressBar;
	}

	public float getZoomScale() {
		return zoomScale;
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		int height = getHeight();
		
		int scrollX = getScrollX();
		int scrollY = getScrollY();

		// The grid is drawn in a frame shifted by the scroll so it stays still on screen;
		// translating back restores scrolled coordinates for the formula and the edge effects
		// drawn over it.
		canvas.translate(scrollX, scrollY);
		drawGrid(canvas, width, height);
		canvas.translate(-scrollX, -scrollY);
		drawFormula(canvas);
		drawEdgeEffects(canvas);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		// States of any other type go straight to the base class.
		if (!(state instanceof MathSavedState)) {
			super.onRestoreInstanceState(state);
		} else {
			MathSavedState ss = (MathSavedState) state;
			super.onRestoreInstanceState(ss.getSuperState());
			// Zoom is restored without a new layout, and scroll is set directly.
			zoomScale = ss.zoomScale;
			scrollTo(ss.scrollX, ss.scrollY);
		}
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		Parcelable superState = super.onSaveInstanceState();
		MathSavedState mathSavedState = new MathSavedState(superState);
		mathSavedState.scrollX = getScrollX();
		mathSavedState.scrollY = getScrollY();
		mathSavedState.zoomScale = zoomScale;
		return mathSavedState;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Padding is removed on both sides, and visibleHeight also loses the bottom margins.
		// Example: 1000 px tall, padding 12, bottomLine 100, jMargin 20 give contentHeight 976 and
		// visibleHeight 856.
		contentWidth = getWidth() - 2*padding;
		contentHeight = getHeight() - 2*padding;
		visibleHeight = contentHeight - bottomLine - jMargin;
		if (mathBlock != null) {
			keepFocusInView(mathBlock);
		}
		sizeChanged = true;
	}
	
	/** set when the view size changes */
	boolean sizeChanged;

	/**
	 * Handles vertical scrolling, horizontal scrolling of the selected element and pinch zoom.
	 *
	 * @param event The motion event.
	 * @return True if the event was handled, false otherwise.
	 */
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();
		int x = (int) event.getX();
		int y = (int) event.getY();
		// The tracker gets every event, including those the gesture detector consumes.
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);

		if (gestureDetector.onTouchEvent(event)) {
			return true;
		}

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			touchDownX = x;
			touchDownY = y;
			// A touch stops any vertical fling, and stops the horizontal fling only when it moves
			// the selected row; edge effects are released.
			if (!verticalScroller.isFinished()) {
				verticalScroller.forceFinished(true);
			}
			if (selectedElement == flingingElement) {
				if (!horizontalScroller.isFinished()) {
					horizontalScroller.forceFinished(true);
				}
			}
			resetEdgeEffects();
			break;

        // Cancel falls through to up, so a cancelled drag can still end in a fling.
        case MotionEvent.ACTION_CANCEL:
            if (zooming) {
            	zooming = false;
            }
        case MotionEvent.ACTION_UP:
            if (zooming) {
            	zooming = false;
            }
            if (mathBlock != null) {
            	// Velocity is in px per second, capped at maxFlingVelocity; only speeds above
            	// minFlingVelocity start a fling.
            	velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
    			if (scrollingVertical) {
    				int vy = (int) velocityTracker.getYVelocity();
    				if (Math.abs(vy) > minFlingVelocity) {
    					flingVertical(mathBlock, vy);
    				}
    				scrollingVertical = false;
    			}
    			if (scrollingHorizontal) {
    				int vx = (int) velocityTracker.getXVelocity();
    				if (Math.abs(vx) > minFlingVelocity) {
    					flingElement(mathBlock, vx, selectedElement);
    				}
    				scrollingHorizontal = false;
    			}
            }
			velocityTracker.recycle();
			velocityTracker = null;
			break;

        // A second finger starts a zoom from the first two pointers and cancels any drag.
        case MotionEvent.ACTION_POINTER_DOWN:
            if (!zooming) {
            	// start a zoom
        		float x0 = event.getX(0);
        		float x1 = event.getX(1);
        		float y0 = event.getY(0);
        		float y1 = event.getY(1);
        		zoomStartDistance = (float)Math.hypot(x1 - x0, y1 - y0)/zoomScale;
            	zooming = true;
            	
    	    	// cancel other gestures
    	    	scrollingVertical = false;
    	    	scrollingHorizontal = false;
            }
            break;

        // Lifting a finger ends the zoom. With two down, (actionIndex + 1) % 2 picks the finger
        // that stays, and the reference point moves there so the next move does not jump.
        case MotionEvent.ACTION_POINTER_UP:
            if (zooming) {
            	zooming = false;
            }
            if (event.getPointerCount() == 2) {
            	int nonPrimaryIndex = (event.getActionIndex() + 1) % 2;
            	x = (int) event.getX(nonPrimaryIndex);
            	y = (int) event.getY(nonPrimaryIndex);
            	// reset the touchDown coordinates
				touchDownX = x;
				touchDownY = y;
            }
            break;

		case MotionEvent.ACTION_MOVE:
            if (zooming) {
        		float x0 = event.getX(0);
        		float x1 = event.getX(1);
        		float y0 = event.getY(0);
        		float y1 = event.getY(1);
        		float zoomDistance = (float)Math.hypot(x1 - x0, y1 - y0);
        		// Clamped to 0.5 to 2, and applyZoom runs on every move event during a pinch.
        		float scale = zoomDistance/zoomStartDistance;
        		if (scale > 2f) {
        			scale = 2f;
        		} else if (scale < 0.5f) {
        			scale = 0.5f;
        		}
        		applyZoom(scale);
        		invalidate();
            } else {
            	// While extra pointers remain after a zoom ends, moves are consumed without
            	// scrolling.
            	if (event.getPointerCount() != 1) {
            		return true;
            	}

				int dx = touchDownX - x;
				int dy = touchDownY - y;
				if (dx == 0 && dy == 0) {
					// nothing moved
					return true;
				}

				if (mathBlock == null) {
					return true;
				}

				// The first axis to pass its threshold wins for the rest of the drag: vertical
				// needs half the touch slop, horizontal five eighths plus a selected row. Example:
				// touchSlop 16 gives 8 px and 10 px.
				if (dy != 0 && !scrollingVertical && !scrollingHorizontal) {
					if (Math.abs(dy) >= touchSlop/2) {
						scrollingVertical = true;
					}
				}
				if (dx != 0 && !scrollingVertical && !scrollingHorizontal && selectedElement != -1) {
					if (Math.abs(dx) >= touchSlop*5/8) {
						scrollingHorizontal = true;
					}
				}
				if (scrollingVertical) {
					int offset = dy;
					// Moving past minScroll feeds the excess into the top effect, with the pull
					// fraction divided by three, and scrolls only up to the bound; if scroll is
					// already beyond it, Math.min keeps it from jumping back. Downward drags
					// mirror this at maxScroll.
					if (dy < 0) {
						offset = (int) minScroll(mathBlock) - getScrollY();
						if (dy < offset) {
							topEdgeEffect.onPull((offset - dy)/(float)fadingEdgeLength/3);
							topEdgeActive = true;
							offset = Math.min(offset, 0);
							ViewCompat.postInvalidateOnAnimation(this);
						} else {
							offset = dy;
						}
					} else if (dy > 0) {
						offset = (int) maxScroll(mathBlock) - getScrollY();
						if (dy > offset) {
							bottomEdgeEffect.onPull((dy - offset)/(float)fadingEdgeLength/3);
							bottomEdgeActive = true;
							offset = Math.max(offset, 0);
							ViewCompat.postInvalidateOnAnimation(this);
						} else {
							offset = dy;
						}
					}
					if (offset != 0) {
						scrollBy(0, offset);
					}
					// touchDownY follows the finger so each move applies only the new distance.
					touchDownY = y;
				}

				if (scrollingHorizontal && dx != 0) {
					Paragraph row = mathBlock.getRow(selectedElement);
					RectF bounds = row.getBounds();
					// dx is clamped so the row keeps 2*padding of itself on screen: its left edge
					// may not pass contentWidth minus 2*padding, and its right edge, from the
					// bounds width, may not pass 2*padding.
					if (dx < 0) {
						int offset = -(int)(contentWidth - row.getOffsetX()*zoomScale - padding*2 - getScrollX());
						if (dx < offset) {
							dx = offset;
						}
					} else if (dx > 0) {
						int offset = (int)((bounds.width() + row.getOffsetX())*zoomScale) - padding*2 - getScrollX();
						if (dx > offset) {
							dx = offset;
						}
					}
					float deltaOffsetX = - dx/zoomScale;
					float offsetX = row.getOffsetX() + deltaOffsetX;
					// Offsets within five eighths of the slop snap to 0, and touchDownX shifts by
					// the snapped distance so later drags continue from the finger's position
					// relative to the row.
					if (Math.abs(offsetX) < touchSlop*5/8) {
						touchDownX = x - (int)(offsetX*zoomScale);
						offsetX = 0;
					} else {
						touchDownX = x;
					}
					row.setOffsetX(offsetX);
					invalidate();
				}
            }
			return true;
		}
		// Down, up, cancel and pointer changes break out of the switch and also reach the base
		// class; moves return earlier.
		return super.onTouchEvent(event);
	}

	protected void setBusy(final boolean busy) {
		if (progressBar != null) {
			// Posting moves the visibility change onto the UI thread, so callers on other threads
			// may use it.
			post(new Runnable() {
				@Override
				public void run() {
					progressBar.setVisibility(busy? View.VISIBLE : View.GONE);
				}
			});
		}
	}

	public void setDictionary(OperatorDictionary dictionary) {
		this.dictionary = dictionary;
	}

	public void setErrorView(View errorView) {
		this.errorView = errorView;
	}

	/**
	 * Selects within the currently selected row; without content or a selected row nothing
	 * happens.
	 */
	public void setFocusedElement(int focusedElement) {
		if (mathBlock != null) {
			Paragraph curRow = mathBlock.getSelectedRow();
			if (curRow != null) {
				curRow.selectByIndex(focusedElement);
				invalidate();
			}
		}
	}

	/**
	 * Stored even without content so updateViews can apply it later; with content, selection and
	 * scrolling happen only if the index differs.
	 */
	public void setFocusedItem(int focusedItem) {
		this.focusedItem = focusedItem;
		if (mathBlock == null) {
			return;
		}

		if (mathBlock.getSelectedIndex() != focusedItem) {
			mathBlock.selectRow(focusedItem);
			keepFocusInView(mathBlock);
			invalidate();
		}
	}

	public void setMathLoader(CellLayout mathLoader) {
		this.mathLoader = mathLoader;
	}

	public void setMathViewListener(MathSelectionListener mathViewListener) {
		this.mathViewListener = mathViewListener;
	}

	public void setProgressBar(ProgressBar progressBar) {
		this.progressBar = progressBar;
	}

	/**
	 * The background is applied only to content present now; later content is not touched here.
	 */
	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
		if (mathBlock != null) {
			mathBlock.setBackground(readOnly? null : editDrawable);
		}
	}

	/**
	 * Anchors the selected row by key and redraws; without content or a selected row nothing
	 * happens.
	 */
	public void setSelectedElement(String cellId) {
		if (mathBlock != null) {
			Paragraph curRow = mathBlock.getSelectedRow();
			if (curRow != null) {
				curRow.setAnchorByKey(cellId);
				invalidate();
			}
		}
	}

	/**
	 * Only stores the value; unlike applyZoom it triggers no layout or scroll adjustment.
	 */
	public void setZoomScale(float zoomScale) {
		this.zoomScale = zoomScale;
	}

}
