/*
 * Hosts one library detail fragment, built from the "group" and "id" extras and placed in the
 * details container under the tag "details". This is done only on first creation, since after
 * recreation the fragment manager restores the fragment itself. The up indicator is replaced with
 * a clear icon.
 */
package us.evveno.android.lib;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;

import us.evveno.android.R;
import us.evveno.android.ViewIds;

public class LibraryDetailsActivity extends BaseLibraryActivity {

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.library_details);
    Toolbar toolbar = (Toolbar) findViewById(ViewIds.app_toolbar);
    setupToolbar(toolbar);
    ActionBar bar = getSupportActionBar();
    if (bar != null) {
      bar.setHomeAsUpIndicator(R.drawable.abc_ic_clear_mtrl_alpha);
    }

    if(savedInstanceState == null) {
      Bundle extras = getIntent().getExtras();
      int group = extras.getInt("group", 0);
      long id = extras.getLong("id", 0L);
      BaseLibraryFragment f = BaseLibraryFragment.newInstance(group, id);
      // Copies every extra into the fragment's arguments beyond group and id. This relies on
      // newInstance having set an arguments bundle.
      f.getArguments().putAll(extras);

      FragmentManager fm = getSupportFragmentManager();
      FragmentTransaction ft = fm.beginTransaction();
      // If a fragment tagged "test" is present, the back stack is popped at once before the
      // details replace the container.
      FunctionTestFragment test = (FunctionTestFragment) fm.findFragmentByTag("test");
      if (test != null) fm.popBackStackImmediate();
      ft.replace(ViewIds.details, f, "details");
      // 0 is FragmentTransaction.TRANSIT_NONE, so the swap runs without animation.
      ft.setTransition(0);
      ft.commit();
    }
  }
}
