/*
 * Lists the users who liked a post, sorted by name, fetching 25 more at a time. makeIntent turns
 * the like ids into strings and passes them with user_id. loadData sets the title from the total
 * like count. In the background it then resolves the current user and loads up to limit + 25 of
 * those users. They are sorted before filling or refreshing a FriendAdapter.
 */
package com.app.jester.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.Toast;

import com.app.jester.R;
import com.app.jester.adapter.FriendAdapter;
import com.app.jester.model.User;
import com.app.jester.util.ParseUtil;
import com.parse.ParseObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Likes activity
 */
public class LikesActivity extends AutoLoadMoreActivity {

    private ParseObject user;
    /**
     * Hides the inherited progressDialog; all dialog checks here use this field.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.list_view);

        listView = (ListView) findViewById(R.id.list_view);
        listView.setOnScrollListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (!isConnected) {
            Toast.makeText(this, getString(R.string.no_connectivity), Toast.LENGTH_LONG).show();
        } else {
            loadData();
        }
    }

    @Override
    protected void loadData() {
        final List<String> postLikeIds = getIntent().getStringArrayListExtra("like_user_ids");
        // The title shows the full number of likes, not the number of rows loaded.
        getActionBar().setTitle(getString(R.string.likes, postLikeIds.size()));


        // While a dialog is showing, the whole load is skipped, so a load triggered by scrolling
        // during a fetch is dropped.
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = ProgressDialog.show(LikesActivity.this, "", getString(R.string.loading), true);


            new AsyncTask<Void, Void, List<ParseObject>>() {

                @Override
                protected List<ParseObject> doInBackground(Void... voids) {
                    String userId = getIntent().getStringExtra("user_id");

                    if (User.getCurrentUser() == null) {
                        User.setCurrentUser(userId);
                    }

                    user = User.getCurrentUser();
                    return ParseUtil.loadUsers(postLikeIds, limit + ParseUtil.USER_QUERY_LIMIT);
                }

                @Override
                protected void onPostExecute(List<ParseObject> users) {
                    if (!isFinishing()) {
                        if (users != null) {
                            // Each fetch returns every row from the start, so sorting orders all
                            // rows shown, not just the newest page.
                            Collections.sort(users, new Comparator<ParseObject>() {
                                @Override
                                public int compare(ParseObject parseObject, ParseObject parseObject2) {
                                    return parseObject.getString("name").compareTo(parseObject2.getString("name"));
                                }
                            });
                            // A null result leaves limit and the list unchanged.
                            limit = users.size();

                            FriendAdapter adapter = (FriendAdapter) listView.getAdapter();
                            if (adapter == null) {
                                listView.setAdapter(new FriendAdapter(LikesActivity.this, user, users, false));
                            } else {
                                adapter.updateData(users);
                            }
                        }

                        progressDialog.dismiss();
                    }
                }
            }.execute();
        }
    }

    public static Intent makeIntent(Context context, String userId, List<Object> postLikeIds) {
        Intent intent = new Intent(context, LikesActivity.class);
        intent.putExtra("user_id", userId);

        ArrayList<String> likeIds = new ArrayList<String>();
        // Each like id is stored as its toString() text, because the intent extra holds a list of
        // strings.
        for (Object object : postLikeIds) {
            likeIds.add(object.toString());
        }

        intent.putStringArrayListExtra("like_user_ids", likeIds);

        return intent;
    }
}
