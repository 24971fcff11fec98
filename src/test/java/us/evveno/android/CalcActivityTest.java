/*
 * Drives the calculator screen under Robolectric through StartApp.launch, the same path the app
 * takes when it starts. Each test begins with freshProcess, which resets the process-wide
 * Environment2 fields. Most tests go through start, which records accepted terms so the wizard is
 * skipped and the calculator is the last activity started. Cell results are typeset
 * asynchronously, so result polls through TestBackend.waitFor before it reads. Preferences and
 * history files persist between launches within one test, which is how a restart is imitated.
 */
package us.evveno.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.menu.MenuItemImpl;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import us.evveno.android.setup.SetupActivity;
import us.evveno.android.util.Environment2;
import us.evveno.android.util.ErrorInfo;
import us.evveno.android.util.SharedInstances;
import us.evveno.android.util.SettingsStore;
import us.evveno.android.util.ShareContentProvider;
import us.evveno.android.view.DrawerView;
import us.evveno.android.view.WorkspaceSwitchView;

/** The calculator's jobs, each from the launcher (StartApp.launch) as the app starts. */
@RunWith(RobolectricTestRunner.class)
public class CalcActivityTest {

    /**
     * JUnit calls this before each test, and tests also call it to stand for a process restart
     * between two launches.
     */
    @Before
    public void freshProcess() {
        // Robolectric keeps one class loader across tests: the process-wide state starts anew.
        Environment2.tabletMode = false;
        Environment2.proEnabled = false;
        Environment2.libraryManager = null;
    }

