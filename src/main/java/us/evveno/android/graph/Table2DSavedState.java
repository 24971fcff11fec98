/*
 * Carries the 2D table view's step, scroll offset, selected cell, row count and precision per
 * column through a Parcel, on top of the View base state. The private constructor must read the
 * fields in the order writeToParcel writes them.
 */
package us.evveno.android.graph;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import java.math.BigDecimal;
import java.math.BigInteger;

/**
 * Saved state of the 2D table view: step, scroll, selected cell, row count and column precisions.
 */
public class Table2DSavedState extends View.BaseSavedState {
	public static final Parcelable.Creator<Table2DSavedState> CREATOR = new Parcelable.Creator<Table2DSavedState>() {
		@Override
		public Table2DSavedState createFromParcel(Parcel in) {
			return new Table2DSavedState(in);
		}

		@Override
		public Table2DSavedState[] newArray(int size) {
			return new Table2DSavedState[size];
		}
	};
	BigDecimal stepY;
	/**
	 * The scroll offset is a BigInteger, which Parcel cannot write directly, so it is sent as
	 * decimal text and parsed back.
	 */
	BigInteger scrollOffset;
	int selectedColumn;
	int selectedRow;
	int pointCount;
	int[] columnPrecisions;

	/**
	 * Reads the fields in the order writeToParcel writes them.
	 */
	private Table2DSavedState(Parcel in) {
		super(in);
		stepY = new BigDecimal(in.readString());
		scrollOffset = new BigInteger(in.readString());
		selectedColumn = in.readInt();
		selectedRow = in.readInt();
		pointCount = in.readInt();
		// createIntArray reads the length that writeIntArray wrote before the values.
		columnPrecisions = in.createIntArray();
	}

	/**
	 * Leaves the fields at their defaults until the view sets them.
	 */
	Table2DSavedState(Parcelable superState) {
		super(superState);
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(stepY.toString());
		dest.writeString(scrollOffset.toString());
		dest.writeInt(selectedColumn);
		dest.writeInt(selectedRow);
		dest.writeInt(pointCount);
		dest.writeIntArray(columnPrecisions);
	}
}
