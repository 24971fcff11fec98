package us.evveno.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as a home screen does, under Robolectric: the manifest's launcher activity, then
 * every activity the app asks for, in order (the system's part and no more). Prints the screens.
 * Run: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    /** Launches the app and returns the activities started, the launcher first. */
    public static List<Activity> launch() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        List<Activity> started = new ArrayList<>();
        LinkedList<Intent> queue = new LinkedList<>();
        queue.add(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        // A start that hands over for ever would not end: ten screens are more than any start needs.
        while (!queue.isEmpty() && started.size() < 10) {
            Intent intent = queue.remove();
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class);
            started.add(Robolectric.buildActivity(type, intent).setup().get());
            // Robolectric hands back the latest start first; the system starts them in order.
            LinkedList<Intent> latestFirst = new LinkedList<>();
            for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; )
                latestFirst.push(next);
            queue.addAll(latestFirst);
        }
        return started;
    }

    @Test
    public void start() throws Exception {
        for (Activity activity : launch()) {
            System.out.println("== " + activity.getClass().getSimpleName()
                    + (activity.isFinishing() ? " (finished)" : "") + ": " + activity.getTitle());
            print(activity.getWindow().getDecorView());
        }
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println("   " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i));
    }
}
