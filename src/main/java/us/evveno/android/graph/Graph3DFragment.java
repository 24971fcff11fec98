/*
 * Hosts the 3D graph screen: two number pickers set camera latitude and longitude in 5° steps, and
 * a reset button restores a fixed starting view. setGraphSize places and hides these controls
 * above the keyboard and drawer insets. Without an active licence, history is not saved, the Load
 * menu item is disabled, and restoreGraph locks the input to a fixed label; saveGraph unlocks it
 * again without saving.
 */
package us.evveno.android.graph;

import android.annotation.TargetApi;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import us.evveno.android.EditorKeyboard;
import us.evveno.android.ViewIds;
import us.evveno.android.OptionIds;
import us.evveno.android.StringResourceIds;
import us.evveno.android.R;
import us.evveno.android.util.LicenseManager;
import us.evveno.android.util.ScreenUtil;

public class Graph3DFragment extends GraphFragment {

    private NumberPicker verticalPicker;

    private NumberPicker horizontalPicker;

    private View resetButton;

    @Override
    public int getLabelResId() {
        return StringResourceIds.graph3d_name;
    }

    @Override
    public String getSavedName() {
        // Null without an active licence, so no history name is offered.
        if (LicenseManager.isLicenseActive()) {
            return "graph3d_history";
        }
        return null;
    }

