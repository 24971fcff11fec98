/*
 * Begins with cleared prefs and no device id, points the base URL at the test backend, runs
 * checkUpgrade and waits until lastCheckin is stored. The device id must then be 16 lowercase hex
 * digits, equal to the stored deviceId, and the first log entry under the Analytics tag must
 * mention register. Running UpgradeTask afterwards must leave that id unchanged.
 */
package us.evveno.android.license;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import us.evveno.android.TestBackend;
import us.evveno.android.io.UpgradeTask;
import us.evveno.android.util.Environment2;
import us.evveno.android.util.LicenseManager;
import us.evveno.android.util.SettingsStore;

/** Device register / upgrade: the id the backend gives is stored; the event goes to the analytics stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DeviceRegisterTest {
    @Test
    public void registerStoresTheBackendsIdAndUpgradeKeepsIt() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The prefs name is set before getPrefs so both calls use the "calc" file; clearing it
        // removes any earlier id.
        SettingsStore.setPrefsName("calc");
        final SharedPreferences prefs = SettingsStore.getPrefs(context);
        prefs.edit().clear().commit();
        Environment2.baseUrl = TestBackend.start();
        LicenseManager.loadDeviceIds(prefs, context);
        assertNull(LicenseManager.getDeviceId());

        LicenseManager.checkUpgrade(prefs, context);
        TestBackend.waitFor(() -> prefs.contains("lastCheckin"));
        String id = LicenseManager.getDeviceId();
        assertTrue(id.matches("[0-9a-f]{16}"));
        assertEquals(id, prefs.getString("deviceId", null));
        assertTrue(ShadowLog.getLogsForTag("Analytics").get(0).msg.contains("register"));

        new UpgradeTask(context, null).run();
        assertEquals(id, LicenseManager.getDeviceId());
    }
}
