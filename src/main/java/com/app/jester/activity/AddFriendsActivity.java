/*
 * Shows the user's Facebook friends in a list, with an invite row above it. Each resume, if there
 * is a connection and no loading dialog is on screen, a background task resolves the current Parse
 * user. If none is set yet, it is set from the user_id extra. The task then asks FacebookUtil for
 * friends and wraps each friend in a new "JesterUser" ParseObject holding only facebook_id and
 * name. The list goes to a FriendAdapter with the true flag.
 */
package com.app.jester.activity;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.app.jester.R;
import com.app.jester.adapter.FriendAdapter;
import com.app.jester.model.User;
import com.app.jester.util.FacebookUtil;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.model.GraphUser;
import com.parse.ParseObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Add friend activity
 */
public class AddFriendsActivity extends HomeBackSupportedActivity {

    /**
     * Kept across resumes, so a dialog still on screen stops a second load from starting.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_view);

        // The list_view layout is also used by the following and likes screens; only here is the
        // invite section made visible.
        findViewById(R.id.invite_section).setVisibility(View.VISIBLE);
        findViewById(R.id.invite_section).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FacebookUtil.inviteFriend(AddFriendsActivity.this);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (!isConnected) {
            Toast.makeText(this, getString(R.string.no_connectivity), Toast.LENGTH_LONG).show();
        } else {
            final ListView friendsList = (ListView) findViewById(R.id.list_view);

            // While the dialog is showing, a repeat resume does nothing.
            if (progressDialog == null || !progressDialog.isShowing()) {
                progressDialog = ProgressDialog.show(this, "", getString(R.string.loading), true);

                new AsyncTask<Void, Void, ParseObject>() {

                    @Override
                    protected ParseObject doInBackground(Void... voids) {
                        // The current user is only set from the extra when none is set yet; this
                        // runs off the main thread.
                        String userId = getIntent().getStringExtra("user_id");

                        if (User.getCurrentUser() == null) {
                            User.setCurrentUser(userId);
                        }

                        return User.getCurrentUser();
                    }

                    @Override
                    protected void onPostExecute(final ParseObject user) {
                        // The friend request is skipped if the screen is already closing.
                        if (!isFinishing()) {


                            FacebookUtil.getFriends(AddFriendsActivity.this, new Request.GraphUserListCallback() {
                                @Override
                                public void onCompleted(List<GraphUser> users, Response response) {
                                    if (users != null) {
                                        List<ParseObject> parseUsers = new ArrayList<ParseObject>();
                                        for (GraphUser user : users) {
                                            // Each friend becomes a fresh, unsaved object; nothing
                                            // here saves it to Parse.
                                            ParseObject newUser = new ParseObject("JesterUser");
                                            newUser.put("facebook_id", user.getId());
                                            newUser.put("name", user.getName());

                                            parseUsers.add(newUser);
                                        }

                                        // Here user is again the current ParseObject passed to
                                        // onPostExecute, because the loop's GraphUser variable is
                                        // out of scope; a null friends list leaves the list view
                                        // unchanged.
                                        friendsList.setAdapter(new FriendAdapter(AddFriendsActivity.this, user, parseUsers, true));
                                    }
                                }
                            });

                            progressDialog.dismiss();

                        }
                    }

                }.execute();
            }
        }
    }
}
