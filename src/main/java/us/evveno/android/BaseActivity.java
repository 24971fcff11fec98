/*
 * Provides the shared base for the app's screens: it wires the expression editor's on-screen math
 * keyboard, the side navigation drawer, the in-screen drawer view and the workspace switch, and
 * hands menu, dialog and activity-result handling to SharedInstances. Settings travel through
 * SharedPreferences: onResume calls restorePreferences unless Environment2.proEnabled is set, in
 * which case the activity finishes, and onPause calls savePreferences, so the workspace, drawer
 * flag and keyboard state carry over between screens. Subclasses call setupDrawer, setupKeyboard,
 * setupDeleteButton and setupWorkspaceSwitch to attach views, and later callbacks read the fields
 * those calls fill. onStart and onStop pair the tracker's resume and pause calls.
 */
package us.evveno.android;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.io.Closeable;
import java.io.IOException;

import us.evveno.android.common.ColorIds;
import us.evveno.android.kbd.KeyboardSwitchView;
import us.evveno.android.kbd.KeyboardView;
import us.evveno.android.util.AppLog;
import us.evveno.android.util.DebugFlags;
import us.evveno.android.util.DrawerNavigator;
import us.evveno.android.util.Environment2;
import us.evveno.android.util.LicenseManager;
import us.evveno.android.util.ResetListener;
import us.evveno.android.util.SettingsStore;
import us.evveno.android.util.SharedInstances;
import us.evveno.android.view.DrawerListener;
import us.evveno.android.view.DrawerView;
import us.evveno.android.view.WorkspaceListener;
import us.evveno.android.view.WorkspaceSwitchView;

/**
 * The three listener interfaces let a keyboard reset, in-screen drawer events and workspace
 * selection call back into the activity. The base reset, onWorkspaceSelected and onDrawerScrolled
 * do nothing, so any effect comes from a subclass override.
 */
