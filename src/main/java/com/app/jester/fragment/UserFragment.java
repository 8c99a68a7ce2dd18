/*
 * Shows a user's profile header and that user's posts. On resume, if either the displayed user or
 * the viewer is missing, a background task fetches both: the displayed user through
 * getDisplayUser, which subclasses replace, and the viewer from User. It then fills the header and
 * loads the posts. Once both users exist, resume only redraws the header, and later loads page
 * through loadData. On one's own profile the header offers an add-post button. On another user's
 * profile, an add-friend icon toggles following and adjusts the shown follower count.
 */
package com.app.jester.fragment;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.jester.R;
import com.app.jester.activity.AddPostActivity;
import com.app.jester.adapter.PostAdapter;
import com.app.jester.model.User;
import com.app.jester.util.ParseUtil;
import com.app.jester.util.Util;
import com.parse.ParseObject;
import com.squareup.picasso.Picasso;

import java.util.Arrays;
import java.util.List;

/**
 * Fragment to load user and display user's post.
 */
public class UserFragment extends PostFragment {

    /**
     * Profile being shown; assigned on the background thread in onResume.
     */
    private ParseObject displayUser;
    /**
     * Viewing user, taken from User.getCurrentUser.
     */
    private ParseObject user;
    /**
     * Points to the profile-row or user-row counter, whichever updateUserUI made visible.
     */
    private TextView followerCount;
    private TextView postCount;
    // the display_user extra, read on the main thread for getDisplayUser
    private String displayUserId;

    @Override
    protected boolean supportMenu() {
        // Hides the shared options menu on profile screens.
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the root's XML layout parameters are not applied.
        return inflater.inflate(R.layout.fragment_user, null);
    }

    // subclass load featured user.
    protected ParseObject getDisplayUser() {
        // Reads displayUserId, which onResume sets on the main thread before starting the task
        // that calls this.
        return ParseUtil.getUser(displayUserId);
    }

