/*
 * Carries the 3D table view's steps, pan, precision, selection, mode and legend scroll through a
 * Parcel, on top of the View base state. The view fills the fields after the package constructor.
 * The parcel constructor must read them in the order writeToParcel writes them, with the base
 * state first.
 */
package us.evveno.android.graph;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import java.math.BigDecimal;
import java.math.BigInteger;

/**
 * Saved state of the 3D table view: steps, pan, precision, selection, mode and the legend's
 * scroll.
 */
public class Table3DSavedState extends View.BaseSavedState {
	public static final Parcelable.Creator<Table3DSavedState> CREATOR = new Parcelable.Creator<Table3DSavedState>() {
		@Override
		public Table3DSavedState createFromParcel(Parcel in) {
			return new Table3DSavedState(in);
		}

		@Override
		public Table3DSavedState[] newArray(int size) {
			return new Table3DSavedState[size];
		}
	};
	BigDecimal stepX;
	BigDecimal stepY;
	/**
	 * The pan values are BigIntegers, so like the steps they are sent as text and parsed back.
	 */
	BigInteger panX;
	BigInteger panY;
	int precision;
	int selectedGraph;
	int selectedRow;
	int mode;
	int legendScrollY;

	/**
	 * Reads the fields in the order writeToParcel writes them.
	 */
	private Table3DSavedState(Parcel in) {
		super(in);
		stepX = new BigDecimal(in.readString());
		stepY = new BigDecimal(in.readString());
		panX = new BigInteger(in.readString());
		panY = new BigInteger(in.readString());
		precision = in.readInt();
		selectedGraph = in.readInt();
		selectedRow = in.readInt();
		mode = in.readInt();
		legendScrollY = in.readInt();
	}

	/**
	 * Leaves the fields at their defaults until the view sets them.
	 */
	Table3DSavedState(Parcelable superState) {
		super(superState);
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The base state goes first to match super(in).
		super.writeToParcel(dest, flags);
		dest.writeString(stepX.toString());
		dest.writeString(stepY.toString());
		dest.writeString(panX.toString());
		dest.writeString(panY.toString());
		dest.writeInt(precision);
		dest.writeInt(selectedGraph);
		dest.writeInt(selectedRow);
		dest.writeInt(mode);
		dest.writeInt(legendScrollY);
	}
}
