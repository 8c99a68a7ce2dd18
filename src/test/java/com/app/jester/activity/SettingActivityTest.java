/*
 * Robolectric tests of the settings and about screens. Each preference's click listener is invoked
 * directly, and the started screen, toast or dialog is checked. Sign-out is followed through to
 * the other open screens, and both screens are shown to finish on home or when no Facebook session
 * is open. The settings field is set by open or by the sign-out test and is read by tap.
 */
package com.app.jester.activity;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.preference.Preference;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.jester.JesterTestCase;
import com.app.jester.R;
import com.app.jester.model.User;
import com.facebook.Session;
import com.parse.ParseObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SettingActivityTest extends JesterTestCase {

    private SettingActivity settings;

    /**
     * Finds the preference by the key held in the string resource key and calls its click listener
     * directly; true means the listener handled the click.
     */
    private void tap(int key) {
        Preference preference = settings.getPreferenceScreen().findPreference(settings.getString(key));
        assertTrue(preference.getOnPreferenceClickListener().onPreferenceClick(preference));
    }

    /**
     * Signs user in and starts the settings screen for them with the name "ann", storing it for
     * tap.
     */
    private void open(ParseObject user) {
        signIn(user);
        settings = Robolectric.buildActivity(SettingActivity.class,
                SettingActivity.makeIntent(RuntimeEnvironment.getApplication(), user.getString(User.ID), "ann")).setup().get();
    }

    @Test
    public void signOutClosesTheSessionAndTheScreensAndTheMainScreenGoesBackToLogin() {
        ParseObject ann = user("ann");
        signIn(ann);
        // The main and following screens are started before sign-out, so the test can check how
        // each reacts when it next resumes.
        ActivityController<PostActivity> main = Robolectric.buildActivity(PostActivity.class,
                new Intent().putExtra("user_id", ann.getString(User.ID)).putExtra("user_name", "ann")).setup();
        ActivityController<FollowingActivity> following = Robolectric.buildActivity(FollowingActivity.class,
                FollowingActivity.makeIntent(RuntimeEnvironment.getApplication(), ann.getString(User.ID))).setup();
        idle();
        settings = Robolectric.buildActivity(SettingActivity.class,
                SettingActivity.makeIntent(RuntimeEnvironment.getApplication(), ann.getString(User.ID), "ann")).setup().get();

        tap(R.string.preference_sign_out_key);

        // Sign-out closes the active Facebook session and ends the settings screen at once.
        assertTrue(Session.getActiveSession().isClosed());
        assertTrue(settings.isFinishing());
        // The other screens are checked after a pause and resume, the point at which they react to
        // the closed session.
        following.pause().resume();
        assertTrue(following.get().isFinishing());
        // One earlier start is taken off first, so the next call reads the start made when main
        // resumes.
        nextStarted();
        main.pause().resume();
        // The main screen sends the user to login and finishes itself.
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(main.get().isFinishing());
    }

    @Test
    public void profileAboutAndFeedbackOpenTheirScreens() {
        ParseObject ann = user("ann");
        open(ann);

        tap(R.string.preference_profile_key);
        Intent profile = nextStarted();
        assertEquals(UserActivity.class.getName(), profile.getComponent().getClassName());
        // The profile intent names ann both as the user to display and as the viewer.
        assertEquals(ann.getString(User.ID), profile.getStringExtra(UserActivity.EXTRA_DISPLAY_USER));
        assertEquals(ann.getString(User.ID), profile.getStringExtra("user_id"));

        tap(R.string.preference_about_key);
        Intent about = nextStarted();
        assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());

        tap(R.string.preference_feedback_key);
        Intent feedback = nextStarted();
        assertEquals(Intent.ACTION_VIEW, feedback.getAction());
        // The feedback intent is a mailto URI built from the address and subject string resources.
        assertEquals("mailto:" + settings.getString(R.string.feedback_email) + "?subject=" + settings.getString(R.string.feedback_subject),
                feedback.getDataString());
    }

    @Test
    public void inviteOpensTheInviteDialogAndCancelSaysSo() {
        open(user("ann"));
        tap(R.string.preference_invite_key);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog's own layout is the first child of its content frame; its last child is the
        // cancel button.
        ViewGroup content = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        content.getChildAt(content.getChildCount() - 1).performClick(); // Cancel
        assertEquals(settings.getString(R.string.invite_canceled), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aboutShowsTheAboutText() {
        signIn(user("ann"));
        Activity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // The first child of the about screen's content view is a text view holding the about
        // text.
        TextView text = (TextView) ((ViewGroup) about.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(about.getString(R.string.about_text), text.getText().toString());
    }

    @Test
    public void homeActsAsBackAndScreensCloseWithoutAnOpenSession() {
        signIn(user("ann"));
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertFalse(about.isFinishing());
        // Home is handled as back: it returns true and finishes the screen.
        assertTrue(about.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        assertTrue(about.isFinishing());

        open(user("bob"));
        assertTrue(settings.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        assertTrue(settings.isFinishing());

        // Closing the session and clearing its token leaves no open session, so newly started
        // about and settings screens finish straight away. The settings ids are arbitrary because
        // only finishing is checked.
        Session.getActiveSession().closeAndClearTokenInformation();
        assertTrue(Robolectric.buildActivity(AboutActivity.class).setup().get().isFinishing());
        assertTrue(Robolectric.buildActivity(SettingActivity.class, SettingActivity.makeIntent(RuntimeEnvironment.getApplication(), "x", "x"))
                .setup().get().isFinishing());
    }
}
