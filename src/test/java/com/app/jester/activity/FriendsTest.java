/*
 * Tests the screens for following and finding users: the following list, search results, and the
 * add-friends list. That list is built from the Facebook friends in the facebook.friends property,
 * given as comma-separated id:name pairs. Each test makes users on the server, signs one in,
 * builds a screen from its intent and drains the main looper. It then reads names and toggles from
 * bound rows and checks the follow lists stored on the server.
 */
package com.app.jester.activity;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.app.jester.JesterTestCase;
import com.app.jester.R;
import com.app.jester.model.User;
import com.app.jester.util.ParseUtil;
import com.parse.ParseObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class FriendsTest extends JesterTestCase {

    /**
     * Binds every row fresh and reads its name text, in list order.
     */
    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((TextView) row(list, i).findViewById(R.id.name)).getText().toString());
        }
        return names;
    }

    /** The names that a search shows, of the given users only. */
    private List<String> search(String text, ParseObject... users) {
        // Builds a new results screen for each call, so an earlier search leaves nothing behind.
        SearchResultActivity searchActivity = Robolectric.buildActivity(SearchResultActivity.class,
                SearchResultActivity.makeIntent(RuntimeEnvironment.getApplication(), text)).setup().get();
        idle();
        ListView list = (ListView) searchActivity.findViewById(R.id.list_view);
        List<String> ids = new ArrayList<>();
        for (ParseObject user : users) ids.add(user.getString(User.ID));
        List<String> found = new ArrayList<>();
        // A missing adapter counts as zero rows.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            // Rows of users other than the given ones are skipped, so users that other tests left
            // on the same server do not change the result.
            if (ids.contains(item(list, i).getString(User.ID)))
                found.add(((TextView) row(list, i).findViewById(R.id.name)).getText().toString());
        }
        boolean empty = list.getAdapter() == null || list.getAdapter().isEmpty();
        // The no-result view must be visible exactly when the list has no rows at all, counting
        // rows for any user.
        assertEquals(empty ? View.VISIBLE : View.GONE, searchActivity.findViewById(R.id.no_result_view).getVisibility());
        return found;
    }

    @Test
    public void followingListShowsTheFollowedUsersAndOpensAddFriendsAndSearch() {
        ParseObject ann = user("ann");
        ParseObject bob = user("bob");
        user("carl");
        // ann follows bob before signing in; carl exists but is not followed, so he must not
        // appear.
        ParseUtil.updateUserFollowing(ann, bob.getString(User.ID), "bob");
        signIn(ann);

        FollowingActivity activity = Robolectric.buildActivity(FollowingActivity.class,
                FollowingActivity.makeIntent(RuntimeEnvironment.getApplication(), ann.getString(User.ID))).setup().get();
        idle();
        ListView list = (ListView) activity.findViewById(R.id.list_view);
        assertEquals(Arrays.asList("bob"), names(list));
        // A selected toggle marks a followed user.
        assertTrue(row(list, 0).findViewById(R.id.following).isSelected());

        // Calls the menu handler directly with an item carrying the add_friends id; true means the
        // handler took it.
        assertTrue(activity.onOptionsItemSelected(new RoboMenuItem(R.id.add_friends)));
        Intent addFriends = nextStarted();
        assertEquals(AddFriendsActivity.class.getName(), addFriends.getComponent().getClassName());
        assertEquals(ann.getString(User.ID), addFriends.getStringExtra("user_id"));

        ((SearchView) activity.findViewById(R.id.search_view)).setQuery("bo", true);
        // setQuery with submit set to true starts the results screen, with the typed text as
        // search_string.
        Intent search = nextStarted();
        assertEquals(SearchResultActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("bo", search.getStringExtra("search_string"));
    }

    @Test
    public void searchFindsNamesContainingTheTextInAnyCaseTakenLiterally() {
        // In "a.b", a dot read as a pattern would also match "axb", so only the literal name may
        // come back; "ann" must also match "Ann Lee" regardless of case.
        ParseObject ann = user("Ann Lee");
        ParseObject axb = user("axb");
        ParseObject dotted = user("a.b");
        signIn(ann);
        User.setCurrentUser(ann.getString(User.ID));

        assertEquals(Arrays.asList("Ann Lee"), search("ann", ann, axb, dotted));
        assertEquals(Arrays.asList("a.b"), search("a.b", ann, axb, dotted));
        // The test's own random id in the text makes it match none of these names.
        assertEquals(Collections.emptyList(), search("no such name " + ann.getString(User.ID), ann, axb, dotted));
        // An empty query returns none of these users.
        assertEquals(Collections.emptyList(), search("", ann, axb, dotted));
    }

    @Test
    public void ownRowHasNoFollowToggle() {
        ParseObject ann = user("ann");
        ParseObject bob = user("bob");
        // The friends are listed bob first, then ann, so ann's own row is at position 1.
        System.setProperty("facebook.friends", bob.getString(User.ID) + ":bob," + ann.getString(User.ID) + ":ann");
        signIn(ann);
        AddFriendsActivity activity = Robolectric.buildActivity(AddFriendsActivity.class,
                new Intent().putExtra("user_id", ann.getString(User.ID))).setup().get();
        idle();
        ListView list = (ListView) activity.findViewById(R.id.list_view);
        View bobRow = row(list, 0);
        // bob's freshly bound row shows a toggle icon.
        assertNotNull(((ImageView) bobRow.findViewById(R.id.following)).getDrawable());
        // the list hands a used row back for reuse
        View ownRow = list.getAdapter().getView(1, bobRow, list);
        // Binding ann's row into bob's used view must clear the icon, not keep bob's.
        assertNull(((ImageView) ownRow.findViewById(R.id.following)).getDrawable());
        // Tapping where the toggle would be changes nothing; afterwards ann still follows no one.
        ownRow.findViewById(R.id.following).performClick();
        idle();
        assertEquals(Collections.emptyList(), ParseUtil.getUser(ann.getString(User.ID)).getList(User.FOLLOWING));
    }

    @Test
    public void addFriendsListsFacebookFriendsWhoseToggleFollowsAndUnfollows() throws Exception {
        ParseObject ann = user("ann");
        ParseObject bob = user("bob");
        // carl gets an id but no record on the server; following him has to create one.
        String carlId = id("carl");
        System.setProperty("facebook.friends", bob.getString(User.ID) + ":bob," + carlId + ":carl");
        signIn(ann);
        Intent intent = new Intent().putExtra("user_id", ann.getString(User.ID));
        AddFriendsActivity activity = Robolectric.buildActivity(AddFriendsActivity.class, intent).setup().get();
        idle();
        ListView list = (ListView) activity.findViewById(R.id.list_view);
        assertEquals(Arrays.asList("bob", "carl"), names(list));

        View carlToggle = row(list, 1).findViewById(R.id.following);
        assertFalse(carlToggle.isSelected());
        carlToggle.performClick();
        idle();
        assertTrue(carlToggle.isSelected());
        ParseObject carl = ParseUtil.getUser(carlId);
        assertEquals("carl", carl.getString(User.NAME));
        // The current user is still ann after carl's record was created.
        assertEquals(ann.getObjectId(), User.getCurrentUser().getObjectId());
        // Following writes both sides: ann's id in carl's followers and carl's id in ann's
        // following.
        assertEquals(Arrays.asList(ann.getString(User.ID)), carl.getList(User.FOLLOWERS));
        assertEquals(Arrays.asList(carlId), ParseUtil.getUser(ann.getString(User.ID)).getList(User.FOLLOWING));

        // A second tap empties both lists again.
        carlToggle.performClick();
        idle();
        assertFalse(carlToggle.isSelected());
        assertEquals(Collections.emptyList(), ParseUtil.getUser(carlId).getList(User.FOLLOWERS));
        assertEquals(Collections.emptyList(), ParseUtil.getUser(ann.getString(User.ID)).getList(User.FOLLOWING));
    }

    @Test
    public void inviteRowOpensTheInviteDialog() {
        ParseObject ann = user("ann");
        signIn(ann);
        AddFriendsActivity activity = Robolectric.buildActivity(AddFriendsActivity.class,
                new Intent().putExtra("user_id", ann.getString(User.ID))).setup().get();
        idle();
        // The invite row shows even though no Facebook friends are set.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.invite_section).getVisibility());

        activity.findViewById(R.id.invite_section).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Reaches the dialog's own layout under the window's content frame. The button is then
        // picked by its position, not by id, so a change in that layout's child order breaks this
        // test.
        ViewGroup content = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        content.getChildAt(content.getChildCount() - 2).performClick(); // Send
        assertEquals(activity.getString(R.string.invite_sent), ShadowToast.getTextOfLatestToast());
        // Sending shows the toast and closes the dialog.
        assertFalse(dialog.isShowing());
    }
}
