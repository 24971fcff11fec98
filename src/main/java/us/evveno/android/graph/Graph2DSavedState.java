/*
 * Carries a graph view's display settings, scroll position, time range, x-axis range, view size
 * and series visibility across Android state saving. The private constructor must read fields in
 * exactly the order writeToParcel writes them, so any new field has to be added at the same
 * position in both methods.
 */
package us.evveno.android.graph;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseBooleanArray;
import android.view.View;

import java.math.BigDecimal;

public class Graph2DSavedState extends View.BaseSavedState {
	/**
	 * Parcelable requires this static CREATOR to rebuild the state from a parcel when it is
	 * restored.
	 */
	public static final Parcelable.Creator<Graph2DSavedState> CREATOR = new Parcelable.Creator<Graph2DSavedState>() {
		@Override
		public Graph2DSavedState createFromParcel(Parcel in) {
			return new Graph2DSavedState(in);
		}

		@Override
		public Graph2DSavedState[] newArray(int size) {
			return new Graph2DSavedState[size];
		}
	};
	int colorIndex;
	double scrollX;
	double scrollY;
	long startTime;
	long endTime;
	boolean lockMove;
	boolean lockZoom;
	boolean lockAxes;
	boolean showGrid;
	boolean showLegend;
	int gridStyle;
	int labelStyle;
	int precision;
	float lineWidth;
	float pointSize;
	BigDecimal xMin;
	BigDecimal xMax;
	int viewWidth;
	int viewHeight;
	SparseBooleanArray visibility;

	private Graph2DSavedState(Parcel in) {
		super(in);
		// BigDecimal is sent as its string form and parsed back, so the value and scale come back
		// as they were written.
		xMin = new BigDecimal(in.readString());
		xMax = new BigDecimal(in.readString());
		scrollX = in.readDouble();
		scrollY = in.readDouble();
		// Booleans travel as ints, with 1 for true and 0 for false, matching the writes in
		// writeToParcel.
		lockMove = in.readInt() != 0;
		lockZoom = in.readInt() != 0;
		lockAxes = in.readInt() != 0;
		startTime = in.readLong();
		endTime = in.readLong();
		colorIndex = in.readInt();
		showGrid = in.readInt() != 0;
		showLegend = in.readInt() != 0;
		gridStyle = in.readInt();
		labelStyle = in.readInt();
		precision = in.readInt();
		lineWidth = in.readFloat();
		pointSize = in.readFloat();
		viewWidth = in.readInt();
		viewHeight = in.readInt();
		visibility = in.readSparseBooleanArray();
	}

	/**
	 * Fields start at Java defaults, and xMin and xMax are null until set.
	 */
	Graph2DSavedState(Parcelable superState) {
		super(superState);
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		// xMin and xMax must be non-null here, because toString is called on them.
		dest.writeString(xMin.toString());
		dest.writeString(xMax.toString());
		dest.writeDouble(scrollX);
		dest.writeDouble(scrollY);
		dest.writeInt(lockMove ? 1 : 0);
		dest.writeInt(lockZoom ? 1 : 0);
		dest.writeInt(lockAxes ? 1 : 0);
		dest.writeLong(startTime);
		dest.writeLong(endTime);
		dest.writeInt(colorIndex);
		dest.writeInt(showGrid ? 1 : 0);
		dest.writeInt(showLegend ? 1 : 0);
		dest.writeInt(gridStyle);
		dest.writeInt(labelStyle);
		dest.writeInt(precision);
		dest.writeFloat(lineWidth);
		dest.writeFloat(pointSize);
		dest.writeInt(viewWidth);
		dest.writeInt(viewHeight);
		dest.writeSparseBooleanArray(visibility);
	}
}
