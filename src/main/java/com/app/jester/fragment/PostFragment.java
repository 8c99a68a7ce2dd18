/*
 * Base class for the post lists. It finds list_view inside the subclass's inflated layout and
 * listens to its scroll events. It calls the subclass's loadData on resume when online, and again
 * when the user comes to rest after scrolling down to the last loaded rows. Subclasses share the
 * limit, progressDialog and listView fields, and set limit to the number of posts loaded. The
 * options menu, shown unless supportMenu returns false, opens the following, settings and add-post
 * screens for the user_id in the hosting activity's intent.
 */
package com.app.jester.fragment;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.AbsListView;
import android.widget.ListView;

import com.app.jester.R;
import com.app.jester.activity.AddPostActivity;
import com.app.jester.activity.FollowingActivity;
import com.app.jester.activity.SettingActivity;
import com.app.jester.util.Util;

/**
 * Base fragment to load all posts and customize list view.
 */
public abstract class PostFragment extends Fragment implements AbsListView.OnScrollListener {

    /**
     * Last scroll state reported by the list, checked again before paging.
     */
    private int currentScrollState;
    /**
     * Number of posts currently loaded; 0 means nothing is loaded yet and disables scroll paging.
     */
    protected int limit = 0;
    private int currentFirstVisibleItem = 0;
    private int currentVisibleItemCount = 0;
    /**
     * First visible row when the previous scroll came to rest, used to tell a downward scroll from
     * an upward one.
     */
    private int lastFirstVisibleItem = 0;
    protected ProgressDialog progressDialog;
    protected ListView listView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onCreateOptionsMenu to be called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so getView already holds the subclass layout, which must
        // contain a ListView with id list_view.
        listView = (ListView) getView().findViewById(R.id.list_view);
        //Watch list view scroll
        listView.setOnScrollListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // When offline, no load starts and no dialog is shown.
        if (Util.isConnected(getActivity())) {
            loadData();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        currentFirstVisibleItem = firstVisibleItem;
        currentVisibleItemCount = visibleItemCount;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        currentScrollState = scrollState;
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            // Only the change between resting positions counts: moving from row 0 to row 8 is
            // downward, while 8 back to 3 is not and triggers no load.
            boolean isScrollingDown = currentFirstVisibleItem > lastFirstVisibleItem;
            lastFirstVisibleItem = currentFirstVisibleItem;
            if (isScrollingDown) {
                isScrollCompleted();
            }
        }
    }

    // trigger load more data when scroll down.
    private void isScrollCompleted() {
        // Loads more once the last visible row reaches the last loaded one: with limit 20, first
        // visible row 14 and 6 visible rows, 14+6=20 is more than 19, so a load fires.
        if (currentVisibleItemCount + currentFirstVisibleItem > limit - 1 && currentScrollState == SCROLL_STATE_IDLE && limit > 0) {
            loadData();
        }
    }

    // overridden in user fragment, which won't show the option menu.
    protected boolean supportMenu() {
        return true;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        if (supportMenu()) {
            inflater.inflate(R.menu.main, menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        boolean isClick = true;
        if (id == R.id.friends) {
            startActivity(FollowingActivity.makeIntent(getActivity(), getActivity().getIntent().getStringExtra("user_id")));
        } else if (id == R.id.setting) {
            startActivity(SettingActivity.makeIntent(getActivity(), getActivity().getIntent().getStringExtra("user_id"),
                    getActivity().getIntent().getStringExtra("user_name")));
        } else if (id == R.id.post) {
            startActivity(AddPostActivity.makeIntent(getActivity(), getActivity().getIntent().getStringExtra("user_id")));
        } else {
            // Items not handled here fall back to the framework's default handling.
            isClick = super.onOptionsItemSelected(item);
        }
        return isClick;
    }

    // performs loading data on subclass.
    protected abstract void loadData();

}
