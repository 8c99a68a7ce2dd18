/*
 * Robolectric tests of the post feed screen: how the global feed is ordered and filtered by age,
 * paging as the list is scrolled, the friends and featured tabs, the tab back stack and its
 * restore after recreation, and the menu starting other screens. Each test builds users and posts
 * through the base test case, signs one user in and starts the activity for them. Clicks and
 * scroll events start background loads, so each is followed by idle() before the list is read.
 */
package com.app.jester.activity;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.jester.JesterTestCase;
import com.app.jester.R;
import com.app.jester.fragment.FeaturedUserFragment;
import com.app.jester.fragment.FriendsPostFragment;
import com.app.jester.fragment.GlobalPostFragment;
import com.app.jester.fragment.PostFragment;
import com.app.jester.model.Post;
import com.app.jester.model.User;
import com.app.jester.util.ParseUtil;
import com.parse.ParseObject;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PostActivityTest extends JesterTestCase {

    /**
     * Returns the title text of every row whose post belongs to userId, in adapter order.
     * Filtering by author lets assertions ignore rows from other users that the same feed may
     * hold.
     */
    private static List<String> texts(ListView list, String userId) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (userId.equals(item(list, i).getString(Post.USER_ID)))
                texts.add(((TextView) row(list, i).findViewById(R.id.title)).getText().toString());
        }
        return texts;
    }

    private static ListView list(PostActivity activity) {
        return (ListView) activity.findViewById(R.id.list_view);
    }

    @Test
    public void globalFeedOrdersByLikesThenNewest() throws Exception {
        ParseObject ann = user("ann");
        signIn(ann);
        post(ann, null, null, "older", "x");
        // The extra ids are the post's likers, so "top" has two likes against one each for the
        // others. With likes tied, "newer" comes before "older".
        post(ann, null, null, "top", "x", "y");
        post(ann, null, null, "newer", "x");

        PostActivity activity = startPosts(ann);

        // The global tab is the fragment shown when the screen starts.
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.content) instanceof GlobalPostFragment);
        assertEquals(Arrays.asList("top", "newer", "older"), texts(list(activity), ann.getString(User.ID)));
    }

    @Test
    public void filterLimitsGlobalFeedToTheLastDayWeekOrAll() throws Exception {
        ParseObject ann = user("ann");
        signIn(ann);
        post(ann, null, null, "today");
        // age back-dates the post by that many days: three days lies inside a week but outside a
        // day, and ten days lies outside both.
        age(post(ann, null, null, "three days"), 3);
        age(post(ann, null, null, "ten days"), 10);
        PostActivity activity = startPosts(ann);
        String id = ann.getString(User.ID);

        // The weekly filter is selected when the screen opens, which is why the ten-day post is
        // missing from the first list.
        assertTrue(activity.findViewById(R.id.weekly_filter).isSelected());
        assertEquals(Arrays.asList("today", "three days"), texts(list(activity), id));

        activity.findViewById(R.id.daily_filter).performClick();
        idle();
        assertTrue(activity.findViewById(R.id.daily_filter).isSelected());
        assertFalse(activity.findViewById(R.id.weekly_filter).isSelected());
        assertEquals(Arrays.asList("today"), texts(list(activity), id));

        activity.findViewById(R.id.all_filter).performClick();
        idle();
        assertEquals(Arrays.asList("today", "three days", "ten days"), texts(list(activity), id));
        // A direct global load, made after choosing all, also returns all three of ann's posts.
        assertEquals(3, ParseUtil.loadGlobalPosts(20, 0).stream().filter(p -> id.equals(p.getString(Post.USER_ID))).count());
    }

    @Test
    public void scrollingToTheEndLoadsTwentyMore() throws Exception {
        ParseObject ann = user("ann");
        signIn(ann);
        List<ParseObject> posts = new ArrayList<>();
        // 25 posts are one full page of 20 plus 5 left for the next page. They are built and saved
        // in one batch, with zero likes and an empty liker list.
        for (int i = 0; i < 25; i++) {
            ParseObject post = new ParseObject(Post.OBJECT_NAME);
            post.put(Post.USER_ID, ann.getString(User.ID));
            post.put(Post.TEXT, "joke " + i);
            post.put(Post.LIKES, 0);
            post.put(Post.LIKE_USER_IDS, new ArrayList<>());
            posts.add(post);
        }
        ParseObject.saveAll(posts);
        PostActivity activity = startPosts(ann);
        ListView list = list(activity);
        PostFragment fragment = (PostFragment) activity.getFragmentManager().findFragmentById(R.id.content);
        // Only the first page of 20 is loaded at start.
        assertEquals(20, list.getAdapter().getCount());

        // a settle that did not move down loads nothing
        fragment.onScroll(list, 0, 6, 20);
        // Rows 0 to 5 of 20 were reported visible before this idle state, which is short of the
        // end.
        fragment.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        idle();
        assertEquals(20, list.getAdapter().getCount());

        // straight from the top to the end in one scroll
        fragment.onScroll(list, 14, 6, 20);
        fragment.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        idle();
        // The next load added the 5 remaining posts, giving 25.
        assertEquals(25, list.getAdapter().getCount());
    }

    @Test
    public void friendsTabShowsPostsOfFollowedUsersNewestFirst() throws Exception {
        ParseObject ann = user("ann");
        ParseObject bob = user("bob");
        ParseObject carl = user("carl");
        // ann follows bob but not carl, so carl's post must stay out of the friends feed.
        ParseUtil.updateUserFollowing(ann, bob.getString(User.ID), "bob");
        post(bob, null, null, "bob first", "x", "y");
        post(carl, null, null, "carl's");
        post(bob, null, null, "bob second");
        signIn(ann);
        PostActivity activity = startPosts(ann);

        activity.findViewById(R.id.friends_tab).performClick();
        idle();

        assertTrue(activity.getFragmentManager().findFragmentById(R.id.content) instanceof FriendsPostFragment);
        ListView list = list(activity);
        // Two rows: both of bob's posts and none from carl.
        assertEquals(2, list.getAdapter().getCount());
        // "bob first" has two likes yet comes second, so this tab orders newest first regardless
        // of likes.
        assertEquals(Arrays.asList("bob second", "bob first"), texts(list, bob.getString(User.ID)));
    }

    @Test
    public void friendsLoadThatRunsOnAfterTheScreenIsGoneDoesNotCrash() {
        ParseObject ann = user("ann");
        signIn(ann);
        Intent intent = new Intent().putExtra("user_id", ann.getString(User.ID)).putExtra("user_name", "ann");
        // setup plus idle lets the initial global load finish under the normal executor, so the
        // one task captured below is the friends load.
        ActivityController<PostActivity> controller = Robolectric.buildActivity(PostActivity.class, intent).setup();
        idle();
        List<Runnable> loads = new ArrayList<>();
        // From here on, AsyncTask work is queued in loads instead of being run.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        controller.get().findViewById(R.id.friends_tab).performClick();
        // The activity is torn down while the friends load is still waiting.
        controller.pause().stop().destroy();

        assertEquals(1, loads.size());
        // Running the load only now, against a destroyed activity, is the case under test; the
        // test passes if neither this nor the idle throws.
        loads.get(0).run();
        idle();
    }

    @Test
    public void featuredTabShowsTheFeaturedUserAndPosts() throws Exception {
        ParseObject ann = user("ann");
        ParseObject bob = user("bob");
        // The link post has a title and a link but no text; its title is what the row's title view
        // shows.
        post(bob, "Bob's link", "example.com", null);
        ParseUtil.featureUser(bob.getString(User.ID));
        signIn(ann);
        PostActivity activity = startPosts(ann);

        activity.findViewById(R.id.featured_tab).performClick();
        idle();

        assertTrue(activity.getFragmentManager().findFragmentById(R.id.content) instanceof FeaturedUserFragment);
        assertEquals("bob", ((TextView) activity.findViewById(R.id.username)).getText().toString());
        // user_row is shown on this tab with the featured user's name.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.user_row).getVisibility());
        assertEquals(Arrays.asList("Bob's link"), texts(list(activity), bob.getString(User.ID)));
    }

    /** Back as the platform does it: Robolectric's own Activity.onBackPressed only finishes. */
    @Implements(Activity.class)
    public static class PlatformBack extends ShadowActivity {
        /**
         * Robolectric fills this with the activity that the shadow stands in for.
         */
        @RealObject
        private Activity activity;

        @Implementation
        protected void onBackPressed() {
            // Popping the fragment back stack first lets each back step undo one tab change; the
            // activity finishes only when there is nothing left to pop.
            if (!activity.getFragmentManager().popBackStackImmediate())
                activity.finish();
        }
    }

    @Test
    @Config(shadows = PlatformBack.class)
    public void tabsAreMadeOnceBackReturnsToThePreviousTabAndStateSurvivesRecreation() {
        ParseObject ann = user("ann");
        signIn(ann);
        Intent intent = new Intent().putExtra("user_id", ann.getString(User.ID)).putExtra("user_name", "ann");
        ActivityController<PostActivity> controller = Robolectric.buildActivity(PostActivity.class, intent).setup();
        PostActivity activity = controller.get();
        idle();
        // Kept so that later checks can prove the global tab's fragment instance is reused rather
        // than made again.
        Fragment global = activity.getFragmentManager().findFragmentById(R.id.content);

        activity.findViewById(R.id.friends_tab).performClick();
        idle();
        // The filter row belongs to the global feed and is hidden on the friends tab.
        assertEquals(View.GONE, activity.findViewById(R.id.filter).getVisibility());
        activity.findViewById(R.id.global_tab).performClick();
        idle();
        assertSame(global, activity.getFragmentManager().findFragmentById(R.id.content));
        // Tab history is now global, friends, global, featured.
        activity.findViewById(R.id.featured_tab).performClick();
        idle();

        // Back from featured returns to the same global fragment, and a second back returns to
        // friends.
        activity.onBackPressed();
        assertSame(global, activity.getFragmentManager().findFragmentById(R.id.content));
        assertTrue(activity.findViewById(R.id.global_tab).isSelected());
        assertFalse(activity.findViewById(R.id.featured_tab).isSelected());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.filter).getVisibility());
        activity.onBackPressed();
        assertTrue(activity.findViewById(R.id.friends_tab).isSelected());
        assertFalse(activity.findViewById(R.id.global_tab).isSelected());

        // The daily filter is picked while the friends tab hides the filter row; the choice still
        // counts and is restored below.
        activity.findViewById(R.id.daily_filter).performClick();
        activity.findViewById(R.id.featured_tab).performClick();
        idle();
        Bundle saved = new Bundle();
        // The saved bundle carries the tab and the filter into a new activity built from the same
        // intent.
        controller.saveInstanceState(saved).pause().stop().destroy();
        PostActivity recreated = Robolectric.buildActivity(PostActivity.class, intent).setup(saved).get();
        idle();
        assertTrue(recreated.getFragmentManager().findFragmentById(R.id.content) instanceof FeaturedUserFragment);
        assertTrue(recreated.findViewById(R.id.featured_tab).isSelected());
        assertTrue(recreated.findViewById(R.id.daily_filter).isSelected());
    }

    @Test
    public void mainMenuOpensFriendsSettingsAndPostWithTheUsersExtras() {
        ParseObject ann = user("ann");
        signIn(ann);
        PostActivity activity = startPosts(ann);
        // The menu items are handled by the content fragment, not the activity. Each one returns
        // true and starts a screen with the signed-in user's extras.
        Fragment fragment = activity.getFragmentManager().findFragmentById(R.id.content);
        String id = ann.getString(User.ID);

        assertTrue(fragment.onOptionsItemSelected(new RoboMenuItem(R.id.friends)));
        Intent friends = nextStarted();
        assertEquals(FollowingActivity.class.getName(), friends.getComponent().getClassName());
        assertEquals(id, friends.getStringExtra("user_id"));

        assertTrue(fragment.onOptionsItemSelected(new RoboMenuItem(R.id.setting)));
        Intent setting = nextStarted();
        assertEquals(SettingActivity.class.getName(), setting.getComponent().getClassName());
        assertEquals("ann", setting.getStringExtra("user_name"));

        assertTrue(fragment.onOptionsItemSelected(new RoboMenuItem(R.id.post)));
        Intent post = nextStarted();
        assertEquals(AddPostActivity.class.getName(), post.getComponent().getClassName());
        assertEquals(id, post.getStringExtra("user_id"));
    }
}
