/*
 * Checks the licence flow against the backend. setUp clears the "calc" prefs, switches ads off and
 * loads device ids, and tearDown switches ads off again because one test turns them on in static
 * state. The first test opens the check screen at step 1 and expects the failure panel with
 * NOT_LICENSED, a "visible" noAdsState, an inactive licence and a free button that closes the
 * screen. The second runs LicenseCheckTask in sequence against several backend answers and checks
 * the device id, the stored id and the ads flag after each.
 */
package us.evveno.android.license;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import us.evveno.android.TestBackend;
import us.evveno.android.ViewIds;
import us.evveno.android.licensing.LicenseResponse;
import us.evveno.android.util.Environment2;
import us.evveno.android.util.LicenseManager;
import us.evveno.android.util.SettingsStore;

/** The licence check: the store stand-in refuses, and the backend's answers as LicenseCheckTask handles them. */
@RunWith(RobolectricTestRunner.class)
public class LicenseTest {
    Context context = RuntimeEnvironment.getApplication();
    SharedPreferences prefs;

    @Before
    public void setUp() {
        SettingsStore.setPrefsName("calc");
        prefs = SettingsStore.getPrefs(context);
        prefs.edit().clear().commit();
        Environment2.tabletMode = true;
        Environment2.adsEnabled = false;
        LicenseManager.loadDeviceIds(prefs, context);
    }

    @After
    public void tearDown() {
        Environment2.adsEnabled = false;
    }

    @Test
    public void checkIsRefusedAndOffersRetryOrFree() throws Exception {
        Intent intent = new Intent(context, LicenseCheckActivity.class).putExtra("us.evveno.android.license.extra.STEP", 1);
        final LicenseCheckActivity activity = Robolectric.buildActivity(LicenseCheckActivity.class, intent).setup().get();
        TestBackend.waitFor(() -> activity.findViewById(ViewIds.license_failed).getVisibility() == View.VISIBLE);
        assertTrue(((TextView) activity.findViewById(ViewIds.licenseFailedText)).getText().toString().contains("NOT_LICENSED"));
        LicenseManager.loadLicense(prefs);
        assertEquals("visible", prefs.getString("noAdsState", null));
        assertFalse(LicenseManager.isLicenseActive());
        activity.findViewById(ViewIds.freeButton).performClick();
        assertTrue(activity.isFinishing());
    }

    private void verify(String baseUrl) {
        Environment2.baseUrl = baseUrl;
        // Runs the check in place, after pointing the base URL at the given server.
        new LicenseCheckTask(context, prefs, null, "NOT_LICENSED", new LicenseResponse(23039)).run();
    }

    @Test
    public void backendAnswersDriveDeviceIdsAndTheFormulas() throws Exception {
        LicenseManager.setDeviceId(prefs, "5e87bd7c05db9719");
        verify(TestBackend.start());
        // A base URL the test backend does not serve leaves the id and the ads flag as they were.
        verify("http://127.0.0.1:9/");
        assertEquals("5e87bd7c05db9719", LicenseManager.getDeviceId());
        assertFalse(Environment2.adsEnabled);

        // A 200 answer whose active value is "inv" keeps the id but turns ads on.
        verify(TestBackend.serve(200, "{\"active\":\"inv\",\"id\":\"0123456789ab\",\"dg\":\"forged\"}"));
        assertEquals("5e87bd7c05db9719", LicenseManager.getDeviceId());
        assertTrue(Environment2.adsEnabled);

        // A 409 answer clears the device id in memory and in prefs.
        verify(TestBackend.serve(409, ""));
        assertNull(LicenseManager.getDeviceId());
        assertNull(prefs.getString("deviceId", null));
    }
}
