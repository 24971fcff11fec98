/*
 * Builds an Equation for a MathView's cells on a background thread and hands it back on the main
 * thread. It polls until the view reports a size change, then has the view's mathLoader fill each
 * cell's output. Each cell without a block gets a RowBox built from its MathML output or, failing
 * that, from its plain text, and all rows are laid out inside one Equation. requestId is compared
 * with view.loadCounter under a lock on the view, so only the newest request replaces mathBlock
 * and errorInfo. A current request that is cancelled shows a "Timeout" error instead.
 */
package us.evveno.android.math;

import android.os.AsyncTask;
import android.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import us.evveno.android.layout.BoxStyle;
import us.evveno.android.layout.MathMLReader;
import us.evveno.android.layout.MathColor;
import us.evveno.android.layout.IdentifierBox;
import us.evveno.android.layout.LayoutBox;
import us.evveno.android.layout.RenderContext;
import us.evveno.android.layout.RowAttributes;
import us.evveno.android.layout.RowBox;
import us.evveno.android.layout.TextStyle;
import us.evveno.android.util.ErrorInfo;
import us.evveno.android.util.RequestUtils;
import us.evveno.android.util.TreeWalker;

final class MathLoadTask extends AsyncTask<Void, Void, Void> {

	private final List<Cell> items;
	private final int requestId;
	final MathView view;
	private Equation result;
	ErrorInfo error;
	/**
	 * Per-load state from mathLoader.newState(); it is passed to layout and disposed when the task
	 * is cancelled.
	 */
	private final RenderState listener;

	MathLoadTask(final MathView view, final List<Cell> blocks2, final int requestId) {
		super();
		this.view = view;
		this.items = blocks2;
		this.requestId = requestId;
		listener = view.mathLoader.newState();
	}

	public Void computeInBackground(final Void... params) {

		// Wait for content to be measured, or the task to be cancelled.
		while (view.sizeChanged == false && !isCancelled()) {
			// Polls every 100 ms; an interrupt ends the task with no result and no error.
			try {
				Thread.sleep(100);
			} catch (final InterruptedException e) {
				return null;
			}
		}

		if (!isCancelled()) {
			try {
				view.setBusy(true);
				// 1. make the layout calls, which will likely result in results
				// from the math service
				view.mathLoader.layout(items, listener);
				// 2. construct the equation, unless the task was cancelled and superseded
				if (!isCancelled() || isCancelledButCurrent()) {
					final Equation equation = new Equation();
					final BoxStyle context = new BoxStyle();
					context.baseSize = view.textSize;
					context.color = new MathColor(view.mathColor);
					// Layout width is in unscaled units: a contentWidth of 1000 at zoomScale 2
					// gives 500.
					final RenderContext renderContext = new RenderContext(
							view.displayMetrics, (int) (view.contentWidth / view.zoomScale),
							view.zoomScale);
					renderContext.setPadding(view.startHandlePadding);
					renderContext.setInnerPadding(view.endHandlePadding);
					renderContext.setColor(view.mathColor);
					for (int i = 0; i < items.size(); i++) {
						final Cell cell = items.get(i);
						RowBox row = cell.getBlock();
						// A cell that already carries a block is reused as it is and not rebuilt.
						if (row == null) {
							String mathML = cell.getOutput();
							int complexity = 0;
							if (mathML != null && mathML.length() > 0) {
								final MathMLReader reader = new MathMLReader(mathML, view.dictionary);
								row = reader.build();
								complexity = reader.getComplexity();
							} else {
								final List<LayoutBox> layoutBoxList = new ArrayList<LayoutBox>();
								String s = cell.getText();
								if (!TextUtils.isEmpty(s)) {
									final IdentifierBox box = new IdentifierBox(s);
									final TextStyle textStyle = new TextStyle();
									box.setAttributes(textStyle);
									layoutBoxList.add(box);
								}
								if (layoutBoxList.size() > 0) {
									row = new RowBox(layoutBoxList);
									final RowAttributes rowAttributes = new RowAttributes();
									row.setAttributes(rowAttributes);
								}
							}
							if (row != null) {
								// Rows whose reader complexity exceeds 200 get their style and
								// layout through TreeWalker rather than the row's own setContext
								// and layout; text rows have complexity 0 and always take the
								// direct path.
								if (complexity > 200) {
									TreeWalker.visitNodes(row, context);
									TreeWalker.visitNodesWithContext(row, renderContext);
								} else { 
									row.setContext(context);
									row.layout(renderContext, null);
								}
								// Rows built from raw input are kept too: the equation lays out
								// the cell's block.
								cell.setBlock(row);
							}
						}
	
						equation.cells.add(cell);
						
					}
					equation.setBackground(view.editDrawable);
					equation.setHighlight(view.startHandleDrawable);
					equation.setBracket(view.endHandleDrawable);
					equation.setLeftMarker(view.errorDrawable);
					equation.setRightMarker(view.undoDrawable);
					equation.setContext(context);
					equation.layout(renderContext, null);
					result = equation;
				}
			} catch (final Exception e) {
				// Exceptions raised after cancellation are dropped; otherwise IOExceptions map to
				// a short network message through isOnlineError, and other exceptions keep the
				// cell list and the cause.
				if (!isCancelled()) {
					e.printStackTrace();
					if (e instanceof IOException) {
						if (!RequestUtils.isOnlineError(view.getContext(), e)) {
							this.error = new ErrorInfo("No network connection");
						} else {
							this.error = new ErrorInfo("Network error");
						}
					} else {
						this.error = new ErrorInfo(items.toString(), e);
					}
				}
			} catch (final StackOverflowError e) {
				// Errors are recorded even after cancellation, unlike exceptions.
				e.printStackTrace();
				this.error = new ErrorInfo(items.toString(), e);
			} catch (final NoSuchMethodError e) {
				e.printStackTrace();
				this.error = new ErrorInfo(items.toString(), e);
			} catch (final Throwable t) {
				this.error = new ErrorInfo(items.toString(), t);
			}
		}
		return null;
	}

	protected void deliverResult(final Void notUsed) {
		// receive the result of the async task in the main thread
		if (!isCancelled()) {
			synchronized (view) {
				// An older request that finishes after a newer one has started leaves the view
				// untouched.
				if (this.requestId == view.loadCounter) {
					view.mathBlock = result;
					view.errorInfo = this.error;
					view.updateViews();
				}
			}
		} else {
			onCancelled();
		}
	}

	/**
	 * True when the task was cancelled but is still the latest request, in which case the
	 * background step still builds the equation.
	 */
	protected boolean isCancelledButCurrent() {
		return isCancelled() && requestId == view.loadCounter;
	}

	@Override
	protected Void doInBackground(final Void... params) {
		return computeInBackground(params);
	}

	@Override
	protected void onCancelled() {
		listener.dispose();
		synchronized (view) {
			// Only the latest request clears the view and shows the timeout; cancelled older
			// requests just dispose their state.
			if (this.requestId == view.loadCounter) {
				view.mathBlock = null;
				view.errorInfo = new ErrorInfo("Timeout");
				view.updateViews();
			}
		}
	}

	@Override
	protected void onPostExecute(final Void result) {
		deliverResult(result);
	}
}
