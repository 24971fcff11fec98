/*
 * Base activity for the library screens that connects the toolbar, the load and save menu items,
 * dialogs and the activity lifecycle to shared app services. The menu is inflated with load and
 * save hidden until setupShareMenu shows them. Load opens a file chooser, and onActivityResult
 * imports the chosen file on a background thread. Save puts the exported library text into a share
 * intent. Dialogs and unhandled activity results go to the shared settings object, and menu
 * selections go to the shared history object.
 */
package us.evveno.android.lib;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.ShareActionProvider;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MenuItem.OnMenuItemClickListener;
import android.view.View;
import android.widget.Toast;

import org.json.JSONException;

import us.evveno.android.OptionIds;
import us.evveno.android.StringResourceIds;
import us.evveno.android.ViewIds;
import us.evveno.android.util.Environment2;
import us.evveno.android.util.LicenseManager;
import us.evveno.android.util.SettingsStore;
import us.evveno.android.util.SharedInstances;
import us.evveno.android.util.ShareContentProvider;
import us.evveno.android.util.ToastTask;

public abstract class BaseLibraryActivity extends AppCompatActivity {

    /**
     * Set by setupShareMenu; setupShareItem does nothing while it is null.
     */
    protected ShareActionProvider shareProvider;

    /**
     * Hook called by onResume after the license has been loaded from the same preferences.
     */
    protected void loadPreferences(SharedPreferences pref) {}

