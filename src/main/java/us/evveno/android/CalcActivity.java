/*
 * Runs a calculator screen in which one text field edits the current cell of a multi-cell
 * worksheet and a MathView renders the results. Each numbered workspace keeps its worksheet as
 * JSON in a private file, plus zoom and angle mode in per-workspace preferences. loadWorkspace is
 * the central path: it builds a MathLoader from that workspace's settings, reads the history file
 * into the shared worksheet, puts the current cell into the field, wires the keyboard and redraws.
 * Switching workspaces saves the outgoing one first. Text loaded from a picked file or returned by
 * another activity goes through CalcInputHandler and is written back at once. onCreate creates the
 * worksheet and controllers that every later method uses.
 */
package us.evveno.android;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.ShareActionProvider;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Selection;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.json.JSONException;

import us.evveno.android.ads.AdContainer;
import us.evveno.android.ads.AdUtils;
import us.evveno.android.keypad.KeyboardTextWatcher;
import us.evveno.android.keypad.SuperscriptInputFilter;
import us.evveno.android.lib.LibraryMenuListeners;
import us.evveno.android.math.MathLoader;
import us.evveno.android.math.MathRequest;
import us.evveno.android.math.MathView;
import us.evveno.android.util.Environment2;
import us.evveno.android.util.LegacySettingsStore;
import us.evveno.android.util.LicenseManager;
import us.evveno.android.util.MathViewBitmap;
import us.evveno.android.util.ScreenUtil;
import us.evveno.android.util.SettingsStore;
import us.evveno.android.util.SharedInstances;
import us.evveno.android.util.ShareContentProvider;
import us.evveno.android.util.TextShareItem;
import us.evveno.android.util.ToastTask;
import us.evveno.graph2.AngleUnit;
import us.evveno.graph2.GraphSettings;

public class CalcActivity extends BaseActivity {

    /**
     * Single worksheet object shared with CalcInputHandler, the library listeners and the share
     * items; onCreate creates it once and loadHistory refills this same object on each workspace
     * switch instead of replacing it.
     */
    MathRequest worksheet;

    MathView mathView;
    EditText exprText;

    /**
     * Both providers stay null until onCreateOptionsMenu creates them; shareText and shareImage do
     * nothing while they are null.
     */
    private ShareActionProvider textShareProvider;
    private ShareActionProvider imageShareProvider;

    private CalcInputHandler mathViewController;
    private KeyboardTextWatcher exprController;

    private AdContainer adContainer;

    /**
     * The URI built from shareName and the MathViewBitmap registered under that same name must
     * match for ShareContentProvider to serve this screen's image; the read-URI grant flag lets
     * the receiving app open the URI.
     */
    private void shareImage(String shareName) {
        if (imageShareProvider != null) {
            Intent imageIntent = new Intent(Intent.ACTION_SEND);
            imageIntent.setType("image/png");

            imageIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            imageIntent.putExtra(Intent.EXTRA_STREAM, ShareContentProvider.buildUri(shareName));

            imageShareProvider.setShareHistoryFileName("share_history_calc_screen.xml");
            imageShareProvider.setShareIntent(imageIntent);
            ShareContentProvider.registerItem(shareName, new MathViewBitmap(this, mathView));
        }
    }

