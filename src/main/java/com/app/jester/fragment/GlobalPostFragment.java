/*
 * Shows posts from all users, narrowed by a date filter. It uses the same load cycle as the
 * friends feed: a busy dialog, a background query, then an adapter fill or update on the main
 * thread. refresh resets the paging and reloads under a new filter.
 */
package com.app.jester.fragment;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.app.jester.R;
import com.app.jester.adapter.PostAdapter;
import com.app.jester.util.ParseUtil;
import com.parse.ParseObject;

import java.util.List;

/**
 * Load global posts, filtered by date.
 */
public class GlobalPostFragment extends PostFragment {

    /**
     * Date filter passed to ParseUtil.loadGlobalPosts; it stays 0 until refresh sets it.
     */
    private int filterDate;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.list_view, container, false);
    }

    @Override
    protected void loadData() {
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.loading), true);
            new AsyncTask<Void, Void, List<ParseObject>>() {
                @Override
                protected List<ParseObject> doInBackground(Void... params) {
                    // Asks for everything already shown plus one more page, so each
                    // scroll-triggered load refetches the whole list rather than appending.
                    return ParseUtil.loadGlobalPosts(limit + ParseUtil.DEFAULT_QUERY_LIMIT, filterDate);
                }

                @Override
                protected void onPostExecute(List<ParseObject> posts) {
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        if (posts != null) {
                            limit = posts.size();
                            if (listView.getAdapter() == null) {
                                PostAdapter adapter = new PostAdapter(getActivity(), posts,
                                        getActivity().getIntent().getStringExtra("user_id"),
                                        getActivity().getIntent().getStringExtra("user_name"), true);
                                listView.setAdapter(adapter);
                            } else {
                                ((PostAdapter) listView.getAdapter()).updateData(posts);
                            }
                        }
                        progressDialog.dismiss();
                    }
                }
            }.execute();
        }
    }

    public void refresh(int filterDate) {
        // With limit at 0 the next query fetches only the first page under the new filter, and the
        // base class's scroll paging stays off until that load sets limit again.
        limit = 0;
        this.filterDate = filterDate;
        // If a load is still showing its dialog, loadData returns without starting another.
        loadData();
    }

}