    /**
     * Shows the load and save items that onCreateOptionsMenu hides, so both items must exist in
     * the inflated menu.
     */
    protected void setupShareMenu(Menu menu) {
        final MenuItem loadItem = menu.findItem(ViewIds.menuLoad);
        loadItem.setVisible(true);
        loadItem.setOnMenuItemClickListener(new OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Request code 123 ties this chooser to the import branch of onActivityResult.
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("text/plain");
                try {
                    Intent i = Intent.createChooser(intent, getString(StringResourceIds.import_library_menu));
                    startActivityForResult(i, 123);
                } catch (ActivityNotFoundException e) {
                    // If no app can pick a file, only a long toast is shown.
                    ToastTask t = new ToastTask(BaseLibraryActivity.this, "Not found", Toast.LENGTH_LONG);
                    t.execute();
                }
                return true;
            }
        });

        final MenuItem saveItem = menu.findItem(ViewIds.menuSave);
        saveItem.setVisible(true);

        shareProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(saveItem);
        
        // If it's null either 
        // (1) we haven't assigned one yet or
        // (2) the menu item is not an action view
        // Create a new one.
        if (shareProvider == null) {
            shareProvider = new ShareActionProvider(this);
            MenuItemCompat.setActionProvider(saveItem, shareProvider);
        }

        setupShareItem("Library", saveItem);
    }

    /**
     * The share intent is built once here, but its EXTRA_TEXT is only filled when the save item is
     * clicked; exporterName is the key under which a TextExporter is registered.
     */
    protected void setupShareItem(final String exporterName, final MenuItem saveItem) {
        if (shareProvider != null) {
            final Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.putExtra(Intent.EXTRA_TITLE, getTitle()+".txt");
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, getTitle()+".txt");

            shareProvider.setShareHistoryFileName("share_history_library.xml");
            shareProvider.setShareIntent(shareIntent);

            saveItem.setOnMenuItemClickListener(new OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    try {
                        // The library is exported on each click so the text matches the current
                        // library; on JSONException the error is only logged and EXTRA_TEXT keeps
                        // any earlier value.
                        final String text = LibraryExporter.exportToString(BaseLibraryActivity.this);
                        shareIntent.putExtra(Intent.EXTRA_TEXT, text);
                    } catch (JSONException e) {
                        Log.e("LibraryActivity", e.toString(), e);
                    }
                    return true;
                }
            });

            ShareContentProvider.registerItem(exporterName, new TextExporter(this));
        }
    }

    /**
     * Hook called by onPause before the superclass pause.
     */
    protected void savePreferences(SharedPreferences pref) {}

    protected void setupToolbar(Toolbar toolbar) {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * For request code 123 with RESULT_OK, the chosen URI is imported with overwrite on, behind an
     * indeterminate non-cancelable progress dialog, on a new thread off the UI thread; a cancelled
     * pick does nothing. Other request codes go to the shared settings first and reach the
     * superclass only if settings does not handle them.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 123) {
            if (resultCode == RESULT_OK) {
                Uri uri = data.getData();

                LibraryImporter importer = new LibraryImporter(this, uri);
                final ProgressDialog dialog = ProgressDialog.show(this, "", getString(StringResourceIds.importing_text), true, false);
                importer.setOverwrite(true);
                importer.setDialog(dialog);

                new Thread(importer).start();
            }
        } else if (!SharedInstances.settings.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Back first closes an open drawer in a library details fragment; otherwise the default back
     * handling runs.
     */
    @Override
    public void onBackPressed() {
        final android.support.v4.app.FragmentManager fm = getSupportFragmentManager();

        boolean processed = false;
        Fragment f = fm.findFragmentById(ViewIds.details);
        if (f instanceof BaseLibraryFragment) {
            BaseLibraryFragment details = (BaseLibraryFragment) f;
            if (details.drawer != null && !details.drawer.isClosed()) {
                details.drawer.closeDrawer();
                processed = true;
            }
        }
        if (!processed) {
            super.onBackPressed();
        }
    }

    /**
     * Outside tablet mode the main activity is started and this one finishes, but finish does not
     * return, so the dictionary is still initialized.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!Environment2.tabletMode) {
            Environment2.startMainActivity(this);
            finish();
        }

        Environment2.initDictionary(getResources());
    }

    /**
     * The shared settings builds dialogs such as id 2 from onErrorClick; the superclass only gets
     * the ids for which it returns null.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog d = SharedInstances.settings.createDialog(this, id);
        if (d == null) {
            d = super.onCreateDialog(id);
        }
        return d;
    }

    /**
     * Load and save start hidden, and the history object then adjusts the menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(OptionIds.options_library, menu);

        menu.findItem(ViewIds.menuLoad).setVisible(false);
        menu.findItem(ViewIds.menuSave).setVisible(false);

        SharedInstances.history.onPrepareMenu(menu, this);

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Finds the details fragment by tag, not by container id, stores its editor's error info in
     * the shared settings, and shows dialog 2 only if that info is non-null.
     */
    public void onErrorClick(View view) {
        BaseLibraryFragment details = (BaseLibraryFragment) getSupportFragmentManager().findFragmentByTag("details");
        if (details != null) {
            SharedInstances.settings.errorInfo = details.editor.getErrorInfo();
            if (SharedInstances.settings.errorInfo != null) {
                showDialog(2);
            }
        }
    }

    /**
     * Home with the function test fragment shown pops the back stack; if nothing was popped, the
     * item falls through to the history handler and then the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();

        if (item.getItemId() == android.R.id.home) {
            final android.support.v4.app.FragmentManager fm = getSupportFragmentManager();

            Fragment f = fm.findFragmentById(ViewIds.details);
            // With the function test fragment shown, home is handled by the fragment manager
            if (f instanceof FunctionTestFragment) {
                if (fm.popBackStackImmediate()) {
                    return true;
                }
            }
        }

        if (SharedInstances.history.onMenuItemSelected(this, id)) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        SharedPreferences pref = SettingsStore.getPrefs(this);
        savePreferences(pref);
        super.onPause();
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        SharedInstances.settings.prepareDialog(id, dialog, this);
    }

    /**
     * The license is loaded from the preferences before loadPreferences receives them.
     */
    @Override
    protected void onResume() {
        super.onResume();
        final SharedPreferences pref = SettingsStore.getPrefs(this);
        LicenseManager.loadLicense(pref);
        loadPreferences(pref);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Paired with onActivityPause in onStop.
        SharedInstances.tracker.onActivityResume(this);
    }

    @Override
    protected void onStop() {
        super.onStop();

        SharedInstances.tracker.onActivityPause(this);
    }
}
