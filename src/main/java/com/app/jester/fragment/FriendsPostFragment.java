/*
 * Shows the posts written by the users the current user follows, in the list_view layout. Each
 * load is started by the base class, either on resume or when a downward scroll reaches the end of
 * the list. A load shows a blocking progress dialog, queries in the background, then fills or
 * refreshes the list's PostAdapter on the main thread. The shared limit field grows with every
 * load, so each query asks for all posts already shown plus one more page.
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
import com.app.jester.model.User;
import com.app.jester.util.ParseUtil;
import com.parse.ParseObject;

import java.util.List;

/**
 * Load posts from followed users.
 */
public class FriendsPostFragment extends PostFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.list_view, container, false);
    }

    @Override
    protected void loadData() {
        // The showing dialog doubles as a busy flag, so a second load cannot start while one is
        // still in progress.
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.loading), true);
            // Read on the main thread, while the fragment is attached; it restores the current
            // user when User has none set yet.
            final String userId = getActivity().getIntent().getStringExtra("user_id");
            new AsyncTask<Void, Void, List<ParseObject>>() {
                @Override
                protected List<ParseObject> doInBackground(Void... params) {
                    if (User.getCurrentUser() == null) {
                        User.setCurrentUser(userId);
                    }
                    ParseObject user = User.getCurrentUser();
                    if (user != null) {
                        // The following list of ids is used as the set of authors; with limit at
                        // 20, the request is for 20 plus DEFAULT_QUERY_LIMIT posts.
                        return ParseUtil.loadPosts(user.getList("following"), limit + ParseUtil.DEFAULT_QUERY_LIMIT);
                    } else {
                        return null;
                    }
                }

                @Override
                protected void onPostExecute(List<ParseObject> posts) {
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        if (posts != null) {
                            // limit now holds how many posts are listed, which the base class
                            // compares with the visible rows to decide when to load more.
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
                        // Dismissed whether or not posts came back, so a null result still clears
                        // the busy state.
                        progressDialog.dismiss();
                    }
                }
            }.execute();
        }

    }


}
