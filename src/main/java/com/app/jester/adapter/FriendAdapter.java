/*
 * Lists users, each row showing a name, an avatar and a follow toggle. The toggle's selected state
 * reflects whether that user's facebook_id is in the viewer's following list, which is read once
 * in the constructor. When modifiable is set, tapping the toggle flips its state at once and has
 * ParseUtil.updateUserFollowing update the relationship on a background thread. The viewer's own
 * row shows no toggle, and tapping any row opens UserActivity for that user on the viewer's
 * behalf.
 */
package com.app.jester.adapter;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.jester.R;
import com.app.jester.activity.UserActivity;
import com.app.jester.util.ParseUtil;
import com.app.jester.util.Util;
import com.parse.ParseObject;
import com.squareup.picasso.Picasso;

import java.util.List;

public class FriendAdapter extends UpdatableItemAdapter<ParseObject> {
	
	/**
	 * Facebook ids the viewer follows, taken from the viewer object's following list; it may be
	 * null, which every check here treats as following nobody.
	 */
	private List<String> following;
	private ParseObject user;
	/**
	 * When false, the toggle only displays state and gets no click listener.
	 */
	private boolean modifiable;
	
	public FriendAdapter(Context context, ParseObject user, List<ParseObject> users, boolean modifiable) {
		super(context, users);
		this.user = user;
		following = user.getList("following");
		this.modifiable = modifiable;
	}
	
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			view = View.inflate(context, R.layout.list_item_friends, null);
		}
		
		final ParseObject parseUser = getItem(position);
		
		final String userName = parseUser.getString("name");
		
		final String userId = parseUser.getString("facebook_id");
		
		((TextView) view.findViewById(R.id.name)).setText(userName);
		
		Picasso.with(context).load(Util.getFacebookAvatarUrlLarge(userId)).into((ImageView) view.findViewById(R.id.avatar));
		
		final ImageView followingBtn = (ImageView) view.findViewById(R.id.following);
		
		// if the friend is user
		if (userId.equals(user.getString("facebook_id"))) {
			followingBtn.setImageDrawable(null);
			followingBtn.setOnClickListener(null);
		}
		else {
			followingBtn.setImageDrawable(context.getResources().getDrawable(R.drawable.friend_selector));
			followingBtn.setSelected(following != null && following.contains(userId));
			
			if (modifiable) {
				// The listener is attached only when the adapter is modifiable; the viewer's own
				// row removes it, so a recycled view keeps no listener of another user's row.
				followingBtn.setOnClickListener(new OnClickListener() {
				
					@Override
					public void onClick(View v) {
						// The new state comes from the following list, not from the button, and
						// the button flips before the server call runs.
						if (following == null || !following.contains(userId)) {
							followingBtn.setSelected(true);
						}
						else {
							followingBtn.setSelected(false);
						}
						
						new AsyncTask<Void, Void, Void>() {
							
							@Override
							protected Void doInBackground(Void... params) {
								ParseUtil.updateUserFollowing(user, userId, userName);
								return null;
							}
						}.execute();
					}
				});
			}
		}
		
		view.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The viewer's id and name are read from the user object, and the tapped row's
				// facebook_id names the profile to open.
				context.startActivity(UserActivity.makeIntent(context, user.getString("facebook_id"), user.getString("name"), userId));
			}
		});
		
		return view;
	}
}
