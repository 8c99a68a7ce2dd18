/*
 * Tests the new-post screen end to end. Each test signs a user in, opens the screen for that user,
 * fills fields by id and taps share, then checks on the server which posts the user has. They
 * cover a saved link post whose id is added to the author, the error toast when a field is missing
 * in either mode, and joke mode, which hides and empties the title and link so only the text is
 * stored.
 */
package com.app.jester.activity;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.EditText;

import com.app.jester.JesterTestCase;
import com.app.jester.R;
import com.app.jester.model.Post;
import com.app.jester.model.User;
import com.app.jester.util.ParseUtil;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

public class AddPostActivityTest extends JesterTestCase {

    /**
     * Signs the user in first so a session is open; the screen's intent carries only the user id.
     */
    private AddPostActivity open(ParseObject user) {
        signIn(user);
        return Robolectric.buildActivity(AddPostActivity.class,
                AddPostActivity.makeIntent(org.robolectric.RuntimeEnvironment.getApplication(), user.getString(User.ID))).setup().get();
    }

    private static void type(AddPostActivity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Queries the server directly, so only what the screen actually saved is counted.
     */
    private static List<ParseObject> postsOf(ParseObject user) throws Exception {
        return ParseQuery.getQuery(Post.OBJECT_NAME).whereEqualTo(Post.USER_ID, user.getString(User.ID)).find();
    }

    @Test
    public void aLinkPostIsSavedAndItsIdAddedToTheAuthor() throws Exception {
        ParseObject ann = user("ann");
        AddPostActivity activity = open(ann);

        type(activity, R.id.title_edit_text, "A site");
        type(activity, R.id.link_edit_text, "example.com");
        activity.findViewById(R.id.share_btn).performClick();

        // isFinishing shows that the screen closed itself after the save.
        assertTrue(activity.isFinishing());
        List<ParseObject> posts = postsOf(ann);
        assertEquals(1, posts.size());
        assertEquals("A site", posts.get(0).getString(Post.TITLE));
        assertEquals("example.com", posts.get(0).getString(Post.LINK));
        assertNull(posts.get(0).getString(Post.TEXT));
        assertEquals(Arrays.asList(posts.get(0).getObjectId()), ParseUtil.getUser(ann.getString(User.ID)).getList(User.POST_IDS));
    }

    @Test
    public void anEmptyVisibleFieldShowsPostErrorAndKeepsTheScreen() throws Exception {
        ParseObject ann = user("ann");
        AddPostActivity activity = open(ann);

        type(activity, R.id.title_edit_text, "A site");
        // Only the title is filled, so the link is missing.
        activity.findViewById(R.id.share_btn).performClick();
        assertEquals(activity.getString(R.string.post_error), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        ShadowToast.reset();
        // This time only the link is filled.
        type(activity, R.id.title_edit_text, "");
        type(activity, R.id.link_edit_text, "example.com");
        activity.findViewById(R.id.share_btn).performClick();
        assertEquals(activity.getString(R.string.post_error), ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        // Switching to joke mode with an empty joke field fails as well.
        activity.findViewById(R.id.joke_btn).performClick();
        activity.findViewById(R.id.share_btn).performClick();
        assertEquals(activity.getString(R.string.post_error), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // None of the three attempts reached the server.
        assertTrue(postsOf(ann).isEmpty());
    }

    @Test
    public void jokeModeHidesTheLinkFieldsClearsThemAndSavesOnlyTheText() throws Exception {
        ParseObject ann = user("ann");
        AddPostActivity activity = open(ann);
        // Typed before switching modes, to show that joke mode empties the hidden title.
        type(activity, R.id.title_edit_text, "left over");

        activity.findViewById(R.id.joke_btn).performClick();
        assertTrue(activity.findViewById(R.id.joke_btn).isSelected());
        assertFalse(activity.findViewById(R.id.link_btn).isSelected());
        assertEquals(View.GONE, activity.findViewById(R.id.title_edit_text).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.link_label).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.joke_edit_text).getVisibility());
        assertEquals("", ((EditText) activity.findViewById(R.id.title_edit_text)).getText().toString());

        type(activity, R.id.joke_edit_text, "Knock knock");
        activity.findViewById(R.id.share_btn).performClick();

        assertTrue(activity.isFinishing());
        ParseObject post = postsOf(ann).get(0);
        assertEquals("Knock knock", post.getString(Post.TEXT));
        // Title and link were never stored, not even the text left over from before the switch.
        assertNull(post.getString(Post.TITLE));
        assertNull(post.getString(Post.LINK));
    }
}
