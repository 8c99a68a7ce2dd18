/*
 * Lists the users the current user follows, fetching 25 more at a time, with a search box and an
 * add-friends menu entry. Each resume calls loadData. On a background thread it resolves the
 * current user, setting it from the user_id extra if none is set. It then reads the user's
 * "following" list and asks ParseUtil.loadUsers for limit + 25 of them. The result fills or
 * refreshes a FriendAdapter with the false flag.
 */
package com.app.jester.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Toast;

import com.app.jester.R;
import com.app.jester.adapter.FriendAdapter;
import com.app.jester.model.User;
import com.app.jester.util.ParseUtil;
import com.parse.ParseObject;

import java.util.List;

/**
 * FollowingUser Activity
 */
public class FollowingActivity extends AutoLoadMoreActivity {

    private ParseObject user;
    /**
     * Hides the inherited progressDialog; every dialog check in this class uses this field.
     */
    private ProgressDialog progressDialog;
    private SearchView searchView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_view);

        listView = (ListView) findViewById(R.id.list_view);
        listView.setOnScrollListener(this);
        findViewById(R.id.search_section).setVisibility(View.VISIBLE);
        searchView = (SearchView)findViewById(R.id.search_view);
        // Keeps the search field expanded rather than collapsed to an icon.
        searchView.setIconifiedByDefault(false);


        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Submitting a non-empty query opens SearchResultActivity with it. Returning true
                // marks every submit as handled, even an empty one.
                if (s != null && s.length() > 0) {
                    startActivity(SearchResultActivity.makeIntent(FollowingActivity.this, s));
                }

                return true;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Returning false leaves typing to the SearchView's default handling.
                return false;
            }
        });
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
    protected void loadData()  {
        // Unlike the other screens, a dialog already on screen only skips making a new one; the
        // fetch below runs either way.
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = ProgressDialog.show(FollowingActivity.this, "", getString(R.string.loading), true);
        }

        new AsyncTask<Void, Void, List<ParseObject>>() {

            @Override
            protected List<ParseObject> doInBackground(Void... voids) {
                String userId = getIntent().getStringExtra("user_id");

                if (User.getCurrentUser() == null) {
                    User.setCurrentUser(userId);
                }

                // Stored in the field so the adapter built after the fetch gets the current user.
                user = User.getCurrentUser();

                List<String> following = user.getList("following");
                return ParseUtil.loadUsers(following, limit + ParseUtil.USER_QUERY_LIMIT);
            }

            @Override
            protected void onPostExecute(List<ParseObject> users) {
                if (!isFinishing()) {
                    if (users != null) {
                        // limit becomes the number of rows returned; a null result leaves the list
                        // and limit unchanged.
                        limit = users.size();

                        FriendAdapter adapter = (FriendAdapter) listView.getAdapter();
                        if (adapter == null) {
                            listView.setAdapter(new FriendAdapter(FollowingActivity.this, user, users, false));
                        } else {
                            adapter.updateData(users);
                        }
                    }

                    progressDialog.dismiss();
                }
            }
        }.execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.following, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean btnPressed;

        switch (item.getItemId()) {
            case R.id.add_friends:
                btnPressed = true;
                // The user_id extra is passed on, so the next screen can resolve the same user.
                Intent intent = new Intent(this, AddFriendsActivity.class);
                intent.putExtra("user_id", getIntent().getStringExtra("user_id"));

                startActivity(intent);
                break;
            default:
                btnPressed = super.onOptionsItemSelected(item);
                break;
        }

        return btnPressed;
    }

    public static Intent makeIntent(Context context, String userId) {
        Intent intent = new Intent(context, FollowingActivity.class);
        intent.putExtra("user_id", userId);

        return intent;
    }
}
