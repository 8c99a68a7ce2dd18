/*
 * Signs the user in with Facebook and hands off to PostActivity. onCreate only sets the login
 * button's read permissions. onResume checks connectivity and the active session. Once the session
 * is open it fetches the Graph profile, stores the user through ParseUtil if needed, then starts
 * PostActivity with the user's id and name.
 */
package com.app.jester.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import com.app.jester.R;
import com.app.jester.model.User;
import com.app.jester.util.FacebookUtil;
import com.app.jester.util.ParseUtil;
import com.app.jester.util.Util;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphUser;
import com.facebook.widget.LoginButton;

public class LoginActivity extends Activity {
    private ProgressDialog progressDialog;
    /**
     * Set true when onResume finds no open session. A later resume with an open session then saves
     * the user before moving on, while a session already open at the first resume skips the save.
     */
    private boolean requireSave = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);

        LoginButton loginBtn = (LoginButton) findViewById(R.id.login_btn);
        loginBtn.setReadPermissions(FacebookUtil.PERMISSIONS);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!Util.isConnected(this))
            Toast.makeText(this, getString(R.string.no_connectivity), Toast.LENGTH_LONG).show();
        else {
            if ((Session.getActiveSession() != null && Session.getActiveSession().isOpened())) {
                // Reuses a dialog that is still showing, so repeated resumes do not stack dialogs.
                if (progressDialog == null || !progressDialog.isShowing())
                    progressDialog = ProgressDialog.show(this, "", getString(R.string.loading), true);
                FacebookUtil.getProfile(this, new Request.GraphUserCallback() {
                    @Override
                    public void onCompleted(final GraphUser user, Response response) {
                        if (user == null) {
                            progressDialog.dismiss();
                        } else if (requireSave) {
                            new AsyncTask<Void, Void, Void>() {
                                @Override
                                protected Void doInBackground(Void... params) {
                                    ParseUtil.createOrUpdateUser(user.getId(), user.getName());
                                    User.setCurrentUser(user.getId());
                                    return null;
                                }

                                @Override
                                protected void onPostExecute(Void result) {
                                    // onPostExecute runs on the UI thread after the save; the
                                    // launch is skipped if this activity is already finishing.
                                    if (!LoginActivity.this.isFinishing())
                                        launchPostActivity(user.getId(), user.getName());
                                }
                            }.execute();
                        } else {
                            launchPostActivity(user.getId(), user.getName());
                        }
                    }
                });
            } else {
                requireSave = true;
            }
        }
    }

    private void launchPostActivity(String userId, String userName) {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        Intent intent = new Intent(this, PostActivity.class);
        intent.putExtra("user_id", userId);
        intent.putExtra("user_name", userName);
        startActivity(intent);
        // Finishing removes the login screen from the back stack, so Back from PostActivity does
        // not return here.
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the login result to the active session, so the resume that follows sees the
        // opened session.
        Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
    }
}
