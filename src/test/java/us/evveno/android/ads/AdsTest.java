/*
 * Checks ad setup on a bare activity. A layout holding an id-tagged container is passed to
 * AdUtils.init, onCreate fills the container, and the banner and ad views are found inside it by
 * their ids. Clicks are checked through the intents the application's shadow records, and unit
 * choice through a size-keyed spec string.
 */
package us.evveno.android.ads;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import us.evveno.android.ViewIds;
import us.evveno.android.util.MenuHandler;

/**
 * Ads: the registered networks fill an ad container; the AdMob stand-in never loads, so the upgrade
 * banner shows; it and the no-ads menu entry open the upgrade page.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    @Test
    public void upgradeBannerShowsAndOpensTheUpgradePage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout layout = new FrameLayout(activity);
        FrameLayout container = new FrameLayout(activity);
        container.setId(ViewIds.adContainer);
        layout.addView(container);

        AdContainer ads = AdUtils.init(layout);
        ads.onCreate();
        View banner = container.findViewById(ViewIds.adBanner);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertNotNull(container.findViewById(ViewIds.adView));
        assertTrue(AdUtils.init(layout, "local") instanceof LocalContainer);

        banner.performClick();
        // getNextStartedActivity removes the oldest recorded start, so each intent is read
        // straight after the action that caused it.
        Intent intent = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertTrue(intent.getDataString().startsWith("market://details?id=us.evveno.android.calc.edu&referrer="));
        assertTrue(new MenuHandler().onMenuItemSelected(activity, ViewIds.menuNoAds));
        intent = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertTrue(intent.getDataString().startsWith("market://details?id=us.evveno.android.calc.edu&referrer="));
    }

    @Test
    public void unitsArePickedBySize() {
        // The spec holds width:height:unit entries joined by "|". The 728-wide unit is expected
        // for an 800-wide slot, and the 320-wide one for a 400-wide slot.
        AdUtils.init(null, null, "728:90:unitA|320:50:unitB");
        assertEquals("unitA", AdUtils.getAdUnitId(800, 90));
        assertEquals("unitB", AdUtils.getAdUnitId(400, 60));
    }
}
