/*
 * Tests the comments screen for a post. open() signs the viewer in, builds the screen from
 * CommentsActivity's intent and, for admin tests, swaps in admin resources after create() and
 * before start(). Row 0 of the list is the post header, whose item is null, and the rows after it
 * are comments, newest first. The tests cover paging, adding a comment, the header's likers strip,
 * a post that was deleted, and an admin deleting a comment.
 */
package com.app.jester.activity;

import static org.junit.Assert.*;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.app.jester.JesterTestCase;
import com.app.jester.R;
import com.app.jester.model.Post;
import com.app.jester.model.User;
import com.app.jester.util.ParseUtil;
import com.parse.ParseObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

public class CommentsActivityTest extends JesterTestCase {

    /**
     * Set again on each open() call, so it refers to the most recently opened screen.
     */
    private ListView list;

    private CommentsActivity open(ParseObject viewer, ParseObject post, boolean admin) {
        signIn(viewer);
        Intent intent = CommentsActivity.makeIntent(RuntimeEnvironment.getApplication(), viewer.getString(User.ID), viewer.getString(User.NAME), post);
        // Only create() runs here, so makeAdmin can act before the remaining lifecycle steps.
        ActivityController<CommentsActivity> controller = Robolectric.buildActivity(CommentsActivity.class, intent).create();
        if (admin) makeAdmin(controller.get());
        controller.start().resume().visible();
        idle();
        list = (ListView) controller.get().findViewById(R.id.friends_list);
        return controller.get();
    }

    private String text(int position, int id) {
        // Binds a fresh row on each call, so the text reflects the adapter's data at that moment.
        return ((TextView) row(list, position).findViewById(id)).getText().toString();
    }

    @Test
    public void showsThePostThenItsNewestCommentsAndAddsOne() throws Exception {
        ParseObject ann = user("ann");
        ParseObject post = post(ann, "A site", "example.com", null);
        List<ParseObject> comments = new ArrayList<>();
        // Saves 21 comments in order, numbered 0 to 20.
        for (int i = 0; i < 21; i++) {
            ParseObject comment = new ParseObject("Comment");
            comment.put("post_id", post.getObjectId());
            comment.put("user_id", ann.getString(User.ID));
            comment.put("user_name", "ann");
            comment.put("text", "comment " + i);
            comment.save();
        }
        // The count is set by hand to match the 21 saved comments.
        post.put(Post.COMMENTS, 21);
        post.save();
        CommentsActivity activity = open(ann, post, false);

        // The 21 rows are the header plus 20 comments: row 1 holds comment 20 and row 20 holds
        // comment 1, while comment 0 is not loaded. The header's text shows 20, not the 21 stored
        // on the post.
        assertEquals(21, list.getAdapter().getCount());
        assertNull(list.getAdapter().getItem(0));
        assertEquals("A site", text(0, R.id.title));
        assertEquals(activity.getString(R.string.comments, 20), text(0, R.id.comments));
        assertEquals("comment 20", text(1, R.id.comment));
        assertEquals("comment 1", text(20, R.id.comment));

        ((EditText) activity.findViewById(R.id.share_comment)).setText("mine");
        activity.findViewById(R.id.share).performClick();
        idle();

        // The counter on the server went from 21 to 22, yet the list keeps 21 rows with the new
        // comment at row 1.
        assertEquals(22, fetch(post).getInt(Post.COMMENTS));
        assertEquals(21, list.getAdapter().getCount());
        assertEquals("mine", text(1, R.id.comment));
        assertEquals("", ((EditText) activity.findViewById(R.id.share_comment)).getText().toString());
    }

    @Test
    public void aPostThatIsGoneLeavesNoLoadingDialog() throws Exception {
        ParseObject ann = user("ann");
        // The post is deleted before the screen opens, so its load finds nothing.
        ParseObject post = post(ann, null, null, "joke");
        post.delete();
        open(ann, post, false);
        // A dialog was shown during the load and is no longer showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void headerShowsFourLikersAndATileForTheRestThatOpensLikes() throws Exception {
        ParseObject ann = user("ann");
        // Six likers: the header shows four of them, then a fifth tile reading +2 for the other
        // two.
        ParseObject post = post(ann, null, null, "joke", "a", "b", "c", "d", "e", "f");
        CommentsActivity activity = open(ann, post, false);

        assertEquals(1, list.getAdapter().getCount());
        assertEquals(activity.getString(R.string.comments, 0), text(0, R.id.comments));
        LinearLayout likers = (LinearLayout) row(list, 0).findViewById(R.id.like_row);
        assertEquals(5, likers.getChildCount());
        TextView more = (TextView) likers.getChildAt(4);
        assertEquals("+2", more.getText().toString());

        more.performClick();
        Intent likes = nextStarted();
        assertEquals(LikesActivity.class.getName(), likes.getComponent().getClassName());
        // The likes screen receives all six ids, not just the two that did not fit.
        assertEquals(6, likes.getStringArrayListExtra("like_user_ids").size());
    }

    @Test
    public void onlyAnAdminDeletesACommentAndTheCountDrops() throws Exception {
        ParseObject ann = user("ann");
        ParseObject post = post(ann, null, null, "joke");
        // Two comments are added; as newest first, row 1 is "second".
        ParseUtil.addComment(ann.getString(User.ID), "ann", post, "first");
        ParseUtil.addComment(ann.getString(User.ID), "ann", post, "second");

        open(ann, post, false);
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.admin_delete_btn).getVisibility());

        // Opens a second screen for the same viewer, now with admin resources; list now points at
        // this screen.
        open(ann, post, true);
        View row = row(list, 1);
        assertEquals(View.VISIBLE, row.findViewById(R.id.admin_delete_btn).getVisibility());
        row.findViewById(R.id.admin_delete_btn).performClick();
        // Confirms the deletion in the dialog that the button opened.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        List<ParseObject> left = ParseUtil.loadComments(post.getObjectId(), 0);
        assertEquals(1, left.size());
        assertEquals("first", left.get(0).getString("text"));
        assertEquals(1, fetch(post).getInt(Post.COMMENTS));
        // The header plus the one remaining comment.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("first", text(1, R.id.comment));
    }
}
