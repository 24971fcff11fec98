/*
 * Opens the graph screen through StartApp.launch, with preferences naming graph as the last screen
 * and a chosen lastGraphMode. It then switches modes by intent and by menu and checks what is
 * saved. freshProcess resets the process-wide Environment2 fields before each test.
 */
package us.evveno.android;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.view.menu.MenuItemImpl;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import us.evveno.android.graph.GraphType;

import us.evveno.android.util.Environment2;
import us.evveno.android.util.SettingsStore;

/** The graph screen's jobs, from the launcher as the app starts. */
@RunWith(RobolectricTestRunner.class)
public class GraphActivityTest {

	@Before
	public void freshProcess() {
		Environment2.tabletMode = false;
		Environment2.proEnabled = false;
		Environment2.libraryManager = null;
	}

	/** A returning user whose last screen was a graph (mode: lastGraphMode) starts the app. */
	public static GraphActivity start(String mode) throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		SettingsStore.getPrefs(app).edit().putString("acceptedTerms", "accepted-v2-2026-01-01")
				.putString("lastActivity", "graph").putString("lastGraphMode", mode).commit();
		List<Activity> started = StartApp.launch();
		return (GraphActivity) started.get(started.size() - 1);
	}

	@Test
	public void opensTheSavedModeAndSwitchesOnAModeIntent() throws Exception {
		GraphActivity graph = start("table2d");
		assertEquals(GraphType.table2d, graph.getGraphMode());
		// A new intent with a mode extra switches the running screen without starting a new
		// activity.
		graph.onNewIntent(new Intent().putExtra("mode", "graph3d"));
		assertEquals(GraphType.graph3d, graph.getGraphMode());
		// The 3D graph's menu switches back to the 2D graph, and the mode is remembered.
		graph.getSupportFragmentManager().executePendingTransactions();
		graph.supportInvalidateOptionsMenu();
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
		((MenuItemImpl) graph.toolbar.getMenu().findItem(ViewIds.menuGraph2D)).invoke();
		assertEquals(GraphType.graph2d, graph.getGraphMode());
		// onPause records the current mode as lastGraphMode.
		graph.onPause();
		assertEquals("graph2d", SettingsStore.getPrefs(graph).getString("lastGraphMode", null));
	}

	@Test
	public void theGraphSettingsStoreADefaultParametricStepOfOneTenth() throws Exception {
		GraphActivity graph = start("graph2d");
		((MenuItemImpl) graph.toolbar.getMenu().findItem(ViewIds.menuGraphMore)).invoke();
		// Building the settings screen from the started intent is what writes the default
		// parametric step.
		Robolectric.buildActivity(SettingsActivity.class, org.robolectric.Shadows.shadowOf(graph).getNextStartedActivity()).setup();
		assertEquals("0.1", SettingsStore.getPrefs(graph).getString("graphTStep", null));
	}
}
