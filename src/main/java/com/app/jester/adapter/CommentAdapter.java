/*
 * Backs a comment list whose first row is a header for the post itself and whose other rows are
 * comments, each read from the list at its own position. getItemId turns a position into a row
 * kind. getView uses that kind to pick the layout and, through the view tag, to reject a recycled
 * view of the other kind. Tapping a name or avatar opens UserActivity for that user and passes
 * along the viewer's id and name kept in the fields. When the is_admin boolean resource is true,
 * comment rows get a delete button that asks for confirmation, deletes in the background, then
 * drops the comment from the inherited items list on the UI thread.
 */
package com.app.jester.adapter;

import android.app.Activity;
import android.app.AlertDialog.Builder;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.app.jester.R;
import com.app.jester.activity.LikesActivity;
import com.app.jester.activity.UserActivity;
import com.app.jester.util.ParseUtil;
import com.app.jester.util.Util;
import com.parse.ParseObject;
import com.squareup.picasso.Picasso;

import java.util.List;

public class CommentAdapter extends UpdatableItemAdapter<ParseObject> {
	
	/**
	 * userId and userName identify the viewer and are forwarded unchanged into the activity
	 * intents this adapter starts.
	 */
	private String userId;
	/**
	 * The post shown in the header row, and the parent passed to ParseUtil.deleteComment when a
	 * comment is removed.
	 */
	private ParseObject post;
	private String userName;
	
	public CommentAdapter(Activity activity, List<ParseObject> comments, ParseObject post, String userId, String userName) {
		super(activity, comments);
		this.post = post;
		this.userId = userId;
		this.userName = userName;
	}
	
	/**
	 * Returns a row kind, not a unique id: 0 for the header at position 0 and 1 for every comment
	 * row, so getView can use it as the layout key.
	 */
	@Override
	public long getItemId(int position) {
		return (position > 0) ? 1L : 0L;
	}
	
	@Override
	public boolean isEnabled(int position) {
		// The header at position 0 is not selectable, while every comment row is.
		return position >= 1;
	}
		
	@Override
	public boolean areAllItemsEnabled() {
		// Returning false makes ListView ask isEnabled for each row, which keeps the header out of
		// selection.
		return false;
	}
	
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		long itemId = getItemId(position);
		
		// A recycled view is reused only when its tag, set below to the row kind, matches; a
		// header view offered to a comment row, or the reverse, is dropped and a fresh layout is
		// inflated.
		if (view == null || (int) itemId != (Integer) view.getTag()) {
			if (itemId == 1L) {
				view = View.inflate(context, R.layout.list_item_comments, null);
			}
			else {
				view = View.inflate(context, R.layout.list_item_comment_header, null);
			}
			
			view.setTag((int) itemId);
		}
		
