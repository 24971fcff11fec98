/*
 * Shows library lists as tabbed pages in a ViewPager. The intent's "group" and "action" extras
 * decide which tabs exist, which one opens first and whether the add button shows. With an action
 * there is one tab for that group. Without one, groups 0 and 1 are tabs and group picks the
 * starting page. The add button forwards to the current page's fragment, and the share menu
 * appears only when no action was given.
 */
package us.evveno.android.lib;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;

import us.evveno.android.ads.AdContainer;
import us.evveno.android.ads.AdUtils;
import us.evveno.android.R;
import us.evveno.android.StringResourceIds;
import us.evveno.android.ViewIds;
import us.evveno.android.util.Environment2;

public class LibraryActivity extends BaseLibraryActivity implements View.OnClickListener {

  private ViewPager viewPager;
  private LibraryPagerAdapter pagerAdapter;
  private TabLayout tabLayout;
  private View addButton;
  private AdContainer adContainer;
  /**
   * Set in onCreate and read in onCreateOptionsMenu to decide whether to add the share menu.
   */
  private boolean hasAction;

  @Override
  public void onClick(View v) {
    if (v == addButton) {
      LibraryListFragment f = pagerAdapter.getCurrentFragment();
      if (f != null) {
        // Passes -1 as position and -1L as id rather than those of a listed item.
        f.onItemSelected(-1, -1L);
      }
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.library_pager);
    setTitle(StringResourceIds.library_name);
    Toolbar toolbar = (Toolbar) findViewById(ViewIds.app_toolbar);
    setupToolbar(toolbar);

    Intent intent = getIntent();
    Bundle extras = intent.getExtras();
    int group = intent.getIntExtra("group", 0);
    // getExtras must be non-null here, or getString throws.
    String action = extras.getString("action");

    int defaultTab;
    int[] tabGroups;
    if (action != null) {
      defaultTab = 0;
      hasAction = true;
      tabGroups = new int[] { group };
    } else {
      defaultTab = group;
      tabGroups = new int[] { 0, 1 };
    }
    pagerAdapter = new LibraryPagerAdapter(getSupportFragmentManager(), this);
    pagerAdapter.setGroupIds(tabGroups);
    // A copy of the extras, so the adapter's arguments do not share the intent's bundle.
    Bundle args = new Bundle(extras);
    pagerAdapter.setArguments(args);

    viewPager = (ViewPager) findViewById(ViewIds.libraryPager);
    viewPager.setAdapter(pagerAdapter);
    viewPager.setCurrentItem(defaultTab);

    tabLayout = (TabLayout) findViewById(ViewIds.tabLayout);
    if (tabLayout != null) {
      tabLayout.setupWithViewPager(viewPager);
    }

    addButton = findViewById(ViewIds.add);
    boolean hasAddButton = true;
    // Open mode hides the add button. Group 2 also hides it unless in save mode, so "save" with
    // group 2 shows it and no action with group 2 hides it.
    boolean isOpenMode = "open".equals(action);
    boolean isSaveMode = "save".equals(action);
    if (isOpenMode) {
      hasAddButton = false;
    } else if (!isSaveMode && group == 2) {
      hasAddButton = false;
    }
    if (!hasAddButton) {
      addButton.setVisibility(View.GONE);
    } else {
      addButton.setOnClickListener(this);
    }

    View pager = findViewById(ViewIds.libraryLayout);
    // init may return null, in which case no ad lifecycle calls are made.
    adContainer = AdUtils.init(pager, "local");
    if (adContainer != null) {
      adContainer.onCreate();
    }
    Environment2.initLibrary(this);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    super.onCreateOptionsMenu(menu);
    if (!hasAction) {
      setupShareMenu(menu);
    }
    return true;
  }
}
