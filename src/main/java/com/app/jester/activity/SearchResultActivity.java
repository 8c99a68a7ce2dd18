/*
 * Runs a user search for the string passed in by makeIntent and lists the matches. onCreate sets
 * the title, then an AsyncTask shows a progress dialog and makes sure a current User exists. It
 * fetches the matches through ParseUtil off the UI thread and fills a FriendAdapter when it
 * completes.
 */
package com.app.jester.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ListView;

import com.app.jester.R;
import com.app.jester.adapter.FriendAdapter;
import com.app.jester.model.User;
import com.app.jester.util.ParseUtil;
import com.parse.ParseObject;

import java.util.List;

public class SearchResultActivity extends HomeBackSupportedActivity {

    private static final String EXTRA_SEARCH_STRING = "search_string";
    private ListView listView;
    private ProgressDialog progressDialog;
    /**
     * Current user object, set in doInBackground and read in onPostExecute when the adapter is
     * built.
     */
    private ParseObject user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.list_view);

        listView = (ListView) findViewById(R.id.list_view);
        listView.setEmptyView(findViewById(R.id.no_result_view));

        final String searchString = getIntent().getStringExtra(EXTRA_SEARCH_STRING);
        // With an empty or missing search string nothing is loaded, and the list shows its empty
        // view because it has no adapter.
        if(!TextUtils.isEmpty(searchString)) {
            getActionBar().setTitle(getString(R.string.search_result_title, searchString));

            new AsyncTask<Void, Void, List<ParseObject>>() {
                @Override
                protected void onPreExecute() {
                    if (progressDialog == null || !progressDialog.isShowing())
                        progressDialog = ProgressDialog.show(SearchResultActivity.this, "", getString(R.string.loading), true);
                }

                @Override
                protected List<ParseObject> doInBackground(Void... params) {
                    String userId=getIntent().getStringExtra("user_id");
                    // Only seeds the current user from the user_id extra when none is set yet.
                    if(User.getCurrentUser()==null)
                        User.setCurrentUser(userId);
                    user = User.getCurrentUser();
                    return  ParseUtil.searchUsers(searchString);
                }

                @Override
                protected void onPostExecute(List<ParseObject> friends) {
                    if(!isFinishing()) {
                        if (friends != null) {
                            // Reuses an existing adapter by swapping its data. A null result
                            // leaves the list as it was, showing the empty view if nothing was
                            // loaded.
                            FriendAdapter adapter = (FriendAdapter) listView.getAdapter();
                            if (adapter == null)
                                listView.setAdapter(new FriendAdapter(SearchResultActivity.this, user, friends, false));
                            else
                                adapter.updateData(friends);
                        }
                        // The dialog is dismissed whether or not results arrived, but not when the
                        // activity is finishing.
                        progressDialog.dismiss();
                    }
                }
            }.execute();
        }
    }

    public static Intent makeIntent(Context context, String searchString) {
        Intent intent = new Intent(context, SearchResultActivity.class);
        intent.putExtra(EXTRA_SEARCH_STRING, searchString);
        return intent;
    }
}
