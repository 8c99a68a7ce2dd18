/*
 * Base for list screens that fetch more rows once the user scrolls down to the end. onScroll only
 * records the visible window. When scrolling settles, onScrollStateChanged decides whether the
 * scroll went downward, and if the end was reached it calls the subclass's loadData. Subclasses
 * register themselves as the list's scroll listener and keep limit equal to the number of rows
 * loaded.
 */
package com.app.jester.activity;

import android.app.ProgressDialog;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * Implemented auto load more functionality
 */
public abstract class AutoLoadMoreActivity extends HomeBackSupportedActivity implements AbsListView.OnScrollListener {
    protected ListView listView;

    /**
     * Rows loaded so far; while it is 0, no automatic load happens.
     */
    protected int limit = 0;
    private int currentFirstVisibleItem = 0;
    private int currentVisibleItemCount = 0;
    private int currentScrollState;
    private int lastFirstVisibleItem = 0;

    protected ProgressDialog progressDialog;


    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        currentFirstVisibleItem = firstVisibleItem;
        currentVisibleItemCount = visibleItemCount;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.currentScrollState = scrollState;

        if (scrollState == SCROLL_STATE_IDLE) {

            boolean isScrollingDown = false;

            // Example: a settle from 0 at 5 counts as downward; a later settle at 3 does not.
            if (currentFirstVisibleItem > lastFirstVisibleItem) {
                isScrollingDown = true;
            }

            lastFirstVisibleItem = currentFirstVisibleItem;

            if (isScrollingDown) {
                isScrollCompleted();
            }
        }
    }

    private void isScrollCompleted() {
        // Example: limit 25, first visible 18, 7 visible gives 25 > 24, so more rows load.
        if (((currentFirstVisibleItem + currentVisibleItemCount) > limit - 1)
                && currentScrollState == SCROLL_STATE_IDLE && limit > 0) {

            loadData();
        }
    }

    protected abstract void loadData();
}
