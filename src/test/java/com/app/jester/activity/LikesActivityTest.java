/*
 * Tests the likers screen. It is opened with a list of user ids, titles itself with their count,
 * and shows the matching users sorted by name in pages of 25. It loads the next page when a scroll
 * settles at the end of the list. The tests drive scrolling by calling the activity's scroll
 * listener methods directly.
 */
package com.app.jester.activity;

import static org.junit.Assert.*;

import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.jester.JesterTestCase;
import com.app.jester.R;
import com.app.jester.model.User;
import com.parse.ParseObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

public class LikesActivityTest extends JesterTestCase {

    /**
     * Reports first as the first visible row, five visible rows and the current count as the
     * total, then an idle scroll state. It then drains the looper so that any load started there
     * finishes.
     */
    private static void settle(LikesActivity activity, ListView list, int first) {
        activity.onScroll(list, first, 5, list.getAdapter().getCount());
        activity.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        idle();
    }

    @Test
    public void listsLikersByNameTwentyFiveMoreAtTheEndOfTheList() throws Exception {
        ParseObject ann = user("ann");
        List<ParseObject> likers = new ArrayList<>();
        List<Object> likerIds = new ArrayList<>();
        // Made from 27 down to 1, so the save order is the reverse of name order. Zero padding
        // makes "Liker 02" sort before "Liker 10".
        for (int i = 27; i > 0; i--) {
            ParseObject liker = new ParseObject(User.OBJECT_NAME);
            liker.put(User.ID, id("liker" + i));
            liker.put(User.NAME, String.format("Liker %02d", i));
            likers.add(liker);
            likerIds.add(liker.getString(User.ID));
        }
        ParseObject.saveAll(likers);
        signIn(ann);

        LikesActivity activity = Robolectric.buildActivity(LikesActivity.class,
                LikesActivity.makeIntent(RuntimeEnvironment.getApplication(), ann.getString(User.ID), likerIds)).setup().get();
        idle();
        ListView list = (ListView) activity.findViewById(R.id.list_view);

        // The title counts all 27 ids while only the first 25 are loaded.
        assertEquals(activity.getString(R.string.likes, 27), activity.getActionBar().getTitle().toString());
        assertEquals(25, list.getAdapter().getCount());
        for (int i = 1; i < 25; i++) {
            String before = ((ParseObject) list.getAdapter().getItem(i - 1)).getString(User.NAME);
            // Each loaded name sorts strictly after the one before it.
            assertTrue(before.compareTo(((ParseObject) list.getAdapter().getItem(i)).getString(User.NAME)) < 0);
        }
        assertEquals(((ParseObject) list.getAdapter().getItem(0)).getString(User.NAME),
                ((TextView) row(list, 0).findViewById(R.id.name)).getText().toString());

        // straight from the top to the end in one scroll
        settle(activity, list, 20);
        // Rows 20 to 24 visible in a list of 25 reach its end, so the last two likers load, making
        // 27.
        assertEquals(27, list.getAdapter().getCount());
    }

    @Test
    public void nothingLoadsOnScrollWhileNoRowIsLoaded() {
        ParseObject ann = user("ann");
        signIn(ann);
        LikesActivity activity = Robolectric.buildActivity(LikesActivity.class,
                LikesActivity.makeIntent(RuntimeEnvironment.getApplication(), ann.getString(User.ID), new ArrayList<Object>())).setup().get();
        idle();
        ListView list = (ListView) activity.findViewById(R.id.list_view);
        // With an empty id list no row is loaded.
        assertEquals(0, list.getAdapter().getCount());
        // The test would take a newer latest dialog as a sign that a scroll started a load.
        android.app.Dialog loaded = org.robolectric.shadows.ShadowDialog.getLatestDialog();

        // First rows 3 and 6 both lie past the end of an empty list.
        settle(activity, list, 3);
        settle(activity, list, 6);
        assertSame(loaded, org.robolectric.shadows.ShadowDialog.getLatestDialog());
    }
}