    /** A returning user (terms accepted on an earlier run) starts the app. */
    static CalcActivity start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the launcher sees the accepted terms in the same call
        // chain.
        SettingsStore.getPrefs(app).edit().putString("acceptedTerms", "accepted-v2-2026-01-01").commit();
        List<Activity> started = StartApp.launch();
        // The activity started last is on top; for a returning user that is the calculator.
        return (CalcActivity) started.get(started.size() - 1);
    }

    /** The typeset result of cell i, once the math view has it. */
    static String result(CalcActivity calc, int i) throws Exception {
        // Waits until cell i exists and has output; reading earlier could meet a null output or an
        // index out of range.
        TestBackend.waitFor(() -> calc.worksheet.size() > i && calc.worksheet.getEntry(i).getOutput() != null);
        return calc.worksheet.getEntry(i).getOutput();
    }

    static void type(CalcActivity calc, String text) {
        // Appending, rather than setText, adds to what the current cell already holds, as typing
        // would.
        calc.exprText.getText().append(text);
    }

    static MenuItem item(CalcActivity calc, int menuId, int index) {
        Menu menu = calc.toolbar.getMenu();
        MenuItem item = menu.findItem(menuId);
        // A negative index returns the top-level item itself; otherwise it returns the entry at
        // that index in the item's submenu.
        return index < 0 ? item : item.getSubMenu().getItem(index);
    }

    static void click(MenuItem item) {
        ((MenuItemImpl) item).invoke();
    }

    @Test
    public void firstRunOpensTheWizardAboveTheCalculatorWithTheSampleWorksheet() throws Exception {
        // Without the terms preference, the launcher finishes, the calculator opens and the setup
        // wizard is started above it.
        List<Activity> started = StartApp.launch();
        assertEquals(3, started.size());
        assertTrue(started.get(0).isFinishing());
        assertTrue(started.get(2) instanceof SetupActivity);
        CalcActivity calc = (CalcActivity) started.get(1);
        // This is the first cell of the sample worksheet: 1 + 8·3/2 - 1 = 1 + 12 - 1 = 12.
        assertEquals("1+2^3*3/2-1", calc.exprText.getText().toString());
        assertTrue(result(calc, 0).contains("m:ct='12'"));
    }

    @Test
    public void leavingTheWizardClosesTheAppAndLaterStartsOpenTheLastScreen() throws Exception {
        SetupActivity setup = (SetupActivity) StartApp.launch().get(2);
        // Backing out of the wizard finishes it, and on the next launch the first activity, the
        // launcher, finishes as well.
        setup.onBackPressed();
        assertTrue(setup.isFinishing());
        assertTrue(StartApp.launch().get(0).isFinishing());

        freshProcess();
        // With graph as the last screen and terms accepted, the launch starts the launcher and
        // then the graph screen, two activities in all.
        SettingsStore.getPrefs(setup).edit().putString("lastActivity", "graph").commit();
        SettingsStore.getPrefs(setup).edit().putString("acceptedTerms", "accepted-v2-2026-01-01").commit();
        List<Activity> started = StartApp.launch();
        assertEquals(2, started.size());
        assertTrue(started.get(1) instanceof GraphActivity);
    }

    @Test
    public void theRatePromptOpensOnceOverTheCalculator() throws Exception {
        // The rate state is seeded so that this launch is due for the prompt; the loop checks that
        // exactly one RateAppActivity is among the activities started.
        SettingsStore.getPrefs(RuntimeEnvironment.getApplication()).edit().putString("rateState", "count10").commit();
        List<Activity> started = StartApp.launch();
        int rate = 0;
        for (Activity a : started)
            if (a instanceof RateAppActivity)
                rate++;
        assertEquals(1, rate);
    }

    @Test
    public void eachCellShowsItsResultAndAnsCarriesTheLastOne() throws Exception {
        CalcActivity calc = start();
        calc.exprText.setText("");
        type(calc, "2+3");
        assertTrue(result(calc, 0).contains("m:ct='5'"));
        // The math keyboard's enter key starts a new cell.
        calc.getKeyboardController().onKeyWithText(10, null);
        // Ans takes cell 0's value of 5, so the second cell yields 10.
        type(calc, "Ans*2");
        assertEquals(2, calc.worksheet.size());
        assertTrue(result(calc, 1).contains("m:ct='10'"));
    }

    @Test
    public void historyFileMissingGivesTheDefaultAndDamagedGivesAnEmptyCell() throws Exception {
        // The history file of workspace 1 is filled with text that is not valid JSON; mode 0 is
        // the private file mode.
        try (FileOutputStream os = RuntimeEnvironment.getApplication().openFileOutput("calc_history", 0)) {
            os.write("{not json".getBytes("UTF-8"));
        }
        CalcActivity calc = start();
        // The unreadable history gives one empty cell rather than the sample worksheet.
        assertEquals("", calc.worksheet.getText());
        // Workspace 2 has no file yet: its placeholder comes up.
        calc.onWorkspaceSelected(2);
        assertEquals("//workspace 2", calc.worksheet.getText());
    }

    @Test
    public void workspacesKeepTheirWorksheetsAcrossSwitchesAndRestarts() throws Exception {
        CalcActivity calc = start();
        // Three workspaces without a licence: the switch hides the others.
        ViewGroup icons = (ViewGroup) ((WorkspaceSwitchView) calc.findViewById(ViewIds.workspaceSwitchView)).getChildAt(0);
        assertEquals(View.GONE, icons.getChildAt(3).getVisibility());
        calc.exprText.setText("7*6");
        // The second icon selects workspace 2, so 7*6 stays in workspace 1 and 5-1 goes to
        // workspace 2, as the next assertion confirms.
        icons.getChildAt(1).performClick();
        calc.exprText.setText("5-1");
        calc.onWorkspaceSelected(1);
        assertEquals("7*6", calc.worksheet.getText());
        calc.onWorkspaceSelected(2);
        // onPause writes the current workspace and its history to storage, and the restarted
        // activity reads them back.
        calc.onPause();
        freshProcess();
        calc = start();
        assertEquals(2, calc.workspace);
        assertEquals("5-1", calc.worksheet.getText());
        // Workspace 2 keeps its history in a file of its own, with its number appended to the
        // name.
        assertTrue(new File(calc.getFilesDir(), "calc_history2").exists());
    }

    @Test
    public void theTrigModeItemTogglesDegreesAndRecomputes() throws Exception {
        CalcActivity calc = start();
        calc.exprText.setText("sin(90)");
        // In radians, sin(90) ≈ 0.894. After the toggle, sin(90°) = 1 and the cell is recomputed.
        assertTrue(result(calc, 0).contains("m:ct='0.89"));
        MenuItem trig = item(calc, ViewIds.menuTrigMode, -1);
        assertEquals(calc.getString(StringResourceIds.rad_menu), trig.getTitle());
        calc.onOptionsItemSelected(trig);
        // The trig mode is stored in workspace 1's own preferences, not in the shared ones.
        assertEquals("degrees", SettingsStore.getWorkspacePrefs(calc, 1).getString("trigMode", null));
        assertEquals(calc.getString(StringResourceIds.deg_menu), trig.getTitle());
        assertTrue(result(calc, 0).contains("m:ct='1'"));
    }

    @Test
    public void cellsTakePercentsMatrixVariablesDegreeAnglesAndComments() throws Exception {
        // The cells with m go to the backend stand-in.
        Environment2.baseUrl = TestBackend.start();
        CalcActivity calc = start();
        // Degrees are chosen first so that the last cell, arcsin(0.5), comes out as 30°.
        calc.onOptionsItemSelected(item(calc, ViewIds.menuTrigMode, -1));
        calc.exprText.setText("200+10%");
        for (String cell : new String[] { "m=[[1,2],[3,4]]", "det(m)", "arcsin(0.5)" }) {
            calc.getKeyboardController().onKeyWithText(10, null);
            type(calc, cell);
        }
        // 200 + 10% adds ten percent of 200, giving 220. Cell 1 only assigns m, and cell 2 is
        // det([[1,2],[3,4]]) = 1·4 - 2·3 = -2.
        assertTrue(result(calc, 0).contains("m:ct='220'"));
        assertTrue(result(calc, 2).contains("m:ct='-2'"));
        assertTrue(result(calc, 3).contains("m:ct='30°'"));
        // A new workspace's first line is a comment.
        calc.onWorkspaceSelected(2);
        assertTrue(result(calc, 0).contains("workspace 2"));
    }

    @Test
    public void roundingSettingsRoundTheResults() throws Exception {
        // The rounding preferences are written before start so the calculator reads them as it
        // opens.
        SettingsStore.getPrefs(RuntimeEnvironment.getApplication()).edit().putBoolean("roundingEnabled", true).putString("roundingDigits", "2").commit();
        CalcActivity calc = start();
        calc.exprText.setText("sin(1)");
        // sin(1) = 0.84147…, to two decimal places.
        assertTrue(result(calc, 0).contains("m:ct='0.84'"));
    }

    @Test
    public void loadAsTextReadsAtMost1024CharactersAndFromTheLibraryTakesItsHistory() throws Exception {
        CalcActivity calc = start();
        // Entry 1 of the load submenu asks for a text file through a chooser that wraps
        // ACTION_GET_CONTENT.
        click(item(calc, ViewIds.menuLoad, 1));
        Intent chooser = shadowOf(calc).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        File file = new File(calc.getCacheDir(), "in.txt");
        StringBuilder text = new StringBuilder();
        // Lines are added until the text passes 1100 characters, which is more than the 1024 that
        // the load keeps.
        while (text.length() < 1100)
            text.append("99999999999999999999999999999999999999999999999999999999999999999999999999999999999999999999999+1\n");
        try (FileOutputStream os = new FileOutputStream(file)) {
            os.write(text.toString().getBytes("UTF-8"));
        }
        // Request code 123 carries the text file's result; code 124 carries the library's.
        calc.onActivityResult(123, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        assertEquals(text.substring(0, 1024), calc.worksheet.getText());

        click(item(calc, ViewIds.menuLoad, 0));
        Intent library = shadowOf(calc).getNextStartedActivityForResult().intent;
        assertEquals("open", library.getStringExtra("action"));
        calc.onActivityResult(124, Activity.RESULT_OK, new Intent().putExtra("history", "1+1\n2*3"));
        assertEquals("1+1\n2*3", calc.worksheet.getText());
        // The worksheet takes the whole history, and the input shows its last line.
        assertEquals("2*3", calc.exprText.getText().toString());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void saveSharesTheTextThePictureAndOpensTheLibrary() throws Exception {
        CalcActivity calc = start();
        // Waits for the first cell's result before the screen picture is read.
        result(calc, 0);
        Uri image = ShareContentProvider.buildUri("Screen");
        assertEquals("image/png", calc.getContentResolver().getType(image));
        try (InputStream in = calc.getContentResolver().openInputStream(image)) {
            byte[] head = new byte[4];
            Thread.sleep(1000);
            in.read(head);
            // A PNG file starts with one non-ASCII byte followed by the letters PNG, so bytes 1 to
            // 3 are compared.
            assertEquals("PNG", new String(head, 1, 3, "US-ASCII"));
        }
        assertEquals("text/plain", calc.getContentResolver().getType(ShareContentProvider.buildUri("Text")));

        // The first entry of the save submenu opens the library with the worksheet text as its
        // history.
        click(item(calc, ViewIds.menuSave, 0));
        Intent library = shadowOf(calc).getNextStartedActivity();
        assertEquals("save", library.getStringExtra("action"));
        assertTrue(library.getStringExtra("history").contains("1+2^3*3"));
    }

    @Test
    public void deleteClearsTheCellLongPressResetsAndTheErrorButtonShowsDetails() throws Exception {
        CalcActivity calc = start();
        // The error button's dialog: the details, and a report through the feedback screen.
        SharedInstances.settings.errorInfo = new ErrorInfo("Timeout");
        // Dialog id 2 is the error details dialog, which reads the ErrorInfo set above.
        calc.showDialog(2);
        AlertDialog details = (AlertDialog) ShadowDialog.getLatestDialog();
        details.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        // Idling the main looper lets the work posted by the click start the feedback screen.
        shadowOf(Looper.getMainLooper()).idle();
        Intent report = shadowOf(calc).getNextStartedActivity();
        assertEquals("Timeout", report.getStringExtra("us.evveno.android.feedback.extra.EXPRESSION"));
        calc.findViewById(ViewIds.buttonDelete).performClick();
        assertEquals("", calc.exprText.getText().toString());
        // A two-line history is loaded so that the long press has more than one cell to reset.
        calc.onActivityResult(124, Activity.RESULT_OK, new Intent().putExtra("history", "1\n2"));
        calc.findViewById(ViewIds.buttonDelete).performLongClick();
        assertEquals(1, calc.worksheet.size());
        assertEquals("", calc.worksheet.getText());
    }

    @Test
    public void theDrawerAndTheOptionsMenuOpenTheOtherScreens() throws Exception {
        CalcActivity calc = start();
        // The drawer's 3D graph entry opens GraphActivity with the mode passed in an extra.
        calc.navigationView.getMenu().performIdentifierAction(ViewIds.menuGraph3D, 0);
        Intent graph = shadowOf(calc).getNextStartedActivity();
        assertEquals(GraphActivity.class.getName(), graph.getComponent().getClassName());
        assertEquals("graph3d", graph.getStringExtra("mode"));
        int[] items = { ViewIds.menuHelp, ViewIds.menuFeedback, ViewIds.menuSettings };
        Class<?>[] screens = { HelpActivity.class, FeedbackActivity.class, SettingsActivity.class };
        // Help, feedback and settings each start their own screen class, checked in the order of
        // the two arrays.
        for (int i = 0; i < items.length; i++) {
            calc.onOptionsItemSelected(item(calc, items[i], -1));
            assertEquals(screens[i].getName(), shadowOf(calc).getNextStartedActivity().getComponent().getClassName());
        }
        for (int store : new int[] { ViewIds.menuNoAds, ViewIds.menuRate }) {
            calc.onOptionsItemSelected(item(calc, store, -1));
            // No ads and rate both send the user to a store page through a market URI.
            assertTrue(shadowOf(calc).getNextStartedActivity().getData().toString().startsWith("market://details"));
        }
    }

    @Test
    public void inputIsCutAt100CharactersWithoutALicenceAndSuperscriptsArePowers() throws Exception {
        CalcActivity calc = start();
        StringBuilder text = new StringBuilder();
        // 120 digits are set, and without a licence only the first 100 are kept.
        while (text.length() < 120)
            text.append('1');
        calc.exprText.setText(text);
        assertEquals(100, calc.exprText.length());
        // Superscripts typed or pasted become powers.
        calc.exprText.setText("3\u00B2");
        assertEquals("3^2", calc.exprText.getText().toString());
        // 3^2 = 9.
        assertTrue(result(calc, 0).contains("m:ct='9'"));
    }

    /** A finger on the keyboard drawer's strip at x, from y0 to y1, lifted 200 ms later. */
    static boolean touchStrip(View strip, float x, float y0, float y1) {
        // Sends a down event at time t, a move 100 ms later and the lift at 200 ms, all at the
        // same x, and returns whether the strip took the down event.
        long t = SystemClock.uptimeMillis();
        boolean down = strip.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y0, 0));
        strip.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x, y1, 0));
        strip.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, y1, 0));
        return down;
    }

    @Test
    public void tapsOnTheKeyboardStripOpenAndCloseTheDrawerAndADragDownClosesIt() throws Exception {
        // The same drawer checks run on the calculator and on the 2D graph screen, each after a
        // fresh process.
        for (int screen = 0; screen < 2; screen++) {
            freshProcess();
            BaseActivity activity = screen == 0 ? start() : GraphActivityTest.start("graph2d");
            DrawerView strip = (DrawerView) activity.findViewById(ViewIds.drawerView);
            // Right of the panel switch: the strip's own part.
            float x = strip.getWidth() - 10;
            // The drawer may start open or closed, and each tap at a single point must flip that
            // state.
            boolean closed = strip.isClosed();
            assertTrue(touchStrip(strip, x, 10, 10));
            assertEquals(!closed, strip.isClosed());
            touchStrip(strip, x, 10, 10);
            assertEquals(closed, strip.isClosed());
            // A third tap opens a closed drawer so that the drag below starts from the open state.
            if (closed)
                touchStrip(strip, x, 10, 10);
            // A drag from y 10 to y 800 must close the drawer.
            touchStrip(strip, x, 10, 800);
            assertTrue(strip.isClosed());
        }
    }
}
