/*
 * Tests the login screen against the Facebook sign-in, which reads the facebook.user property. One
 * test taps all the way through, which creates the user with empty lists and opens the posts
 * screen. Others cover a session already open at start, which goes to posts without saving a user,
 * and a profile request that fails because the property was cleared after sign-in. The last two
 * cover having no network and a repeated sign-in under a new name, which renames the user.
 */
package com.app.jester.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.ViewGroup;

import com.app.jester.JesterTestCase;
import com.app.jester.R;
import com.app.jester.model.User;
import com.app.jester.util.ParseUtil;
import com.facebook.Session;
import com.parse.ParseObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

public class LoginActivityTest extends JesterTestCase {

    @Test
    public void tappingLoginSignsInCreatesTheUserAndOpensPosts() {
        String id = id("ann");
        System.setProperty("facebook.user", id + ":Ann Lee");
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = controller.get();

        login.findViewById(R.id.login_btn).performClick();
        // The tap starts the Facebook login activity for a result, and its intent is taken from
        // the queue.
        Intent signInIntent = shadowOf(login).getNextStartedActivityForResult().intent;
        assertEquals(com.facebook.LoginActivity.class.getName(), signInIntent.getComponent().getClassName());
        Activity signIn = Robolectric.buildActivity(com.facebook.LoginActivity.class, signInIntent).setup().get();
        // Clicks child 1 of the sign-in screen's layout, picked by position rather than id; the
        // resulting code is then handed back to the login screen.
        ViewGroup screen = (ViewGroup) ((ViewGroup) signIn.findViewById(android.R.id.content)).getChildAt(0);
        screen.getChildAt(1).performClick();
        shadowOf(login).receiveResult(signInIntent, shadowOf(signIn).getResultCode(), null);
        // Pause and resume run the screen's resume handling again after the result has arrived.
        controller.pause().resume();
        idle();

        ParseObject user = ParseUtil.getUser(id);
        assertEquals("Ann Lee", user.getString(User.NAME));
        // A new user starts with empty following, followers and post id lists.
        assertEquals(Collections.emptyList(), user.getList(User.FOLLOWING));
        assertEquals(Collections.emptyList(), user.getList(User.FOLLOWERS));
        assertEquals(Collections.emptyList(), user.getList(User.POST_IDS));
        assertEquals(user.getObjectId(), User.getCurrentUser().getObjectId());
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(PostActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(id, next.getStringExtra("user_id"));
        assertEquals("Ann Lee", next.getStringExtra("user_name"));
        // The login screen closes itself after starting posts.
        assertTrue(login.isFinishing());
    }

    @Test
    public void aSessionOpenAtStartSkipsTheSave() {
        String id = id("bob");
        System.setProperty("facebook.user", id + ":Bob");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The session is opened before LoginActivity exists, as signIn does, but no user is made
        // on the server.
        Session.openActiveSession(activity, true, null, null).onActivityResult(activity, Session.DEFAULT_AUTHORIZE_ACTIVITY_CODE, Activity.RESULT_OK, null);

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        idle();

        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(PostActivity.class.getName(), next.getComponent().getClassName());
        // No record exists for this id, so nothing was saved on this path.
        assertNull(ParseUtil.getUser(id));
    }

    @Test
    public void aFailedProfileRequestLeavesTheLoginScreenWithoutItsDialog() {
        signIn(user("dan"));
        // Clearing the property after sign-in makes the later profile request fail.
        System.clearProperty("facebook.user");

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        idle();

        // The loading dialog has been dismissed and no screen was started.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void withoutConnectionShowsTheNoConnectivityToast() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Leaves the device with no active network.
        shadowOf(cm).setActiveNetworkInfo(null);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(login.getString(R.string.no_connectivity), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void signingInAgainUnderANewNameRenamesTheUser() {
        ParseObject user = user("carl");
        String id = user.getString(User.ID);
        // A second call with a known id changes the name on the same record and keeps its
        // objectId.
        ParseUtil.createOrUpdateUser(id, "Carl New");
        assertEquals("Carl New", ParseUtil.getUser(id).getString(User.NAME));
        assertEquals(user.getObjectId(), ParseUtil.getUser(id).getObjectId());
    }
}
