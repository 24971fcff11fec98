package us.evveno.android.graph;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.EditText;

class Graph2DView$4 implements DialogInterface.OnClickListener {
	final Graph2DView view;
	private final CheckBox lockMoveBox;
	private final CheckBox lockZoomBox;
	private final EditText xMinText;
	private final boolean degreesX;
	private final EditText xMaxText;
	private final EditText yMinText;
	private final boolean degreesY;
	private final EditText yMaxText;

	Graph2DView$4(Graph2DView view, CheckBox lockMoveBox, CheckBox lockZoomBox, EditText xMinText, boolean degreesX,
			EditText xMaxText, EditText yMinText, boolean degreesY, EditText yMaxText) {
		this.view = view;
		this.lockMoveBox = lockMoveBox;
		this.lockZoomBox = lockZoomBox;
		this.xMinText = xMinText;
		this.degreesX = degreesX;
		this.xMaxText = xMaxText;
		this.yMinText = yMinText;
		this.degreesY = degreesY;
		this.yMaxText = yMaxText;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// All preference changes go into one editor and are applied once at the end. Each setting
		// is written only when it differs from the current one.
		SharedPreferences.Editor editor = view.settings.getPreferences().edit();
		boolean lockMove = lockMoveBox.isChecked();
		if(view.settings.isPanEnabled() != lockMove) {
			view.settings.setPanEnabled(lockMove);
			editor.putBoolean("graphLockMove", lockMove);
		}
		boolean lockZoom = lockZoomBox.isChecked();
		if(view.settings.isLocked() != lockZoom) {
			view.settings.setLocked(lockZoom);
			editor.putBoolean("graphLockZoom", lockZoom);
		}
		// Angles entered in degrees are stored in radians
		String value = xMinText.getText().toString();
		// For example, 90 entered in degrees becomes 1.5707963267948966.
		if(degreesX) value = Double.toString(view.parseValue(value) * 3.141592653589793D / 180D);
		// The bounds are stored in settings and preferences only when the move-lock box is
		// checked. The viewport below uses the entered values either way.
		if(lockMove && !value.equals(view.settings.getXTitle())) {
			view.settings.setXTitle(value);
			editor.putString("graphMinX", value);
		}
		String snum2 = xMaxText.getText().toString();
		if(degreesX) snum2 = Double.toString(view.parseValue(snum2) * 3.141592653589793D / 180D);
		if(lockMove && !snum2.equals(view.settings.getYTitle())) {
			view.settings.setYTitle(snum2);
			editor.putString("graphMaxX", snum2);
		}
		String snum3 = yMinText.getText().toString();
		if(degreesY) snum3 = Double.toString(view.parseValue(snum3) * 3.141592653589793D / 180D);
		if(lockMove && !snum3.equals(view.settings.getXUnit())) {
			view.settings.setXUnit(snum3);
			editor.putString("graphMinY", snum3);
		}
		String snum4 = yMaxText.getText().toString();
		if(degreesY) snum4 = Double.toString(view.parseValue(snum4) * 3.141592653589793D / 180D);
		if(lockMove && !snum4.equals(view.settings.getYUnit())) {
			view.settings.setYUnit(snum4);
			editor.putString("graphMaxY", snum4);
		}
		editor.apply();
		// Runs after the settings are written, so the viewport and layers are rebuilt from the new
		// bounds.
		view.setViewport(value, snum2, snum3, snum4);
		view.updateLayers(view.layers);
		view.invalidate();
	}
}
