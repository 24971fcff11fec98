/*
 * Carries the 3D graph view's axis steps, camera angles, pan and zoom per axis, selection indices
 * and legend state through a Parcel, on top of the View base state. The view fills the fields
 * after the package constructor. The framework rebuilds the state through CREATOR and the private
 * parcel constructor, so reading and writing must keep the same field order.
 */
package us.evveno.android.graph;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import java.math.BigDecimal;

/**
 * Saved state of the 3D graph view: axis steps, camera, pan, zoom, selection and the legend's
 * scroll.
 */
public class Graph3DSavedState extends View.BaseSavedState {
	/**
	 * Android looks up this static field by name when unparcelling; newArray only allocates the
	 * array.
	 */
	public static final Parcelable.Creator<Graph3DSavedState> CREATOR = new Parcelable.Creator<Graph3DSavedState>() {
		@Override
		public Graph3DSavedState createFromParcel(Parcel in) {
			return new Graph3DSavedState(in);
		}

		@Override
		public Graph3DSavedState[] newArray(int size) {
			return new Graph3DSavedState[size];
		}
	};
	/**
	 * Parcel has no BigDecimal writer, so each step is sent as its toString text. The
	 * BigDecimal(String) constructor reads that text back to the same value and scale.
	 */
	BigDecimal xStep;
	BigDecimal yStep;
	BigDecimal zStep;
	float cameraLong;
	float cameraLat;
	float panX;
	float panY;
	float panZ;
	float zoomX;
	float zoomY;
	float zoomZ;
	int selectedIndex;
	int selectedSub;
	int selectedFunction;
	int legendState;

	/**
	 * Reads the fields in the order writeToParcel writes them.
	 */
	private Graph3DSavedState(Parcel in) {
		// The base state is read first, because writeToParcel writes it first.
		super(in);
		xStep = new BigDecimal(in.readString());
		yStep = new BigDecimal(in.readString());
		zStep = new BigDecimal(in.readString());
		cameraLong = in.readFloat();
		cameraLat = in.readFloat();
		panX = in.readFloat();
		panY = in.readFloat();
		panZ = in.readFloat();
		zoomX = in.readFloat();
		zoomY = in.readFloat();
		zoomZ = in.readFloat();
		selectedIndex = in.readInt();
		selectedSub = in.readInt();
		selectedFunction = in.readInt();
		legendState = in.readInt();
	}

	/**
	 * Leaves every field at its default; the caller sets them before the state is written.
	 */
	Graph3DSavedState(Parcelable superState) {
		super(superState);
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The base state must go first to match super(in) on the read side.
		super.writeToParcel(dest, flags);
		dest.writeString(xStep.toString());
		dest.writeString(yStep.toString());
		dest.writeString(zStep.toString());
		dest.writeFloat(cameraLong);
		dest.writeFloat(cameraLat);
		dest.writeFloat(panX);
		dest.writeFloat(panY);
		dest.writeFloat(panZ);
		dest.writeFloat(zoomX);
		dest.writeFloat(zoomY);
		dest.writeFloat(zoomZ);
		dest.writeInt(selectedIndex);
		dest.writeInt(selectedSub);
		dest.writeInt(selectedFunction);
		dest.writeInt(legendState);
	}
}
