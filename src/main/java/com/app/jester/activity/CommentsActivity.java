/*
 * Shows a post's comments with a box to add one, fetching 20 more at a time through
 * AutoLoadMoreActivity. Each resume fetches the post by the post_id extra. Once the post arrives,
 * the share button is wired and the first page loads. The list always gets a null entry at
 * position 0 ahead of the comments, and it is handed to CommentAdapter with the post and user. The
 * inherited progressDialog is shared by post loading, paging and sharing, and a dialog on screen
 * is what stops overlapping loads.
 */
package com.app.jester.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.app.jester.R;
import com.app.jester.adapter.CommentAdapter;
import com.app.jester.util.ParseUtil;
import com.parse.ParseObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Comments activity
 */
public class CommentsActivity extends AutoLoadMoreActivity {

    /**
     * makeIntent stores the post id under this key, and every fetch reads it back from the intent.
     */
    private static final String EXTRA_POST_ID = "post_id";
    private String userId;
    private String userName;
    private ParseObject post;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comments);

        userId = getIntent().getStringExtra("user_id");
        userName = getIntent().getStringExtra("user_name");

        listView = (ListView) findViewById(R.id.friends_list);
        listView.setOnScrollListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (!isConnected) {
            Toast.makeText(this, getString(R.string.no_connectivity), Toast.LENGTH_LONG).show();
        } else {

            // Load selected post
            loadPost();
        }
    }

    private void loadPost() {
        // If a dialog is already showing, the method returns without fetching. Otherwise the
        // dialog stays up until forceLoadData dismisses it.
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = ProgressDialog.show(this, "", getString(R.string.loading), true);
        } else {
            return;
        }

        new AsyncTask<Void, Void, ParseObject>() {
            @Override
            protected ParseObject doInBackground(Void... voids) {
                return ParseUtil.getPost(getIntent().getStringExtra(EXTRA_POST_ID));
            }

            @Override
            protected void onPostExecute(final ParseObject post) {
                if (!isFinishing() && post != null) {
                    // Kept so forceLoadData can give the post to a new CommentAdapter.
                    CommentsActivity.this.post = post;

                    final EditText comment = (EditText) findViewById(R.id.share_comment);
                    findViewById(R.id.share).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // The text is read and the box cleared before the upload starts; empty
                            // text is not filtered here.
                            final String value = comment.getText().toString();
                            comment.setText("");

                            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(comment.getWindowToken(), 0);

                            progressDialog = ProgressDialog.show(CommentsActivity.this, "", getString(R.string.sharing), true);
                            new AsyncTask<Void, Void, Void>() {

                                @Override
                                protected Void doInBackground(Void... voids) {
                                    ParseUtil.addComment(userId, userName, post, value);
                                    return null;
                                }

                                @Override
                                protected void onPostExecute(Void aVoid) {
                                    if (!isFinishing()) {
                                        progressDialog.dismiss();
                                        // The reload then asks for limit + 20, the same number of
                                        // rows already shown. Example: 45 becomes 25, and 45 are
                                        // fetched again, so the new comment appears without
                                        // growing the page.
                                        limit = Math.max(0, limit - ParseUtil.DEFAULT_QUERY_LIMIT);
                                        loadData();
                                    }
                                }
                            }.execute();
                        }
                    });

                    // Called directly rather than through loadData, because loadPost's dialog is
                    // still showing and loadData would skip.
                    forceLoadData();
                } else if (!isFinishing()) {
                    progressDialog.dismiss();
                }
            }
        }.execute();
    }

    @Override
    protected void loadData() {
        // A load triggered by scrolling is dropped while any dialog is up.
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = ProgressDialog.show(this, "", getString(R.string.loading), true);
            forceLoadData();
        }
    }

    private void forceLoadData() {
        new AsyncTask<Void, Void, List<ParseObject>>() {
            @Override
            protected List<ParseObject> doInBackground(Void... voids) {
                // Asks for 20 more rows than are currently loaded.
                return ParseUtil.loadComments(getIntent().getStringExtra(EXTRA_POST_ID), limit + ParseUtil.DEFAULT_QUERY_LIMIT);
            }

            @Override
            protected void onPostExecute(List<ParseObject> comments) {
                if (!isFinishing()) {
                    if (comments != null) {
                        // limit counts real comments, taken before the null entry is added. On a
                        // null result, limit is unchanged and the list holds only the null entry.
                        limit = comments.size();
                        comments.add(0, null);
                    } else {
                        comments = new ArrayList<ParseObject>();
                        comments.add(0, null);
                    }

                    // The first load creates the adapter; later loads replace its data.
                    CommentAdapter adapter = (CommentAdapter) listView.getAdapter();
                    if (adapter == null) {
                        listView.setAdapter(new CommentAdapter(CommentsActivity.this, comments, post, userId, userName));
                    } else {
                        adapter.updateData(comments);
                    }

                    progressDialog.dismiss();
                }
            }
        }.execute();
    }

    /**
     * post must be non-null. Only its objectId travels, and the post is fetched again on resume.
     */
    public static Intent makeIntent(Context context, String userId, String userName, ParseObject post) {
        Intent intent = new Intent(context, CommentsActivity.class);
        intent.putExtra("user_id", userId);
        intent.putExtra("user_name", userName);
        intent.putExtra(EXTRA_POST_ID, post.getObjectId());

        return intent;
    }

}
