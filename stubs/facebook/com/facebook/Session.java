/*
 * Stand-in for the Facebook SDK (stubs/facebook), not the SDK itself: a sign-in session. Opening it
 * with the login UI starts the stand-in's sign-in screen (LoginActivity) for a result, and
 * onActivityResult with RESULT_OK opens it, as the SDK does. Nothing is stored between runs.
 */
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.List;

public class Session {
    public static final int DEFAULT_AUTHORIZE_ACTIVITY_CODE = 0xface;

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    private static Session activeSession;

    private SessionState state = SessionState.CREATED;
    private StatusCallback callback;

    public Session(Context context) {
    }

    public static Session getActiveSession() {
        return activeSession;
    }

    public static void setActiveSession(Session session) {
        activeSession = session;
    }

    public static Session openActiveSession(Activity activity, boolean allowLoginUI, List<String> permissions,
                                            StatusCallback callback) {
        Session session = new Session(activity);
        session.callback = callback;
        setActiveSession(session);
        if (allowLoginUI) {
            session.state = SessionState.OPENING;
            activity.startActivityForResult(new Intent(activity, LoginActivity.class), DEFAULT_AUTHORIZE_ACTIVITY_CODE);
        }
        return session;
    }

    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode != DEFAULT_AUTHORIZE_ACTIVITY_CODE || state != SessionState.OPENING) {
            return false;
        }
        setState(resultCode == Activity.RESULT_OK ? SessionState.OPENED : SessionState.CLOSED_LOGIN_FAILED);
        return true;
    }

    public void closeAndClearTokenInformation() {
        setState(SessionState.CLOSED);
    }

    public boolean isOpened() {
        return state.isOpened();
    }

    public boolean isClosed() {
        return state.isClosed();
    }

    private void setState(SessionState newState) {
        state = newState;
        if (callback != null) {
            callback.call(this, state, null);
        }
    }
}
