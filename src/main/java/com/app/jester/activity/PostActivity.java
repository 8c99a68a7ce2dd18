/*
 * Hosts three tabbed post views (friends, global, featured) in the R.id.content container, plus a
 * date filter that only the global tab shows. Tab clicks go through setFragment, which creates
 * each fragment once, caches it and calls switchFragment to swap it in. defaultTab tracks the tab
 * currently shown and is saved with filterDate across recreation. Filter clicks go through
 * setFilter, which highlights the chosen view, sets filterDate and refreshes the global fragment.
 * onBackPressed re-syncs the tab highlight with the fragment the back stack restores.
 */
package com.app.jester.activity;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.app.jester.R;
import com.app.jester.fragment.FeaturedUserFragment;
import com.app.jester.fragment.FriendsPostFragment;
import com.app.jester.fragment.GlobalPostFragment;
import com.app.jester.util.Util;
import com.facebook.Session;

public class PostActivity extends Activity implements View.OnClickListener {

    private static final String SAVED_FRAGMENT = "fragment";
    private static final String SAVED_FILTER = "filter_date";
    private static final String EXTRA_SHOW_TAB = "SHOW_TAB";
    private Fragment friendsFragment, globalFragment, featuredFragment;
    private View filter;
    private View selectedFilter;
    private View dailyFilter, weeklyFilter, allFilter;
    private int filterDate = 7;//1 for day, 7 for week, 0 for "all"
    /**
     * Id of the tab view currently shown. It starts from the SHOW_TAB extra, or the global tab if
     * that is absent, and is updated by switchFragment and onBackPressed.
     */
    private int defaultTab;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        defaultTab=getIntent().getIntExtra(EXTRA_SHOW_TAB,R.id.global_tab);
        setContentView(R.layout.activity_post);

        filter = findViewById(R.id.filter);

        if (savedInstanceState != null) {
            // Restoring the tab also sets defaultTab, which the setFragment call below then
            // reuses.
            setFragment(savedInstanceState.getInt(SAVED_FRAGMENT));
            filterDate = savedInstanceState.getInt(SAVED_FILTER);
        }

        findViewById(R.id.friends_tab).setOnClickListener(this);
        findViewById(R.id.global_tab).setOnClickListener(this);
        findViewById(R.id.featured_tab).setOnClickListener(this);

