/*
 * Sends the feedback form to local HTTP backends and checks what reaches them and which step the
 * screen shows. setUp fixes the preference file, tablet mode and a small screenshot. send fills
 * the form, taps send and waits until the activity clears feedbackTask, which marks the end of the
 * upload. The last test holds a request open on its own server while the activity is recreated, so
 * the outcome must reach the new instance without a second request.
 */
package us.evveno.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import us.evveno.android.util.Environment2;
import us.evveno.android.util.SettingsStore;
import us.evveno.backend.BackendServer;

/** Feedback: the form sends a multipart report to the backend; success and error steps; drafts kept. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {
    @Before
    public void setUp() {
        SettingsStore.setPrefsName("calc");
        Environment2.tabletMode = true;
        // FeedbackActivity reads this static bitmap as the report's screenshot, and 40×30 keeps
        // the upload small.
        FeedbackActivity.screenshot = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
    }

    private FeedbackActivity send(String baseUrl) throws Exception {
        Environment2.baseUrl = baseUrl;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FeedbackActivity.class)
                .putExtra("us.evveno.android.feedback.extra.EXPRESSION", "1+2");
        final FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class, intent).setup().get();
        ((TextView) activity.findViewById(ViewIds.commentsEdit)).setText("Nice app");
        ((TextView) activity.findViewById(ViewIds.emailEdit)).setText("me@example.org");
        shadowOf(activity).clickMenuItem(ViewIds.menuSend);
        // feedbackTask returns to null when the send has finished, whether it succeeded or failed.
        TestBackend.waitFor(() -> activity.feedbackTask == null);
        return activity;
    }

    @Test
    public void reportReachesTheBackend() throws Exception {
        FeedbackActivity activity = send(TestBackend.start());
        assertEquals(View.VISIBLE, activity.findViewById(ViewIds.feedback_success).getVisibility());
        // BackendServer records the last report's form fields: c holds the comments, e the
        // expression, email the address, and s starts with the screenshot's file name.
        assertEquals("Nice app", BackendServer.lastIssue.get("c"));
        assertEquals("1+2", BackendServer.lastIssue.get("e"));
        assertEquals("me@example.org", BackendServer.lastIssue.get("email"));
        assertTrue(BackendServer.lastIssue.get("s").startsWith("screenshot.jpg:"));
    }

    @Test
    public void backendDownShowsTheErrorStepAndKeepsTheDraft() throws Exception {
        // Nothing answers on port 9 of the loopback address here, so the send fails.
        FeedbackActivity activity = send("http://127.0.0.1:9/");
        assertEquals(View.VISIBLE, activity.findViewById(ViewIds.feedback_error).getVisibility());
        SharedPreferences prefs = SettingsStore.getPrefs(activity);
        // After the failure, the comments and email stay in preferences as a draft.
        assertEquals("Nice app", prefs.getString("feedbackComments", null));
        assertEquals("me@example.org", prefs.getString("feedbackEmail", null));
    }

    @Test
    public void aScreenRebuiltWhileSendingSendsOnceAndShowsTheOutcome() throws Exception {
        final AtomicInteger requests = new AtomicInteger();
        final CountDownLatch answer = new CountDownLatch(1);
        // Port 0 lets the system choose a free port, and a cached pool keeps the blocked handler
        // from stalling other exchanges.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/issue", exchange -> {
            requests.incrementAndGet();
            // The handler blocks until the latch opens, so the request is still pending when the
            // activity is recreated.
            try { answer.await(); } catch (InterruptedException e) { }
            // Status 500 with length -1 sends no body, so the send fails and the error step is
            // expected.
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        server.start();
        Environment2.baseUrl = TestBackend.url(server);
        ActivityController<FeedbackActivity> controller = Robolectric.buildActivity(FeedbackActivity.class).setup();
        shadowOf(controller.get()).clickMenuItem(ViewIds.menuSend);
        TestBackend.waitFor(() -> requests.get() == 1);
        // The recreate happens while the single request waits, and releasing the request
        // afterwards must update the new instance.
        final FeedbackActivity rebuilt = controller.recreate().get();
        answer.countDown();
        TestBackend.waitFor(() -> rebuilt.findViewById(ViewIds.feedback_error).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, rebuilt.findViewById(ViewIds.feedback_error).getVisibility());
        // The request counter shows that the recreated screen did not send again.
        assertEquals(1, requests.get());
        server.stop(0);
    }
}
