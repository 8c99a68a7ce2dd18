/*
 * Wraps the Facebook SDK session flow for the app: fetching the signed-in user's profile and
 * friend list, logging out, and showing an invite dialog. The two fetch methods reuse the active
 * session when it is open. Otherwise they open one with PERMISSIONS, letting the SDK show its
 * login screen, and then issue the same Graph request from the status callback. All requests run
 * asynchronously and report only through the caller's callback, while a session that fails to open
 * shows a toast.
 */
package com.app.jester.util;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import com.app.jester.R;
import com.facebook.FacebookException;
import com.facebook.Request;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.widget.WebDialog;

import java.util.ArrayList;
import java.util.List;

public class FacebookUtil {

    /**
     * Read permissions requested whenever getProfile or getFriends has to open a new session.
     */
    public static final List<String> PERMISSIONS = new ArrayList<String>() {{
        add("user_friends");
        add("public_profile");
    }};

    /**
     * Delivers the current user's Graph profile to callback; if no session can be opened, the
     * callback is never invoked and only a toast is shown.
     */
    public static void getProfile(final Activity activity, final Request.GraphUserCallback callback) {
        if (Session.getActiveSession() != null && Session.getActiveSession().isOpened()) {
            // session is active, use it
            Request request = Request.newMeRequest(Session.getActiveSession(), callback);
            request.executeAsync();
        } else {
            // open new session
            Session.openActiveSession(activity, true, PERMISSIONS, new Session.StatusCallback() {
                @Override
                public void call(Session session, SessionState sessionState, Exception e) {
                    // Any state other than opened, such as a closed or failed login, ends here
                    // without a request.
                    if (sessionState.isOpened()) {
                        Request request = Request.newMeRequest(Session.getActiveSession(), callback);
                        request.executeAsync();
                    } else {
                        Toast.makeText(activity, "failed to open facebook session", Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
    }

    /**
     * Uses the same session handling as getProfile, but asks for the user's friends, which the
     * user_friends permission in PERMISSIONS makes available.
     */
    public static void getFriends(final Activity activity, final Request.GraphUserListCallback callback) {
        if (Session.getActiveSession() != null && Session.getActiveSession().isOpened()) {
            Request request = Request.newMyFriendsRequest(Session.getActiveSession(), callback);
            Bundle params = new Bundle();
            // request up to 500 friends
            params.putString("limit", "500");
            request.setParameters(params);
            request.executeAsync();
        } else {
            // open new session
            Session.openActiveSession(activity, true, PERMISSIONS, new Session.StatusCallback() {
                @Override
                public void call(Session session, SessionState sessionState, Exception e) {
                    if (sessionState.isOpened()) {
                        Request request = Request.newMyFriendsRequest(Session.getActiveSession(), callback);
                        Bundle params = new Bundle();
                        // request up to 500 friends
                        params.putString("limit", "500");
                        request.setParameters(params);
                        request.executeAsync();
                    } else {
                        Toast.makeText(activity, "failed to open facebook session", Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
    }

    /**
     * Clears stored login tokens. With no active session, a fresh session is built from context
     * and made active, so closeAndClearTokenInformation still has a session to act on; an already
     * closed session is left as it is.
     */
    public static void logout(Context context) {
        Session session = Session.getActiveSession();
        if (session != null) {
            if (!session.isClosed()) {
                session.closeAndClearTokenInformation();
            }
        } else {
            session = new Session(context);
            Session.setActiveSession(session);

            session.closeAndClearTokenInformation();
        }
    }

    /**
     * Opens the requests dialog for the active session; the app_non_users filter limits the
     * recipient picker to friends who don't use the app.
     */
    public static void inviteFriend(final Context context) {
        Bundle params = new Bundle();
        params.putString("title", "Invite friends to Jestr");
        params.putString("message", "Why did the chicken cross the road? Try Jestr and find out!");
        params.putString("filters", "app_non_users");

        final WebDialog requestsDialog = new WebDialog.RequestsDialogBuilder(context, Session.getActiveSession(), params)
                .build();

        requestsDialog.setOnCompleteListener(new WebDialog.OnCompleteListener() {
            @Override
            public void onComplete(Bundle values, FacebookException error) {
                // A non-null bundle with a request id means the invite went out, and a bundle
                // without one counts as cancelled. A null bundle, as on error, shows no toast.
                if (values != null) {
                    String request = values.getString("request");
                    if (request != null) {
                        Toast.makeText(context, context.getString(R.string.invite_sent), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context, context.getString(R.string.invite_canceled), Toast.LENGTH_SHORT).show();
                    }
                }
                // The dialog is dismissed on every completion, whatever the outcome.
                requestsDialog.dismiss();
            }
        });

        requestsDialog.show();
    }
}