public abstract class BaseActivity extends AppCompatActivity 
        implements ResetListener, DrawerListener, WorkspaceListener {
    protected Menu menu;
    /**
     * Stays null until setupKeyboard finds a math keyboard view in the layout. restorePreferences
     * and savePreferences skip the keyboard state while it is null.
     */
    protected EditorKeyboard keyboardController;
    protected DrawerView drawerView;
    protected DrawerLayout drawerLayout;
    protected Toolbar toolbar;
    protected NavigationView navigationView;
    protected ActionBarDrawerToggle drawerToggle;
    protected View noAdsView;
    /**
     * Holds the last expression text the input handler processed. Because it starts empty, the
     * first non-empty edit always counts as a change.
     */
    protected String lastExpression = "";
	/**
	 * When true, onDrawerSettled shows or hides the input area in landscape, following the
	 * in-screen drawer.
	 */
	protected boolean hasInputLayout;
	/**
	 * Selected workspace, counted from 1. restorePreferences raises a stored value below 1 to 1
	 * and caps it at the switch's maximum, and savePreferences stores it only when it is positive.
	 */
	public int workspace;
	public boolean keepScreenOn;
	
	/**
	 * Maps the stored lastActivity key to a screen: "graph" and "table" both open GraphActivity,
	 * while "calc", a missing key or any other value opens CalcActivity. FLAG_ACTIVITY_CLEAR_TOP
	 * brings an instance already in the task to the top and finishes the activities above it,
	 * instead of stacking another copy.
	 */
	public static void openLastActivity(SharedPreferences prefs, Context context) {
		Intent i;
		String lastActivity = prefs.getString("lastActivity", 
				"calc");
		if ("calc".equals(lastActivity)) {
			i = new Intent(context, CalcActivity.class);
		} else if ("graph".equals(lastActivity)) {
			i = new Intent(context, GraphActivity.class);
		} else if ("table".equals(lastActivity)) {
			i = new Intent(context, GraphActivity.class);
		} else {
			i = new Intent(context, CalcActivity.class);
		}
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(i);
	}

	/**
	 * Accepts null and discards any IOException, so a cleanup path that calls it cannot throw from
	 * the close.
	 */
	protected static void closeQuietly(Closeable closeable) {
		try {
			if (closeable != null)
				closeable.close();
		} catch (IOException e) {
		}
	}

	public abstract String getActivityName();

	@Override
	public void onWorkspaceSelected(int workspace) {
	}

	@Override
	public void onDrawerScrolled(int keyboardHeight, int drawerHeight) {
	}

	/**
	 * Applies stored settings on resume: keyboard state first, then keepScreenOn and the
	 * workspace. Without an active license the workspace maximum is fixed at 3. With one, the
	 * maximum comes from the workspaceCount string. Example: a stored workspace of 5 with no
	 * license gives max 3, so workspace becomes 3 before the switch receives its maximum and
	 * selection.
	 */
	protected void restorePreferences(SharedPreferences prefs) {
		if (keyboardController != null)
			keyboardController.restoreState(this, prefs);
		
        findViewById(ViewIds.buttonDelete);

        keepScreenOn = prefs.getBoolean("keepScreenOn", false);
        workspace = Math.max(prefs.getInt("workspace", 1), 1);
        
        final WorkspaceSwitchView workspaceSwitchView = (WorkspaceSwitchView) 
                findViewById(ViewIds.workspaceSwitchView);
        if (workspaceSwitchView != null) {
            int max = 3;
            if (LicenseManager.isLicenseActive()) {
                try {
	                final String maxStr = 
	                        prefs.getString("workspaceCount", "3");
	                // A non-numeric string throws here, the catch below ignores it, and max stays
	                // at 3.
	                max = Integer.parseInt(maxStr);
                } catch (Exception ignored) { }
            }
            if (workspace > max)
                workspace = max;
            workspaceSwitchView.setMaxWorkspaces(max);
            workspaceSwitchView.setSelected(workspace);
        }
        
		// Reopens the navigation drawer when the stored flag is true or absent.
		// DrawerToggle.onDrawerClosed clears the shared flag and savePreferences writes it, so a
		// drawer closed before onPause stays closed on the next resume.
		Environment2.drawerOpen = prefs.getBoolean("openLeftDrawer", true);
		if (Environment2.drawerOpen && drawerLayout != null)
			drawerLayout.openDrawer(Gravity.START);
	}
	
	/**
	 * Creates the EditorKeyboard over the field's editable text only when the layout has a math
	 * keyboard view; otherwise keyboardController keeps its previous value. When present, the
	 * in-screen drawer reports to this activity and is handed to the controller. The keyboard
	 * switch sends its actions to the controller and is also handed to it.
	 */
	public void setupKeyboard(EditText txtExpr) {
		KeyboardView kbdMathView = (KeyboardView) findViewById(ViewIds.kbd_math);
		if (kbdMathView != null) {
	        // Environment2.versionCodes is filled in onCreate when it is null, so this needs
	        // BaseActivity.onCreate to have run first.
	        keyboardController = new EditorKeyboard(kbdMathView, 
	                txtExpr.getEditableText(), Environment2.versionCodes);
	        keyboardController.onKey(0);
	        keyboardController.attachToEditText(this, txtExpr);
	        
		    drawerView = (DrawerView) findViewById(ViewIds.drawerView);
	        if (drawerView != null) {
	            drawerView.setDrawerListener(this);
	            keyboardController.setDrawer(drawerView);
	        }
	        
	        KeyboardSwitchView kbdSwitchView = 
	                (KeyboardSwitchView) findViewById(ViewIds.keyboardSwitchView);
	        if (kbdSwitchView != null) {
	            kbdSwitchView.setKeyboardActionListener(keyboardController);
	            keyboardController.setKeyboardSwitch(kbdSwitchView);
	        }
        }
    }
	
	/**
	 * Writes the version code, the drawer flag, the workspace and the keyboard state through a
	 * single editor. apply commits in the background, so onPause does not wait on storage.
	 */
	protected void savePreferences(SharedPreferences prefs) {
		SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("version", Environment2.versionCode);
        editor.putBoolean("openLeftDrawer", Environment2.drawerOpen);
        if (workspace > 0)
            editor.putInt("workspace", workspace);
        
        if (keyboardController != null)
        	keyboardController.saveState(this, editor);

    	editor.apply();
	}

    /**
     * Called when the in-screen drawer stops moving. It needs setupKeyboard to have created
     * keyboardController, which records the mode first. In landscape, for layouts with an input
     * area, that area shows only while the drawer is closed. On closing, the soft keyboard is also
     * hidden from the expression field.
     */
    @Override
    public void onDrawerSettled(boolean closed) {
        keyboardController.persistMode(this, closed);
        if (hasInputLayout && this.getResources().getConfiguration().orientation == 
                Configuration.ORIENTATION_LANDSCAPE) {
            final View inputLayout = findViewById(ViewIds.inputLayout);
            if (inputLayout != null) {
                inputLayout.setVisibility((closed ? View.VISIBLE : View.GONE));
                if (closed) {
                    final InputMethodManager imm = (InputMethodManager)
                            getSystemService(Context.INPUT_METHOD_SERVICE);
                    final View txtExpr = findViewById(ViewIds.exprText);
                    if (txtExpr != null)
                        imm.hideSoftInputFromWindow(
                                txtExpr.getWindowToken(), 0);
                }
            }
        }
    }

    /**
     * A tap goes to onDeleteClick and a long press goes to reset. Both are empty here and only act
     * where a subclass overrides them.
     */
    public void setupDeleteButton() {
        View deleteButton = findViewById(ViewIds.buttonDelete);
        if (deleteButton != null) {
            deleteButton.setOnClickListener(new DeleteClickListener(this));
            deleteButton.setOnLongClickListener(new DeleteLongClickListener(this));
        }
    }
    
    @Override
    public void reset() {
    }
    
    public void onDeleteClick() {
    }

	/**
	 * Only registers this activity as the change listener. The maximum and the selected workspace
	 * are set later, in restorePreferences.
	 */
	public void setupWorkspaceSwitch() {
		
		final WorkspaceSwitchView workspaceSwitchView = (WorkspaceSwitchView) 
		        findViewById(ViewIds.workspaceSwitchView);
		if (workspaceSwitchView != null) {
		    workspaceSwitchView.setWorkspaceChangeListener(this);
		}
	}

	/**
	 * The drawer layout, the left drawer and the support action bar must all exist, because none
	 * of them is null-checked. DrawerToggle becomes the layout's drawer listener, so each open or
	 * close refreshes the options menu, and the home button then toggles the drawer through
	 * onOptionsItemSelected.
	 */
	protected void setupDrawer() {
		drawerLayout = (DrawerLayout) findViewById(ViewIds.drawer_layout);
		drawerLayout.setStatusBarBackgroundColor(
		        getResources().getColor(ColorIds.colorPrimaryDark));
		navigationView = (NavigationView) findViewById(ViewIds.left_drawer);
		navigationView.setNavigationItemSelectedListener(
				new DrawerNavigator(this, drawerLayout));
		drawerToggle = new DrawerToggle(this, this, drawerLayout, 0, 0);
		drawerLayout.setDrawerListener(drawerToggle);

		ActionBar ab = getSupportActionBar();
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setHomeButtonEnabled(true);
	}
	
    /**
     * Every result goes to the shared settings object after the default handling.
     */
    @Override
    public void onActivityResult(final int requestCode, 
            final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SharedInstances.settings.handleActivityResult(requestCode, resultCode, data);
    }

	/**
	 * Back closes the navigation drawer first, then the in-screen drawer view. It leaves the
	 * screen only when neither one is open.
	 */
	@Override
	public void onBackPressed() {
		if (drawerLayout != null && 
		        drawerLayout.isDrawerOpen(navigationView)) {
			drawerLayout.closeDrawers();
		} else if (drawerView != null && !drawerView.isClosed()) {
			drawerView.closeDrawer();
		} else {
			super.onBackPressed();
		}
	}

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (drawerToggle != null)
            drawerToggle.onConfigurationChanged(newConfig);
    }
	
	/**
	 * Outside tablet mode it starts the main activity and calls finish. The rest of onCreate still
	 * runs, and isFinishing then keeps the rate prompt from opening. The keyboard layout list is
	 * filled once and shared through Environment2. The rate prompt is considered only when there
	 * is no saved state, so recreating the activity after a rotation skips it.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
        AppLog.logInfo("BaseActivity", "onCreate");
		super.onCreate(savedInstanceState);
		
        if (!Environment2.tabletMode) {
            AppLog.logInfo("BaseActivity", "Restarting...");
            Environment2.startMainActivity(this);
            finish();
        }

        Environment2.initDictionary(getResources());
        
        if (Environment2.versionCodes == null)
            Environment2.versionCodes = new int[] {XmlIds.kbd_panels, 
                    XmlIds.kbd_latin, XmlIds.kbd_greek};

        if (savedInstanceState == null && !isFinishing()
                && RateAppActivity.shouldPromptRate(SettingsStore.getPrefs(this)))
            startActivity(new Intent(this, RateAppActivity.class));
	}

    /**
     * The shared settings object supplies dialogs for the ids it builds. A null result falls back
     * to the framework default.
     */
    @Override
    protected Dialog onCreateDialog(final int id) {
        final Dialog dialog = SharedInstances.settings.createDialog(this, id);
        return (dialog == null) ? super.onCreateDialog(id) : dialog;
    }

    /**
     * Keeps the menu for later use, inflates the options and lets the history object adjust the
     * items before the default handling.
     */
    @Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		this.menu = menu;
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(OptionIds.options, menu);
        SharedInstances.history.onPrepareMenu(menu, this);
        
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

    public void onErrorClick(View view) {
    }

    /**
     * When a toolbar exists, the hardware Menu key closes the navigation drawer and toggles the
     * toolbar overflow, and the key is consumed. Any other key, or any key without a toolbar, goes
     * to the default handling.
     */
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
        if (keyCode == KeyEvent.KEYCODE_MENU  && toolbar != null) {
            if (drawerLayout != null && drawerLayout.isDrawerOpen(navigationView))
                drawerLayout.closeDrawer(Gravity.START);
            if (!toolbar.isOverflowMenuShowing())
                toolbar.showOverflowMenu();
            else
                toolbar.hideOverflowMenu();
            
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        
		return result;
	}

	/**
	 * The drawer toggle gets the first chance, which covers the home button, and the history
	 * object gets the next by item id. Only an item that neither one consumes reaches the default
	 * handling; otherwise the result stays true.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		if (drawerToggle == null || !drawerToggle.onOptionsItemSelected(item)) {
			final int itemId = item.getItemId();
            if (!SharedInstances.history.onMenuItemSelected(this, itemId))
				result = super.onOptionsItemSelected(item);
		}
		
		return result;
	}

	/**
	 * Saves before super.onPause, so the state is written each time the screen leaves the
	 * foreground.
	 */
	@Override
	protected void onPause() {
		final SharedPreferences prefs = SettingsStore.getPrefs(this);
		savePreferences(prefs);
		super.onPause();
	}
	
    /**
     * Syncs the toggle's indicator with the drawer state restored during creation. It is skipped
     * when setupDrawer never ran.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (drawerToggle != null)
            drawerToggle.syncState();
    }
    
    /**
     * When any of the three checks is triggered, the shared proEnabled flag is set. Because
     * onResume runs before this method, the flag makes a later onResume finish the activity.
     */
    @Override
    protected void onPostResume() {
        super.onPostResume();
        
        if (Environment2.trialCheck.isTriggered() || 
        		Environment2.subscriptionCheck.isTriggered() ||
        		Environment2.invertedCheck.isTriggered())
        	Environment2.proEnabled = true;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        SharedInstances.settings.prepareDialog(id, dialog, this);
    }
    
	/**
	 * While the navigation drawer is open, the no-ads and help items are hidden from the toolbar
	 * menu. The drawer's no-ads view gets its click listener here and is hidden once the license
	 * is permanent. This needs setupDrawer to have set navigationView.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (drawerLayout != null && 
		        drawerLayout.isDrawerOpen(navigationView)) {
			MenuItem item = menu.findItem(ViewIds.menuNoAds);
			if (item != null)
			    item.setVisible(false);
			item = menu.findItem(ViewIds.menuHelp);
			if (item != null)
			    item.setVisible(false);
		}

        noAdsView = navigationView.findViewById(ViewIds.menuNoAds);
        if (noAdsView != null) {
            noAdsView.setOnClickListener(new NoAdsClickListener(this));
            
            if (LicenseManager.isPermanent())
                noAdsView.setVisibility(View.GONE);
            else
                noAdsView.setVisibility(View.VISIBLE);
        }

        SharedInstances.history.onPostPrepareMenu(navigationView.getMenu(), this);
        SharedInstances.history.onPrepareMenu(menu, this);
		
		return super.onPrepareOptionsMenu(menu);
	}

    /**
     * With proEnabled set, the activity finishes instead of restoring its settings.
     */
    @Override
    protected void onResume() {
        super.onResume();
        
		if (Environment2.proEnabled) {
			finish();
		} else {
			// restore preferences
			SharedPreferences prefs = SettingsStore.getPrefs(this);
			restorePreferences(prefs);
		}
    }

    /**
     * Shows the trial check when it is due and isExtraFeatureTwo is false, or whenever the debug
     * flag forces it. The license is loaded from preferences afterwards.
     */
    @Override
    protected void onStart() {
        super.onStart();
        
        SharedInstances.tracker.onActivityResume(this);
        
        if ((Environment2.trialCheck.isDue() && !LicenseManager.isExtraFeatureTwo())
        		|| DebugFlags.forceShow) {
            Environment2.trialCheck.show(this);
        }
        
        LicenseManager.loadLicense(SettingsStore.getPrefs(this));
    }

    @Override
    protected void onStop() {
        // The session ends before super.onStop, mirroring onActivityResume after super.onStart.
        SharedInstances.tracker.onActivityPause(this);
    
        super.onStop();
    }

	/**
	 * Returns null before setupKeyboard runs, or when the layout has no math keyboard view.
	 */
	public EditorKeyboard getKeyboardController() {
		return keyboardController;
	}
}