        View.OnClickListener filterListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setFilter(v);
            }
        };

        dailyFilter = findViewById(R.id.daily_filter);
        dailyFilter.setOnClickListener(filterListener);
        weeklyFilter = findViewById(R.id.weekly_filter);
        weeklyFilter.setOnClickListener(filterListener);
        allFilter = findViewById(R.id.all_filter);
        allFilter.setOnClickListener(filterListener);

        View defaultFilter;
        // Maps the restored filterDate back to its view. Any value other than 0, 1 or 7 falls back
        // to daily, which setFilter then turns into filterDate 1.
        switch (filterDate) {
            case 0:
                defaultFilter = allFilter;
                break;
            case 1:
                defaultFilter = dailyFilter;
                break;
            case 7:
                defaultFilter = weeklyFilter;
                break;
            default:
                defaultFilter = dailyFilter;
                break;
        }

        setFragment(defaultTab);
        setFilter(defaultFilter);

        Util.adjustActionBar(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!Util.isConnected(this))
            Toast.makeText(this, getString(R.string.no_connectivity), Toast.LENGTH_LONG).show();
        else {
            // Only checked when online; without connectivity the user stays here with a toast
            // instead of being sent to login.
            if (!(Session.getActiveSession() != null && Session.getActiveSession().isOpened())) {
                startActivity(new Intent(this, LoginActivity.class));
                finish();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // defaultTab holds the tab id last switched to, so the same tab is rebuilt on recreation.
        outState.putInt(SAVED_FRAGMENT, defaultTab);
        outState.putInt(SAVED_FILTER, filterDate);
        super.onSaveInstanceState(outState);
    }

    private void setFilter(View v) {
        // Tapping the filter that is already selected does nothing, so no redundant refresh
        // happens.
        if (selectedFilter != v) {
            if (selectedFilter != null) {
                selectedFilter.setSelected(false);
                ((TextView) selectedFilter).setTextColor(getResources().getColor(android.R.color.white));
            }
            selectedFilter = v;
            selectedFilter.setSelected(true);
            ((TextView) selectedFilter).setTextColor(getResources().getColor(R.color.green));

            // For example, tapping the weekly view sets filterDate to 7 and calls refresh(7) on
            // the global fragment. The all view, or any other view, gives 0.
            if (selectedFilter == dailyFilter) {
                filterDate = 1;
            } else if (selectedFilter == weeklyFilter) {
                filterDate = 7;
            } else {
                filterDate = 0;
            }

            GlobalPostFragment globalFragment = (GlobalPostFragment) this.globalFragment;
            // the global tab may not have been opened yet
            if (globalFragment != null)
                globalFragment.refresh(filterDate);
        }
    }

    private void setFragment(int fragment) {
        boolean saveStack = false;
        // The first fragment placed in the empty container is not put on the back stack, so Back
        // from it leaves the activity. Every later switch is stacked, so Back returns to the
        // previous tab.
        if (getFragmentManager().findFragmentById(R.id.content) != null)
            saveStack = true;

        // Clears the old tab highlight before switchFragment highlights the new one. An id
        // matching no case leaves no tab highlighted.
        findViewById(defaultTab).setSelected(false);

        switch (fragment) {
            case R.id.friends_tab:
                if (friendsFragment == null) {
                    friendsFragment = new FriendsPostFragment();
                }
                switchFragment(R.id.friends_tab, friendsFragment, saveStack);
                filter.setVisibility(View.GONE);
                break;
            case R.id.global_tab:
                if (globalFragment == null) {
                    globalFragment = new GlobalPostFragment();
                }
                switchFragment(R.id.global_tab, globalFragment, saveStack);
                filter.setVisibility(View.VISIBLE);
                break;
            case R.id.featured_tab:
                if (featuredFragment == null) {
                    featuredFragment = new FeaturedUserFragment();
                }
                switchFragment(R.id.featured_tab, featuredFragment, saveStack);
                filter.setVisibility(View.GONE);
                break;
        }
    }

    private void switchFragment(int id, Fragment fragment, boolean saveStack) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.replace(R.id.content, fragment);
        if (saveStack)
            ft.addToBackStack(null);
        ft.commit();
        // Runs the commit at once so findFragmentById reflects the new fragment immediately, which
        // the saveStack check in setFragment and the lookup in onBackPressed rely on.
        getFragmentManager().executePendingTransactions();
        defaultTab=id;
        findViewById(defaultTab).setSelected(true);
    }

    @Override
    public void onClick(View v) {
        setFragment(v.getId());
    }

    @Override
    public void onBackPressed() {
        // The superclass pops the back stack, or finishes when it is empty. The highlight is then
        // rebuilt from the fragment now in the container.
        super.onBackPressed();
        findViewById(R.id.friends_tab).setSelected(false);
        findViewById(R.id.global_tab).setSelected(false);
        findViewById(R.id.featured_tab).setSelected(false);
        Fragment fragment=getFragmentManager().findFragmentById(R.id.content);
        if(fragment instanceof GlobalPostFragment)
            defaultTab=R.id.global_tab;
        if(fragment instanceof FriendsPostFragment)
            defaultTab=R.id.friends_tab;
        if(fragment instanceof FeaturedUserFragment)
            defaultTab=R.id.featured_tab;
        findViewById(defaultTab).setSelected(true);
        filter.setVisibility(defaultTab == R.id.global_tab ? View.VISIBLE : View.GONE);
    }
}