    /**
     * The intent is built once, at menu creation, but EXTRA_TEXT is filled in by the click
     * listener, so each share sends the worksheet as it is at the moment of the tap. Returning
     * false leaves the click unconsumed, so the share action provider still handles it.
     */
    private void shareText(String shareName, final MenuItem item) {
        if (textShareProvider != null) {
            final Intent textIntent = new Intent(Intent.ACTION_SEND);
            textIntent.setType("text/plain");

            textIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            textIntent.putExtra(Intent.EXTRA_TITLE, getTitle() + ".txt");
            textIntent.putExtra(Intent.EXTRA_SUBJECT, getTitle() + ".txt");

            textShareProvider.setShareHistoryFileName("share_history_calc_text.xml");
            textShareProvider.setShareIntent(textIntent);

            item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    textIntent.putExtra(Intent.EXTRA_TEXT, worksheet.getText());
                    return false;
                }
            });

            ShareContentProvider.registerItem(shareName, new TextShareItem(this, worksheet));
        }
    }

    /**
     * Reselecting the current workspace does nothing. Otherwise the outgoing worksheet is saved
     * and the new number stored only when each number is positive; e.g. going from 2 to 3 writes
     * calc_history2, stores workspace=3 and then reads calc_history3. The menu is rebuilt so the
     * trig-mode title follows the new workspace's preference.
     */
    @Override
    public void onWorkspaceSelected(int newWorkspace) {
        if (newWorkspace != workspace) {
            if (this.workspace > 0) {
                saveHistory(worksheet, workspace);
            }
            this.workspace = newWorkspace;
            if (this.workspace > 0) {
                SharedPreferences.Editor editor = SettingsStore.getPrefs(this).edit();
                editor.putInt("workspace", workspace);
                editor.apply();
            }
            loadWorkspace(newWorkspace);
            supportInvalidateOptionsMenu();
        }
    }

    @Override
    public void onDrawerScrolled(int keyboardHeight, int drawerHeight) {
        super.onDrawerScrolled(keyboardHeight, drawerHeight);
        mathView.setBottomMargins(keyboardHeight, drawerHeight);
    }

    @Override
    protected void restorePreferences(SharedPreferences prefs) {
        // Environment2.launchCount is set to 1 before the ad container gets onCreate and then
        // onResume.
        if (adContainer != null) {
            Environment2.launchCount = 1;
            adContainer.onCreate();
            adContainer.onResume();
        }
        super.restorePreferences(prefs);
        // loadWorkspace runs only after super.restorePreferences, using the workspace field as it
        // stands once that call returns.
        loadWorkspace(workspace);
    }

    /**
     * A negative cursor puts the caret at the end, and a larger one is clamped to the text that
     * the field actually holds after the replace. For example, "12+3" with cursor 9 puts the caret
     * at 4.
     */
    protected void setExpressionText(String text, int cursor) {
        this.lastExpression = text;
        Editable editable = exprText.getText();
        editable.replace(0, editable.length(), text);
        if (cursor >= 0) {
            Selection.setSelection(editable, Math.min(cursor, editable.length()));
        } else {
            Selection.setSelection(editable, editable.length());
        }
    }

    /**
     * Three outcomes: the file is parsed; the file is missing, so a default text is used; or
     * reading or parsing fails, so the text is set to "" and no default is applied. Only the first
     * line of the file is parsed.
     */
    protected void loadHistory(MathRequest mathRequest, int workspace) {
        FileInputStream is = null;
        boolean loaded = false;
        try {
            is = openFileInput(workspace > 1 ? "calc_history" + workspace : "calc_history");

            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            String readLine = reader.readLine();
            mathRequest.loadJson(readLine);
            loaded = true;
        } catch (FileNotFoundException e) {
            // suppress
        } catch (Exception e) {
            Log.d("CalcActivity", e.getMessage(), e);
            // a damaged history file does not bring back the default expression
            mathRequest.setText("");
            loaded = true;
        } finally {
            closeQuietly(is);
        }
		// Defaults: workspace 1 or below takes the legacy calcExpr preference, falling back to the
		// built-in sample expression, while any other workspace starts with a line such as
		// "//workspace 3".
		if (!loaded) {
            if (workspace <= 1) {
                SharedPreferences prefs = LegacySettingsStore.getPrefs(this);
                mathRequest.setText(prefs.getString("calcExpr", "1+2^3*3/2-1"));
            } else {
                mathRequest.setText("//workspace " + workspace);
            }
		}
        // After this the worksheet always has at least one cell and a current index in range,
        // which loadWorkspace relies on when it reads getCurrent().
        if(mathRequest.size() == 0) {
            mathRequest.addExpression("");
        } else if((mathRequest.getSelected() < 0) || (mathRequest.getSelected() >= mathRequest.size())) {
            // For example, a stored selection of 5 in a 3-cell worksheet becomes 2, and a negative
            // selection also moves to the last cell.
            mathRequest.setSelected(mathRequest.size() - 1);
        }
    }

    /**
     * Tolerates a null view. An empty worksheet clears the view instead of calling loadMath.
     */
    protected void refreshDisplay(MathRequest mathRequest, MathView mathView) {
        if (mathView != null) {
            if (mathRequest.size() > 0) {
                mathView.loadMath(mathRequest);
            } else {
                mathView.clear();
            }
        }
    }

    /**
     * Order matters here. The entry cap and the new MathLoader built from this workspace's
     * settings are in place before the history loads. enforceMaxEntries then applies the cap to
     * the loaded cells before getCurrent is read. The field is attached to the watcher and handed
     * to the keyboard only after its text is set. The cap passed to setMaxEntries is the settings'
     * getPrecision() value. Labels are shown only when LicenseManager.isAdsHidden() is true.
     */
    protected void loadWorkspace(int workspace) {
        GraphSettings settings = LegacySettingsStore.loadCalcSettings(this, workspace);
        mathViewController.setMaxEntries(settings.getPrecision());
        mathViewController.setWrapping(true);
        settings.setShowLabels(LicenseManager.isAdsHidden());

        MathLoader mathLoader = new MathLoader(settings);
        mathView.setMathLoader(mathLoader);
        mathView.setKeepScreenOn(keepScreenOn);
        mathView.setZoomScale(settings.getZoom());

        loadHistory(worksheet, workspace);

        mathViewController.enforceMaxEntries();
        setExpressionText(worksheet.getCurrent().getText(), -1);
        exprText.requestFocus();

        exprController.attach(exprText);
        if (keyboardController != null) {
            keyboardController.setEditable(exprText.getText());
            keyboardController.setKeyInterceptor(exprController);
        }

        refreshDisplay(worksheet, mathView);
    }

    @Override
    protected void savePreferences(SharedPreferences prefs) {
        super.savePreferences(prefs);

        // Skipped before onCreate has made the worksheet, and for workspace 0 or below.
        if (worksheet != null && workspace > 0) {
            saveHistory(worksheet, workspace);
        }

        SharedPreferences.Editor editor = prefs.edit();
        // Drops the calcExpr key from these prefs if present and records calc as the last
        // activity. The ad container is paused last.
        if (prefs.contains("calcExpr")) {
            editor.remove("calcExpr");
        }
        editor.putString("lastActivity", "calc");
        editor.apply();

        if (adContainer != null) {
            adContainer.onPause();
        }
    }

    /**
     * Writes the worksheet file, then stores the view's current zoom as calcZoom in that
     * workspace's preferences; mathView must already exist.
     */
    public void saveHistory(MathRequest mathRequest, int workspace) {
        writeHistory(mathRequest, workspace);

        SharedPreferences.Editor editor = SettingsStore.getWorkspacePrefs(this, workspace).edit();
        editor.putFloat("calcZoom", mathView.getZoomScale());
        editor.apply();
    }

    /**
     * Workspace 1 or below maps to the file "calc_history", so workspaces 0 and 1 share it, while
     * 2 uses "calc_history2". Failures are only logged, and the caller is not told.
     */
    protected void writeHistory(MathRequest mathRequest, int workspace) {
        FileOutputStream os = null;
        try {
            // The JSON is built before the file is opened. openFileOutput with MODE_PRIVATE truncates
            // the file, so a JSONException leaves the old history intact.
            String s = mathRequest.toJson();

            os = openFileOutput(workspace > 1 ? "calc_history" + workspace : "calc_history", MODE_PRIVATE);
            os.write(s.getBytes("UTF-8"));
            os.flush();
        } catch (JSONException e) {
            Log.e("CalcActivity", e.getMessage(), e);
        } catch (IOException e) {
            Log.e("CalcActivity", e.getMessage(), e);
        }
        finally {
            closeQuietly(os) ;
        }
    }

    @Override
    public void reset() {
        mathViewController.setText("");

    }

    @Override
    public void onDeleteClick() {
        mathViewController.deleteCurrent();
    }

    /**
     * Anything but RESULT_OK is ignored. Request 123 is the code that the load-as-text menu item
     * starts its chooser with. Request 124 reads a "history" extra: text starting with "{" is
     * loaded as a JSON worksheet, while anything else, including null, goes to setText. Both paths
     * write the history file at once, so the loaded text survives even without a later
     * savePreferences.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == 123) {
            // The returned intent carries a URI to the selected document.
            Uri uri = null;
            uri = data.getData();
            ParcelFileDescriptor parcelFileDescriptor = null;
            try {
                parcelFileDescriptor =
                        getContentResolver().openFileDescriptor(uri, "r");
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                Log.e("MainActivity", "File not found.");
                return;
            }
            // Only a single read is taken, so at most 1024 characters reach setText.
            FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
            FileReader fileReader = new FileReader(fileDescriptor);
            char[] buffer = new char[1024];
            int end;

            // load a file and set the expression text
            try {
                // A read that returns -1 or 0 leaves the worksheet untouched. Otherwise the chars,
                // decoded with FileReader's default charset, replace the text and are saved
                // immediately.
                if ((end = fileReader.read(buffer)) > 0) {
                    String s = new String(buffer, 0, end);
                    mathViewController.setText(s);
                    writeHistory(worksheet, workspace);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // The two closes are separate, so a failure closing the reader still lets the
                // descriptor close.
                try {
                    fileReader.close();
                } catch (IOException ignore) {
                }
                try {
                    parcelFileDescriptor.close();
                } catch (IOException ignore) {
                }
            }
        } else if (requestCode == 124) {
            String expressions = data.getStringExtra("history");
            if (expressions != null && expressions.startsWith("{")) {
                mathViewController.loadFromJson(expressions);
            } else {
                mathViewController.setText(expressions);
            }
            writeHistory(worksheet, workspace);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only the layout chosen by checkScreenLayout gets a drawer; the same check is repeated
        // below before setupDrawer.
        if (ScreenUtil.checkScreenLayout(this)) {
            setContentView(R.layout.calc_drawer);
        } else {
            setContentView(R.layout.calc);
        }

        toolbar = (Toolbar) findViewById(ViewIds.app_toolbar);
        toolbar.setTitle(StringResourceIds.calc_name);
        setSupportActionBar(toolbar);

        if (ScreenUtil.checkScreenLayout(this)) {
            setupDrawer();
        }

        mathView = (MathView) findViewById(ViewIds.mathView);
        mathView.setProgressBar((ProgressBar) findViewById(ViewIds.progressView));
        mathView.setErrorView(findViewById(ViewIds.buttonError));
        mathView.setDictionary(Environment2.dictionary);

        exprText = (EditText) findViewById(ViewIds.exprText);

        // Licensed users may enter 250 characters in the field and others 100. The superscript
        // filter is applied after the length filter.
        int maxLength = LicenseManager.isLicenseActive() ? 250 : 100;
        //Attach our watcher to the EditText field just created above.
        InputFilter[] filters = new InputFilter[] {
                new InputFilter.LengthFilter(maxLength),
                new SuperscriptInputFilter()
        };
        exprController = new KeyboardTextWatcher(exprText, filters);

        setupKeyboard(exprText);
        setupDeleteButton();
        setupWorkspaceSwitch();

        // The worksheet and controller must be created before loadWorkspace, the options menu or
        // the share items run, because each of them dereferences these fields.
        worksheet = new MathRequest();

        mathViewController = new CalcInputHandler(this, worksheet);
        exprController.setController(mathViewController);

        mathView.setMathViewListener(mathViewController);

        // AdUtils.init may return null, which is why every lifecycle call on adContainer is
        // null-checked.
        adContainer = AdUtils.init(findViewById(ViewIds.calcLayout));
    }

    /**
     * Builds the load and save submenus on top of the base menu, then inflates the calculator
     * options. The save-as-text and save-as-image items reuse an existing ShareActionProvider or
     * attach a new one. shareText and shareImage run only after the providers exist, because they
     * skip a null provider.
     */
    @SuppressWarnings("deprecation")
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean result = super.onCreateOptionsMenu(menu);

        final MenuItem loadMenuItem = menu.findItem(ViewIds.menuLoad);
        loadMenuItem.setVisible(true);
        SubMenu loadSubmenu = loadMenuItem.getSubMenu();
        loadSubmenu.add(StringResourceIds.load_from_library_menu)
                .setOnMenuItemClickListener(LibraryMenuListeners.openLibraryListener(this, mathViewController, "e"));
        loadSubmenu.add(StringResourceIds.load_as_text_menu)
                .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        final Intent openMenuIntent = new Intent(Intent.ACTION_GET_CONTENT);
                        openMenuIntent.addCategory(Intent.CATEGORY_OPENABLE);
                        openMenuIntent.setType("text/plain");
                        try {
                            // On a ActivityNotFoundException, when no app can supply openable
                            // text, a long "Not found" toast is shown instead.
                            Intent intent = Intent.createChooser(openMenuIntent, getString(StringResourceIds.load_as_text_menu));
                            startActivityForResult(intent, 123);
                        } catch (android.content.ActivityNotFoundException ex) {
                            ToastTask toastTask = new ToastTask(CalcActivity.this, "Not found", Toast.LENGTH_LONG);
                            toastTask.execute();
                        }
                        return true;
                    }
                });

        final MenuItem saveMenuItem = menu.findItem(ViewIds.menuSave);
        saveMenuItem.setVisible(true);
        final SubMenu saveSubmenu = saveMenuItem.getSubMenu();
        saveSubmenu.add(StringResourceIds.save_to_library_menu).setOnMenuItemClickListener(
                LibraryMenuListeners.saveLibraryListener(this, worksheet, "e"));
        MenuItem saveTextMenuItem = saveSubmenu.add(StringResourceIds.save_as_text_menu);
        textShareProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(saveTextMenuItem);
        if (textShareProvider == null) {
            textShareProvider = new ShareActionProvider(this);
            MenuItemCompat.setActionProvider(saveTextMenuItem, textShareProvider);
        }
        shareText("Text", saveTextMenuItem);

        MenuItem saveImageMenuItem = saveSubmenu.add(StringResourceIds.save_as_image_menu);
        imageShareProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(saveImageMenuItem);
        if (imageShareProvider == null) {
            imageShareProvider = new ShareActionProvider(this);
            MenuItemCompat.setActionProvider(saveImageMenuItem, imageShareProvider);
        }
        shareImage("Screen");

        getMenuInflater().inflate(OptionIds.options_calc, menu);
        MenuItem trigMode = menu.findItem(ViewIds.menuTrigMode);
        if (trigMode != null) {
            MenuItemCompat.setShowAsAction(trigMode, MenuItem.SHOW_AS_ACTION_IF_ROOM);

            // The trig-mode title is read from the current workspace's preferences, which is why
            // onWorkspaceSelected rebuilds the menu.
            String mode = SettingsStore.getWorkspacePrefs(this, workspace).getString("trigMode", "radians");
            trigMode.setTitle("radians".equals(mode) ? StringResourceIds.rad_menu : StringResourceIds.deg_menu);
        }
        return result;
    }

    @Override
    public void onDestroy() {
        if (adContainer != null) {
            adContainer.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void onErrorClick(View view) {
        // The error info reaches dialog 2 through the shared settings object rather than through
        // the call, and the dialog is shown only when that info is non-null.
        SharedInstances.settings.errorInfo = mathView.getErrorInfo();
        if (SharedInstances.settings.errorInfo != null) {
            showDialog(2);
        }
    }

    /**
     * Toggles the angle unit. A stored "radians" becomes "degrees" with the deg_menu title and
     * AngleUnit.DEGREES, and any other stored value becomes "radians". Cached results are
     * invalidated before the redraw so they are recomputed in the new unit. The call always falls
     * through to super, even for this item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == ViewIds.menuTrigMode) {
            SharedPreferences prefs = SettingsStore.getWorkspacePrefs(this, workspace);

            String mode = prefs.getString("trigMode", "radians");
            int title;
            AngleUnit angleUnit;
            if ("radians".equals(mode)) {
                mode = "degrees";
                title = StringResourceIds.deg_menu;
                angleUnit = AngleUnit.DEGREES;
            } else {
                mode = "radians";
                title = StringResourceIds.rad_menu;
                angleUnit = AngleUnit.RADIANS;
            }

            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("trigMode", mode);
            editor.apply();

            item.setTitle(title);
            if (mathView != null) {
                // The cast relies on loadWorkspace having installed a MathLoader.
                MathLoader mathLoader = (MathLoader) mathView.getMathLoader();
                mathLoader.getOptions().setAngleUnit(angleUnit);
                if (worksheet.size() > 0) {
                    worksheet.invalidateResults();
                    refreshMathView();
                }
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Environment2.initLibrary runs only when ads are hidden.
        if (LicenseManager.isAdsHidden()) {
            Environment2.initLibrary(this);
        }
    }

    /**
     * Uses the worksheet's text as this activity's name, so it needs onCreate to have created the
     * worksheet.
     */
    @Override
    public String getActivityName() {
        return worksheet.getText();
    }

    protected void refreshMathView() {
        refreshDisplay(worksheet, mathView);
    }
}
