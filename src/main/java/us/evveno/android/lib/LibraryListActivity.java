/*
 * Single-pane host for LibraryListFragment. On first creation it adds the fragment to the titles
 * container with a copy of the intent extras as its arguments. After recreation it looks up the
 * fragment the manager restored. The options menu reads the fragment's open and save flags to
 * decide whether to offer sharing.
 */
package us.evveno.android.lib;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.Menu;

import us.evveno.android.R;
import us.evveno.android.StringResourceIds;
import us.evveno.android.ViewIds;
import us.evveno.android.util.Environment2;

public class LibraryListActivity extends BaseLibraryActivity {

  /**
   * Set on both creation paths in onCreate and read later by onCreateOptionsMenu.
   */
  LibraryListFragment listFragment;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.library_list);
    setTitle(StringResourceIds.library_name);
    Toolbar toolbar = (Toolbar) findViewById(ViewIds.app_toolbar);
    setupToolbar(toolbar);

    FragmentManager fm = getSupportFragmentManager();
    if (savedInstanceState == null) {
      listFragment = new LibraryListFragment();
      Bundle extras = getIntent().getExtras();
      Bundle args = new Bundle(extras);
      listFragment.setArguments(args);
      FragmentTransaction ft = fm.beginTransaction();
      ft.add(ViewIds.titles, listFragment);
      ft.commit();
    } else {
      // Found by container id because the fragment was added without a tag.
      listFragment = (LibraryListFragment) fm.findFragmentById(ViewIds.titles);
    }
    Environment2.initLibrary(this);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    super.onCreateOptionsMenu(menu);
    // The share menu is offered only outside open and save modes. listFragment must be non-null by
    // the time the menu is built.
    if (!listFragment.isOpenMode && !listFragment.isSaveMode) {
      setupShareMenu(menu);
    }
    return true;
  }
}
