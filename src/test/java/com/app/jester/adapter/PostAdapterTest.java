/*
 * Robolectric tests of a post row in the global feed: liking and unliking, deleting with
 * confirmation, sharing through the feed dialog, opening links, and opening the likes and comments
 * screens. rowOf starts a fresh feed screen for the viewer, optionally as admin, and returns the
 * row of one post. It keeps the list in a field so that later lookups such as listed search the
 * same adapter. Server effects are checked by reading objects back through ParseUtil or fetch, and
 * row effects by reading the row's views.
 */
package com.app.jester.adapter;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.app.jester.JesterTestCase;
import com.app.jester.R;
import com.app.jester.activity.CommentsActivity;
import com.app.jester.activity.LikesActivity;
import com.app.jester.activity.PostActivity;
import com.app.jester.model.Post;
import com.app.jester.model.User;
import com.app.jester.util.ParseUtil;
import com.parse.ParseObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Collections;

public class PostAdapterTest extends JesterTestCase {

    /**
     * Set by each rowOf call; listed and the link test read it, so they only work after rowOf.
     */
    private ListView list;

    /** The global feed row of post, as the signed-in viewer sees it. */
    private View rowOf(ParseObject viewer, ParseObject post, boolean admin) {
        // Each call signs in and starts a new activity, so two calls in one test give two separate
        // lists.
        signIn(viewer);
        PostActivity activity = startPosts(viewer);
        if (admin) makeAdmin(activity);
        list = (ListView) activity.findViewById(R.id.list_view);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (item(list, i).getObjectId().equals(post.getObjectId())) return row(list, i);
        }
        // Fails the test when the post is not among the rows the feed loaded.
        throw new AssertionError("post not in the feed");
    }

    private boolean listed(ParseObject post) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (item(list, i).getObjectId().equals(post.getObjectId())) return true;
        }
        return false;
    }

    private static void confirm() {
        // Presses the positive button of the latest alert dialog, then idles so that the delete it
        // confirms has completed.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void likeAndUnlikeChangeTheCountAndLikersOnServerAndRow() throws Exception {
        ParseObject ann = user("ann");
        ParseObject bob = user("bob");
        ParseObject post = post(bob, "A site", "example.com", null);
        View row = rowOf(ann, post, false);
        TextView likes = (TextView) row.findViewById(R.id.likes);

        // The first click likes: the count becomes 1, ann is the sole liker, and the row's likes
        // text is formatted with 1.
        row.findViewById(R.id.like_btn).performClick();
        idle();
        ParseObject saved = fetch(post);
        assertEquals(1, saved.getInt(Post.LIKES));
        assertEquals(Arrays.asList(ann.getString(User.ID)), saved.getList(Post.LIKE_USER_IDS));
        assertEquals(row.getContext().getString(R.string.likes, 1), likes.getText().toString());

        // A second click by the same viewer takes the like back, leaving a count of 0 and an empty
        // liker list.
        row.findViewById(R.id.like_btn).performClick();
        idle();
        saved = fetch(post);
        assertEquals(0, saved.getInt(Post.LIKES));
        assertEquals(Collections.emptyList(), saved.getList(Post.LIKE_USER_IDS));
        assertEquals(row.getContext().getString(R.string.likes, 0), likes.getText().toString());
    }

    @Test
    public void deletingOwnPostRemovesItItsCommentsAndItsIdInPostIds() throws Exception {
        ParseObject ann = user("ann");
        // Added through addPost and read back with loadPosts, so the post is a saved object and
        // its id is in ann's post ids.
        ParseUtil.addPost(ann.getString(User.ID), null, null, "a joke");
        ParseObject post = ParseUtil.loadPosts(Arrays.asList(ann.getString(User.ID)), 1).get(0);
        ParseUtil.addComment(ann.getString(User.ID), "ann", post, "ha");
        View row = rowOf(ann, post, false);

        // The delete button shows on the author's own post without admin rights.
        assertEquals(View.VISIBLE, row.findViewById(R.id.admin_delete_btn).getVisibility());
        row.findViewById(R.id.admin_delete_btn).performClick();
        confirm();

        assertNull(ParseUtil.getPost(post.getObjectId()));
        // The comments go too: the comment query returns null for the deleted post.
        assertNull(ParseUtil.loadComments(post.getObjectId(), 0));
        assertEquals(Collections.emptyList(), ParseUtil.getUser(ann.getString(User.ID)).getList(User.POST_IDS));
        // The row is also removed from the list the activity already shows.
        assertFalse(listed(post));
    }

    @Test
    public void onlyAnAdminMayDeleteAnotherUsersPost() throws Exception {
        ParseObject ann = user("ann");
        ParseObject bob = user("bob");
        ParseUtil.addPost(bob.getString(User.ID), null, null, "bob's joke");
        ParseObject post = ParseUtil.loadPosts(Arrays.asList(bob.getString(User.ID)), 1).get(0);

        // A non-admin sees no delete button on bob's post; the second rowOf starts a new feed
        // screen as admin.
        assertEquals(View.GONE, rowOf(ann, post, false).findViewById(R.id.admin_delete_btn).getVisibility());

        View row = rowOf(ann, post, true);
        row.findViewById(R.id.admin_delete_btn).performClick();
        confirm();
        assertNull(ParseUtil.getPost(post.getObjectId()));
        assertEquals(Collections.emptyList(), ParseUtil.getUser(bob.getString(User.ID)).getList(User.POST_IDS));
    }

    @Test
    public void shareOpensTheFeedDialogWithThePost() throws Exception {
        ParseObject ann = user("ann");
        // The text holds a line break so the dialog's rendering of it can be checked.
        ParseObject post = post(ann, null, null, "two\nlines");
        View row = rowOf(ann, post, false);

        row.findViewById(R.id.share_btn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ViewGroup content = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        StringBuilder shown = new StringBuilder();
        // Child texts are joined with a bar so the check below matches one whole child: the line
        // break becomes a space, and the author's name follows after " - ".
        for (int i = 0; i < content.getChildCount(); i++) shown.append(((TextView) content.getChildAt(i)).getText()).append('|');
        assertTrue(shown.toString(), shown.toString().contains("two lines - ann|"));

        // Pressing send closes the dialog.
        content.getChildAt(content.getChildCount() - 2).performClick(); // Send
        assertFalse(dialog.isShowing());
    }

    @Test
    public void tappingALinkOpensItAddingHttpWhenItHasNoScheme() throws Exception {
        ParseObject ann = user("ann");
        // One link has no scheme and the other has https.
        ParseObject bare = post(ann, "bare", "example.com/a", null);
        ParseObject secure = post(ann, "secure", "https://example.com/b", null);

        rowOf(ann, bare, false).findViewById(R.id.link).performClick();
        Intent view = nextStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://example.com/a", view.getDataString());

        // The secure post's row is found in the list from the first rowOf call, without starting a
        // second screen.
        View row = null;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (item(list, i).getObjectId().equals(secure.getObjectId())) row = row(list, i);
        }
        row.findViewById(R.id.link).performClick();
        // A link that already has a scheme is opened unchanged.
        assertEquals("https://example.com/b", nextStarted().getDataString());
    }

    @Test
    public void likesAndCommentsOpenTheirScreensForThePost() throws Exception {
        ParseObject ann = user("ann");
        ParseObject post = post(ann, null, null, "joke", "x1", "x2");
        View row = rowOf(ann, post, false);

        row.findViewById(R.id.likes).performClick();
        Intent likes = nextStarted();
        assertEquals(LikesActivity.class.getName(), likes.getComponent().getClassName());
        // The likes screen receives the post's liker ids, here the two passed when the post was
        // made.
        assertEquals(Arrays.asList("x1", "x2"), likes.getStringArrayListExtra("like_user_ids"));

        row.findViewById(R.id.comments).performClick();
        Intent comments = nextStarted();
        assertEquals(CommentsActivity.class.getName(), comments.getComponent().getClassName());
        // The comments screen receives the post's object id.
        assertEquals(post.getObjectId(), comments.getStringExtra("post_id"));
    }
}