		if (itemId == 1L) { // Comment
			// A comment sits in the list at the same index as its row, so list index 0 is never
			// read as a comment.
			final ParseObject comment = getItem(position);

			final String commentUserName = comment.getString("user_name");
			final String commentUserId = comment.getString("user_id");
			
			((TextView) view.findViewById(R.id.name)).setText(commentUserName);
			((TextView) view.findViewById(R.id.comment)).setText(comment.getString("text"));
			Picasso.with(context).load(Util.getFacebookAvatarUrlLarge(commentUserId)).into((ImageView) view.findViewById(R.id.avatar));
			
			String dateAndTime = Util.getDate(comment.getCreatedAt());
			
			((TextView) view.findViewById(R.id.date)).setText(dateAndTime);
			
			// Tapping anywhere on a comment row opens the commenter's profile.
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					context.startActivity(UserActivity.makeIntent(context, userId, userName, commentUserId));
				}
			});
			
			if (context.getResources().getBoolean(R.bool.is_admin)) {
				View deleteButton = view.findViewById(R.id.admin_delete_btn);
				deleteButton.setVisibility(View.VISIBLE);
				deleteButton.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						new Builder(context)
							.setMessage(R.string.comment_delete_confirmation)
							.setPositiveButton(R.string.okay, new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// ParseUtil.deleteComment runs off the main thread, and the
									// list change plus notifyDataSetChanged are posted back with
									// runOnUiThread because adapter data must change on the UI
									// thread; this needs context to be an Activity.
									new AsyncTask<Void, Void, Void>() {
										
										@Override
										protected Void doInBackground(Void... params) {
											ParseUtil.deleteComment(post, comment);
											((Activity) context).runOnUiThread(new Runnable() {
												
												@Override
												public void run() {
													items.remove(comment);
													notifyDataSetChanged();
												}
											});
											return null;
										}
									}.execute();
									// The dialog closes at once, without waiting for the
									// background delete to finish.
									dialog.dismiss();
								}
							})
							.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							})
							.show();
					}
				});
			}
		}
		else { // Joke
			// The header row has no row-level click; only its name and the like avatars respond to
			// taps.
			view.setOnClickListener(null);
			final String postUserId = post.getString("user_id");
			Picasso.with(context).load(Util.getFacebookAvatarUrlLarge(postUserId)).into((ImageView) view.findViewById(R.id.avatar));
			((TextView) view.findViewById(R.id.name)).setText(post.getString("user_name"));
			view.findViewById(R.id.name).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					context.startActivity(UserActivity.makeIntent(context, userId, userName, postUserId));
				}
			});
			
			String dateAndTime = Util.getDate(post.getCreatedAt());
			
			((TextView) view.findViewById(R.id.date)).setText(dateAndTime);
			((TextView) view.findViewById(R.id.title)).setText(post.getString("title"));
			((TextView) view.findViewById(R.id.link)).setText(post.getString("link"));
			
			// The like_user_ids list drives both the likes label and the avatar row, while the
			// comments label counts rows minus the header: a getCount() of 5 shows 4, and a
			// header-only list shows 0.
			final List<Object> postLikeIds = post.getList("like_user_ids");
			
			((TextView) view.findViewById(R.id.likes)).setText(context.getString(R.string.likes, postLikeIds.size()));
			((TextView) view.findViewById(R.id.comments)).setText(context.getString(R.string.comments, (getCount() == 1) ? 0 : (getCount() - 1)));
	
			LinearLayout likeContainer = (LinearLayout) view.findViewById(R.id.like_row);
			// Cleared first because a recycled header view would otherwise keep the avatars from
			// its previous binding.
			likeContainer.removeAllViews();
			
			// Shows at most four liker avatars, each a square of avatar_size; the first has no
			// left margin and the rest are spaced by standard_padding.
			for (int i = 0; i < Math.min(postLikeIds.size(), 4); i++) {
				ImageView imageView = new ImageView(context);
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				Picasso.with(context).load(Util.getFacebookAvatarUrlLarge((String) postLikeIds.get(i))).into(imageView);
				LayoutParams lp = new LayoutParams(context.getResources().getDimensionPixelSize(R.dimen.avatar_size), context.getResources().getDimensionPixelSize(R.dimen.avatar_size));
				lp.setMargins((i == 0) ? 0 : context.getResources().getDimensionPixelSize(R.dimen.standard_padding), 0, 0, 0);
				likeContainer.addView(imageView, lp);
				
				// finalI pins the loop index so each avatar opens its own liker's profile.
				final int finalI = i;
				imageView.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						context.startActivity(UserActivity.makeIntent(context, userId, userName, (String) postLikeIds.get(finalI)));
					}
				});
			}
			
			// Beyond four likes, a grey "+N" tile shows the remainder, so 7 likes give four
			// avatars and "+3"; tapping the tile opens LikesActivity with the full id list.
			if (postLikeIds.size() > 4) {
				TextView textView = new TextView(context);
				textView.setBackgroundColor(context.getResources().getColor(R.color.light_grey));
				textView.setTextColor(context.getResources().getColor(android.R.color.white));
				textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
				textView.setGravity(Gravity.CENTER);
				textView.setText(context.getString(R.string.plus_number, postLikeIds.size() - 4));
				
				LayoutParams lp = new LayoutParams(context.getResources().getDimensionPixelSize(R.dimen.avatar_size), context.getResources().getDimensionPixelSize(R.dimen.avatar_size));
				lp.setMargins(context.getResources().getDimensionPixelSize(R.dimen.standard_padding), 0, 0, 0);
				likeContainer.addView(textView, lp);
				
				textView.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						context.startActivity(LikesActivity.makeIntent(context, userId, postLikeIds));
					}
				});
			}
		}
		return view;
	}
}