    @Override
    public String getDefaultName() {
        return "sin(xy)";
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    protected void applyScale() {
        float scale = ScreenUtil.getDensityScale(getResources().getConfiguration());
        resetButton.setScaleX(scale);
        resetButton.setScaleY(scale);
    }

    /**
     * Picker values match the camera angles: vertical 15 shows (18-15)*5 = 15°, horizontal 3 shows
     * 5*3 = 15°.
     */
    protected void resetCamera() {
        verticalPicker.setValue(15);
        horizontalPicker.setValue(3);
        Graph3DView graphView = (Graph3DView) this.graphView;
        graphView.setCameraLong(15);
        graphView.setCameraLat(15);
    }

    @Override
    public void applyGraphSettings() {
        super.applyGraphSettings();
        // The wheel text is black when the grid is hidden and white otherwise.
        if (((Graph3DView) graphView).getSettings().isHideGrid()) {
            verticalPicker.getSelectorWheelPaint().setColor(Color.BLACK);
            horizontalPicker.getSelectorWheelPaint().setColor(Color.BLACK);
        } else{
            verticalPicker.getSelectorWheelPaint().setColor(Color.WHITE);
            horizontalPicker.getSelectorWheelPaint().setColor(Color.WHITE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.graph3d_view, container, false);
    }

    @Override
    public GraphType getGraphType() {
        return GraphType.graph3d;
    }

    @Override
    public void setGraphSize(int keyboardHeight, int drawerHeight) {
        // Does nothing, including the super call, until onViewCreated has found the pickers.
        if (horizontalPicker != null) {
            // The horizontal picker and the reset button sit above the combined keyboard and drawer
            // insets.
            int xTop = keyboardHeight + drawerHeight;
            ((ViewGroup.MarginLayoutParams) this.horizontalPicker.getLayoutParams()).bottomMargin = xTop;
            this.horizontalPicker.requestLayout();
            ((ViewGroup.MarginLayoutParams) this.resetButton.getLayoutParams()).bottomMargin = xTop;
            this.resetButton.requestLayout();
            View container = (View) this.verticalPicker.getParent();

            int min = verticalPicker.getMinHeight();
            int max = verticalPicker.getMaxHeight();
            // Height left for the vertical picker: the container minus the insets and 1.3
            // reset-button heights. Example: 1000 - 200 - 130 = 670.
            int computed = (int) ((double) container.getHeight() -
                    (double) xTop - resetButton.getHeight() * 1.3) ;

            int margin = 0;
            // Extra space above the picker's max height is split, so half becomes the bottom
            // margin. With 670 and a max of 500, the margin is 85.
            if (computed > max) {
                margin = (computed - max) / 2;
            }
            ((ViewGroup.MarginLayoutParams) this.verticalPicker.getLayoutParams()).bottomMargin = margin;
            verticalPicker.requestLayout();

            // A container not yet measured reports 0, so its parent is tried instead.
            if (container.getHeight() == 0) {
                container = (View) container.getParent();
            }
            // All three controls are hidden once the space above the insets is smaller than the
            // reset button plus the picker's minimum height. Each branch changes visibility only
            // on a state change.
            if (container.getHeight() > 0 &&
                    (container.getHeight() - xTop < resetButton.getHeight() + min)) {
                if (verticalPicker.getVisibility() == View.VISIBLE) {
                    verticalPicker.setVisibility(View.INVISIBLE);
                    horizontalPicker.setVisibility(View.INVISIBLE);
                    resetButton.setVisibility(View.INVISIBLE);
                }
            } else {
                if (verticalPicker.getVisibility() == View.INVISIBLE) {
                    verticalPicker.setVisibility(View.VISIBLE);
                    horizontalPicker.setVisibility(View.VISIBLE);
                    resetButton.setVisibility(View.VISIBLE);
                }
            }
            super.setGraphSize(keyboardHeight, drawerHeight);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // On wide screens the 2D switch item is hidden.
        if (activity.isWideScreen()) {
            menu.findItem(ViewIds.menuGraph2D).setVisible(false);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(OptionIds.options_graph3d, menu);
        // Value 1 is MenuItem.SHOW_AS_ACTION_IF_ROOM.
        android.support.v4.view.MenuItemCompat.setShowAsAction(menu.findItem(ViewIds.menuGraph2D), 1);

        super.onCreateOptionsMenu(menu, inflater);
        MenuItem item = menu.findItem(ViewIds.menuLoad);
        // Without a licence, Load stays in the menu but disabled.
        if (!LicenseManager.isLicenseActive()) {
            item.setEnabled(false);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        verticalPicker = (NumberPicker) view.findViewById(ViewIds.verticalScroll);
        verticalPicker.setMinValue(0);
        // Values 0..36 show (18-i)*5, so 0 is 90°, 18 is 0° and 36 is -90°; the wheel does not
        // wrap, so it stops at the poles.
        verticalPicker.setMaxValue(36);
        verticalPicker.setFormatter(new ValueFormatter() {
            @Override
            public String format(int i) {
                return Integer.toString((18 - i) * 5) + "\u00B0";
            }
        });
        verticalPicker.setWrapSelectorWheel(false);
        verticalPicker.setOnValueChangedListener(new OnScrollListener() {
            @Override
            public void onScroll(NumberPicker picker, int oldVal, int newVal, float fraction) {
                // Adds the scroll fraction for smooth movement: newVal 17 with fraction 0.5 gives
                // 5*(18-17.5) = 2.5°.
                float scale = 5;
                ((Graph3DView) graphView).setCameraLat(
                        scale * (18 - newVal - fraction));
                graphView.invalidate();
            }
        });

        horizontalPicker = (NumberPicker) view.findViewById(ViewIds.horizontalScroll);
        horizontalPicker.setMinValue(0);
        // Values 0..71 cover 0°..355° in 5° steps, and the wheel wraps, so longitude turns all the
        // way round.
        horizontalPicker.setMaxValue(71);
        horizontalPicker.setFormatter(new ValueFormatter() {
            @Override
            public String format(int i) {
                return Integer.toString(5 * i) + "\u00B0";
            }
        });
        horizontalPicker.setWrapSelectorWheel(true);
        horizontalPicker.setOnValueChangedListener(new OnScrollListener() {
            @Override
            public void onScroll(NumberPicker picker, int oldVal, int newVal, float fraction) {
                float scale = 5;
                ((Graph3DView) graphView).setCameraLong(scale * (newVal + fraction));
                graphView.invalidate();
            }
        });

        resetButton = view.findViewById(ViewIds.resetView);
        resetButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets both the pickers and the camera angles first, then asks the view to reset
                // the rest of its view state.
                resetCamera();
                ((Graph3DView) graphView).resetView();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();
        if (id == ViewIds.menuGraph2D) {
            activity.setMode(GraphType.graph2d.name());
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void restoreGraph(int graph) {
        super.restoreGraph(graph);
        EditText inputField = activity.getExpressionField();
        // Without a licence, the input, key interceptor and delete button are turned off, and the
        // field shows the fixed default text with a marker.
        if (!LicenseManager.isLicenseActive()) {
            activity.getInputFilterHelper().setController(null);
            inputField.setEnabled(false);
            inputField.setText("sin(xy) [PRO]");
            activity.getKeyboardController().setKeyInterceptor(null);

            View delete = activity.findViewById(ViewIds.buttonDelete);
            if (delete != null) {
                delete.setEnabled(false);
            }
        } else {
            inputField.setEnabled(true);
        }
    }

    @Override
    public void saveGraph(int graph) {
        // Reverses the locking from restoreGraph for unlicensed use; only licensed use reaches
        // super.saveGraph.
        if (!LicenseManager.isLicenseActive()) {
            EditText inputField = activity.getExpressionField();
            inputField.setEnabled(true);

            EditorKeyboard keyboardManager = activity.getKeyboardController();
            keyboardManager.setKeyInterceptor(activity.getInputFilterHelper());
            keyboardManager.setEditable(inputField.getText());

            View delete = activity.findViewById(ViewIds.buttonDelete);
            if (delete != null) {
                delete.setEnabled(true);
            }
        } else {
            super.saveGraph(graph);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after the view exists, so the pickers set up in onViewCreated are ready.
        resetCamera();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            applyScale();
        }
    }

    @Override
    public void restoreCamera(Bundle settings) {
        super.restoreCamera(settings);
        Graph3DView view = (Graph3DView) graphView;
        // Inverse of the picker mappings: latitude 15 gives 18-3 = 15, longitude 47 rounds 9.4 to
        // 9.
        verticalPicker.setValue(
                Math.round(18 - (view.getCameraLat() / 5)));
        horizontalPicker.setValue(
                Math.round(view.getCameraLong() / 5));
    }
}
