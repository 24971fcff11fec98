/*
 * Carries the math view's scroll offsets and zoom through a Parcel, after the superclass's state.
 */
package us.evveno.android.math;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

/**
 * Saved state of the math view: its scroll position and zoom.
 */
public class MathSavedState extends View.BaseSavedState {
	public static final Parcelable.Creator<MathSavedState> CREATOR = new Parcelable.Creator<MathSavedState>() {
		@Override
		public MathSavedState createFromParcel(Parcel in) {
			return new MathSavedState(in);
		}

		@Override
		public MathSavedState[] newArray(int size) {
			return new MathSavedState[size];
		}
	};
	int scrollX;
	int scrollY;
	float zoomScale;

	MathSavedState(Parcelable superState) {
		super(superState);
	}

	/**
	 * The fields are read in the order writeToParcel writes them (scrollX, scrollY, zoomScale);
	 * changing one order without the other misreads the parcel.
	 */
	private MathSavedState(Parcel in) {
		super(in);
		scrollX = in.readInt();
		scrollY = in.readInt();
		zoomScale = in.readFloat();
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		super.writeToParcel(out, flags);
		out.writeInt(scrollX);
		out.writeInt(scrollY);
		out.writeFloat(zoomScale);
	}
}
