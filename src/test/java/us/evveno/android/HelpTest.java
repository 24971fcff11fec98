/*
 * Checks that MenuHandler turns the help item into an intent for HelpActivity, and that
 * HelpActivity loads HTML with a help heading and an inline style sheet into its WebView.
 */
package us.evveno.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import us.evveno.android.util.MenuHandler;

/** Help: the menu item opens HelpActivity, which shows the help page with its style sheet. */
@RunWith(RobolectricTestRunner.class)
public class HelpTest {
    @Test
    public void helpMenuShowsTheHelpPage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // onMenuItemSelected returns true when it has handled the item.
        assertTrue(new MenuHandler().onMenuItemSelected(activity, ViewIds.menuHelp));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(HelpActivity.class.getName(), intent.getComponent().getClassName());

        HelpActivity help = Robolectric.buildActivity(HelpActivity.class, intent).setup().get();
        // The WebView is the first child of the content view, and Robolectric's shadow keeps the
        // last data passed to loadDataWithBaseURL.
        WebView webView = (WebView) ((ViewGroup) help.findViewById(android.R.id.content)).getChildAt(0);
        String html = shadowOf(webView).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("<h1>Help</h1>"));
        assertTrue(html.contains("<style>body {"));
    }
}
