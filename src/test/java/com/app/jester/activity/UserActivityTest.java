/*
 * Robolectric tests of the profile screen: the viewer's own profile, another user's profile, an
 * admin featuring a user, and a user with no saved record. profile builds every screen. It signs
 * the viewer in, creates the activity for the viewer's id and name and the shown user's id,
 * optionally grants admin, then runs the rest of the lifecycle and idles so the profile load has
 * finished before the assertions. Follow state and featuring are checked both on screen and by
 * reading users back through ParseUtil.
 */
package com.app.jester.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.app.jester.JesterTestCase;
import com.app.jester.R;
import com.app.jester.model.User;
import com.app.jester.util.ParseUtil;
import com.parse.ParseObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Collections;

public class UserActivityTest extends JesterTestCase {

    private UserActivity profile(ParseObject viewer, ParseObject shown, boolean admin) {
        signIn(viewer);
        Intent intent = UserActivity.makeIntent(RuntimeEnvironment.getApplication(), viewer.getString(User.ID),
                viewer.getString(User.NAME), shown.getString(User.ID));
        ActivityController<UserActivity> controller = Robolectric.buildActivity(UserActivity.class, intent).create();
        // Admin is granted after create but before start, resume and visible, so it is in place
        // before the screen is shown.
        if (admin) makeAdmin(controller.get());
        controller.start().resume().visible();
        idle();
        return controller.get();
    }

    private static String text(UserActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void ownProfileShowsCountsPostsTheAddPostRowAndSettingsMenu() throws Exception {
        ParseObject ann = user("ann");
        ParseObject bob = user("bob");
        // bob follows ann, which gives ann one follower; her two posts give a post count of 2.
        ParseUtil.updateUserFollowing(bob, ann.getString(User.ID), "ann");
        ParseUtil.addPost(ann.getString(User.ID), null, null, "first");
        ParseUtil.addPost(ann.getString(User.ID), null, null, "second");

        UserActivity activity = profile(ann, ann, false);

        assertEquals("ann", text(activity, R.id.username));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.profile_row).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.user_row).getVisibility());
        assertEquals("2", text(activity, R.id.profile_post_count));
        assertEquals("1", text(activity, R.id.profile_followers_count));
        ListView list = (ListView) activity.findViewById(R.id.list_view);
        // The newest post is the first row.
        assertEquals("second", ((TextView) row(list, 0).findViewById(R.id.title)).getText().toString());
        assertEquals(2, list.getAdapter().getCount());

        // On the viewer's own profile, the add-post row starts AddPostActivity for that user.
        activity.findViewById(R.id.add_post).performClick();
        Intent addPost = nextStarted();
        assertEquals(AddPostActivity.class.getName(), addPost.getComponent().getClassName());
        assertEquals(ann.getString(User.ID), addPost.getStringExtra("user_id"));

        Menu menu = shadowOf(activity).getOptionsMenu();
        assertNotNull(menu.findItem(R.id.setting));
        // A non-admin viewer gets the settings item but no feature item.
        assertNull(menu.findItem(R.id.feature));
        assertTrue(activity.onOptionsItemSelected(new RoboMenuItem(R.id.setting)));
        assertEquals(SettingActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void anotherUsersProfileFollowsAndUnfollowsThroughTheAddFriendIcon() throws Exception {
        ParseObject ann = user("ann");
        ParseObject bob = user("bob");
        UserActivity activity = profile(ann, bob, false);

        assertEquals(View.VISIBLE, activity.findViewById(R.id.user_row).getVisibility());
        // Another user's profile shows no menu items to a non-admin viewer.
        assertEquals(0, shadowOf(activity).getOptionsMenu().size());
        View follow = activity.findViewById(R.id.add_friend);
        assertFalse(follow.isSelected());

        // The first click follows: bob gains ann as a follower, ann gains bob in following, and
        // the icon turns selected.
        follow.performClick();
        idle();
        assertTrue(follow.isSelected());
        assertEquals("1", text(activity, R.id.user_followers_count));
        assertEquals(Arrays.asList(ann.getString(User.ID)), ParseUtil.getUser(bob.getString(User.ID)).getList(User.FOLLOWERS));
        assertEquals(Arrays.asList(bob.getString(User.ID)), ParseUtil.getUser(ann.getString(User.ID)).getList(User.FOLLOWING));

        // A second click unfollows, leaving both lists empty rather than absent.
        follow.performClick();
        idle();
        assertFalse(follow.isSelected());
        assertEquals("0", text(activity, R.id.user_followers_count));
        assertEquals(Collections.emptyList(), ParseUtil.getUser(bob.getString(User.ID)).getList(User.FOLLOWERS));
        assertEquals(Collections.emptyList(), ParseUtil.getUser(ann.getString(User.ID)).getList(User.FOLLOWING));
    }

    @Test
    public void anAdminFeaturesTheShownUserAsTheOnlyFeaturedOne() {
        ParseObject ann = user("ann");
        ParseObject bob = user("bob");
        ParseObject carl = user("carl");
        // carl starts as the featured user, so the test can show that featuring bob clears him.
        ParseUtil.featureUser(carl.getString(User.ID));
        UserActivity activity = profile(ann, bob, true);

        assertNotNull(shadowOf(activity).getOptionsMenu().findItem(R.id.feature));
        assertTrue(activity.onOptionsItemSelected(new RoboMenuItem(R.id.feature)));

        assertEquals(bob.getString(User.ID), ParseUtil.getFeaturedUser().getString(User.ID));
        // Featuring bob turns off carl's featured flag, so only one user stays featured.
        assertFalse(ParseUtil.getUser(carl.getString(User.ID)).getBoolean(User.FEATURED));
    }

    @Test
    public void theProfileOfSomeoneNotOnParseDropsItsDialogAndCannotBeFeatured() {
        ParseObject ann = user("ann");
        ParseObject carl = user("carl");
        ParseUtil.featureUser(carl.getString(User.ID));
        // dan is never saved, so no user record exists for this id.
        ParseObject dan = new ParseObject(User.OBJECT_NAME);
        dan.put(User.ID, id("dan"));
        UserActivity activity = profile(ann, dan, true);
        // After dan's profile has loaded, the dialog shown meanwhile is no longer showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Feature is still handled, but carl stays the featured user because dan has no record to
        // mark.
        assertTrue(activity.onOptionsItemSelected(new RoboMenuItem(R.id.feature)));
        assertEquals(carl.getString(User.ID), ParseUtil.getFeaturedUser().getString(User.ID));
    }
}