    @Override
    public void onResume() {
        super.onResume();
        // When both users are already set, as on returning to the screen, only the header is
        // redrawn; the base onResume has already called loadData, which reloads the posts in that
        // case.
        if (Util.isConnected(getActivity()) && (displayUser == null || user == null)) {
            // forceLoadData dismisses this dialog, or onPostExecute when no display user is found.
            progressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.loading), true);
            // Intent extras are read here on the main thread, before the background task runs.
            final String userId = getActivity().getIntent().getStringExtra("user_id");
            displayUserId = getActivity().getIntent().getStringExtra("display_user");
            new AsyncTask<Void, Void, ParseObject>() {
                @Override
                protected ParseObject doInBackground(Void... params) {
                    // The displayed user is fetched first; the viewer is then restored from the
                    // user_id extra if User has none.
                    displayUser = getDisplayUser();
                    if (User.getCurrentUser() == null) {
                        User.setCurrentUser(userId);
                    }
                    user = User.getCurrentUser();
                    return displayUser;
                }

                @Override
                protected void onPostExecute(ParseObject displayUser) {
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        if (displayUser != null) {
                            updateUserUI();
                            // forceLoadData skips loadData's busy check, since this dialog is
                            // already showing and would otherwise block the load.
                            forceLoadData();
                        } else {
                            // With no display user the dialog closes, and the header and list stay
                            // empty.
                            progressDialog.dismiss();
                        }
                    }
                }
            }.execute();
        } else if (displayUser != null && user != null) {
            updateUserUI();
        }
    }

    private void updateUserUI() {
        // The two users are compared by facebook_id; equal ids mean the viewer is on their own
        // profile.
        final String userId = user.getString("facebook_id");
        final String displayUserId = displayUser.getString("facebook_id");
        // Avatar URL is built from the displayed user's facebook_id.
        Picasso.with(getActivity()).load(Util.getFacebookAvatarUrlLarge(displayUserId)).into((ImageView) getView().findViewById(R.id.avatar));
        if (userId.equals(displayUserId)) {
            getView().findViewById(R.id.profile_row).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.user_row).setVisibility(View.GONE);
            followerCount = (TextView) getView().findViewById(R.id.profile_followers_count);
            postCount = (TextView) getView().findViewById(R.id.profile_post_count);
            getView().findViewById(R.id.add_post).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(AddPostActivity.makeIntent(getActivity(), userId));
                }
            });
        } else {
            getView().findViewById(R.id.profile_row).setVisibility(View.GONE);
            getView().findViewById(R.id.user_row).setVisibility(View.VISIBLE);
            followerCount = (TextView) getView().findViewById(R.id.user_followers_count);
            postCount = (TextView) getView().findViewById(R.id.user_post_count);
        }

        // followers holds facebook ids, which is why contains(userId) below tells whether the
        // viewer already follows.
        final List<String> followers = displayUser.getList("followers");
        final List<String> posts = displayUser.getList("post_ids");
        final String displayUserName = displayUser.getString("name");

        followerCount.setText(Integer.toString(followers.size()));
        postCount.setText(Integer.toString(posts.size()));
        ((TextView) getView().findViewById(R.id.username)).setText(displayUserName);

        if (!userId.equals(displayUserId)) {
            final ImageView addFriendIcon = (ImageView) getView().findViewById(R.id.add_friend);
            // The selected state marks the viewer as a follower.
            addFriendIcon.setSelected(followers.contains(userId));
            addFriendIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected Void doInBackground(Void... params) {
                            // The same call runs whether the icon is selected or not; the icon is
                            // flipped only after it returns.
                            ParseUtil.updateUserFollowing(user, displayUserId, displayUserName);
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void aVoid) {
                            if (getActivity() != null && !getActivity().isFinishing()) {
                                // The count is adjusted from the displayed text rather than
                                // reloaded: showing 5, a follow makes it 6 and an unfollow makes
                                // it 4.
                                addFriendIcon.setSelected(!addFriendIcon.isSelected());
                                if (addFriendIcon.isSelected()) {
                                    followerCount.setText(Integer.toString(Integer.valueOf(followerCount.getText().toString()) + 1));
                                } else {
                                    followerCount.setText(Integer.toString(Integer.valueOf(followerCount.getText().toString()) - 1));
                                }
                            }
                        }
                    }.execute();
                }
            });
        }
    }

    @Override
    protected void loadData() {
        // Nothing loads until onResume's task has set both users; the dialog check stops loads
        // from overlapping.
        if (displayUser != null && user != null && (progressDialog == null || !progressDialog.isShowing())) {
            progressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.loading), true);
            forceLoadData();
        }

    }

    private void forceLoadData() {
        new AsyncTask<Void, Void, List<ParseObject>>() {
            @Override
            protected List<ParseObject> doInBackground(Void... params) {
                // Loads only the displayed user's posts, paged like the other lists: all posts
                // shown plus one page.
                return ParseUtil.loadPosts(Arrays.asList(displayUser.getString("facebook_id")), limit + ParseUtil.DEFAULT_QUERY_LIMIT);
            }

            @Override
            protected void onPostExecute(List<ParseObject> posts) {
                if (getActivity() != null && !getActivity().isFinishing()) {
                    if (posts != null) {
                        limit = posts.size();
                        if (listView.getAdapter() == null) {
                            // The adapter gets the viewer's id and name, with false as the last
                            // argument where the feeds pass true.
                            PostAdapter adapter = new PostAdapter(getActivity(), posts, user.getString("facebook_id"),
                                    user.getString("name"), false);
                            listView.setAdapter(adapter);
                        } else {
                            ((PostAdapter) listView.getAdapter()).updateData(posts);
                        }
                    }
                    // Dismissed whenever the activity is still alive, including after a null
                    // result.
                    progressDialog.dismiss();
                }
            }
        }.execute();
    }


}
