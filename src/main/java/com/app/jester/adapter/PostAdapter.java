/*
 * Binds a feed of posts, each row showing the author, the date, either a titled link or plain
 * text, like and comment counts, and action buttons. A ViewHolder stored in the row's tag caches
 * child lookups across recycling. Likes and deletions update the row at once, then call ParseUtil
 * on a background AsyncTask; a deletion also removes the post from the inherited items list on the
 * UI thread. The counts and the name open LikesActivity, CommentsActivity or UserActivity. The
 * share button uses Facebook's native share dialog, or the web feed dialog when the native one
 * can't be shown.
 */
package com.app.jester.adapter;

import android.app.Activity;
import android.app.AlertDialog.Builder;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.jester.R;
import com.app.jester.activity.CommentsActivity;
import com.app.jester.activity.LikesActivity;
import com.app.jester.activity.UserActivity;
import com.app.jester.util.ParseUtil;
import com.app.jester.util.Util;
import com.facebook.FacebookException;
import com.facebook.Session;
import com.facebook.widget.FacebookDialog;
import com.facebook.widget.WebDialog;
import com.parse.ParseObject;
import com.squareup.picasso.Picasso;

import java.util.List;

public class PostAdapter extends UpdatableItemAdapter<ParseObject> {
	
	/**
	 * Child views of a list_item_post row, looked up once when the row is inflated and reused on
	 * every later bind.
	 */
	static class ViewHolder {
		ImageView avatar;
		TextView name;
		TextView date;
		TextView title;
		TextView link;
		TextView likes;
		TextView comments;
		ImageView like_btn;
		View share_btn;
	}
	
	/**
	 * activity is the host passed to the Facebook dialogs, userId and userName identify the
	 * viewer, and nameLinkable decides whether the author's name opens a profile.
	 */
	private Activity activity;
	private String userId;
	private String userName;
	private boolean nameLinkable;
	
	public PostAdapter(Activity activity, List<ParseObject> parseObjects, String userId, String userName, boolean nameLinkable) {
		super(activity, parseObjects);
		this.activity = activity;
		this.userId = userId;
		this.userName = userName;
		this.nameLinkable = nameLinkable;
	}

	@Override
	public boolean isEnabled(int position) {
		// Rows are not selectable as a whole; only their inner views respond to taps.
		return false;
	}
		
	@Override
	public boolean areAllItemsEnabled() {
		return true;
	}
		
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.list_item_post, null);
			holder = new ViewHolder();
			holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.date = (TextView) convertView.findViewById(R.id.date);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.link = (TextView) convertView.findViewById(R.id.link);
			holder.likes = (TextView) convertView.findViewById(R.id.likes);
			holder.comments = (TextView) convertView.findViewById(R.id.comments);
			holder.like_btn = (ImageView) convertView.findViewById(R.id.like_btn);
			holder.share_btn = convertView.findViewById(R.id.share_btn);
			convertView.setTag(holder);
		}
		else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		final ParseObject post = getItem(position);
		
		// Ids of users who liked the post; whether userId is among them sets the like button's
		// image and decides whether a tap adds or removes a like.
		final List<String> likesId = post.getList("like_user_ids");
		
		final String postUserId = post.getString("user_id");
		Picasso.with(context).load(Util.getFacebookAvatarUrlLarge(postUserId)).into(holder.avatar);
		holder.name.setText(post.getString("user_name"));
		
		if (nameLinkable) {
			holder.name.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(UserActivity.makeIntent(context, userId, userName, postUserId));
				}
			});
		}
		
		String dateAndTime = Util.getDate(post.getCreatedAt());
		
		holder.date.setText(dateAndTime);
		
		final String title = post.getString("title");
		// An empty title marks a text-only post, whose text goes into the title view while the
		// link view is hidden; otherwise the link is made visible again, since a recycled row may
		// have hidden it.
		if (TextUtils.isEmpty(title)) {
			holder.title.setText(post.getString("text"));
			holder.link.setVisibility(View.GONE);
		}
		else {
			final String link = post.getString("link");
			holder.link.setVisibility(View.VISIBLE);
			holder.title.setText(post.getString("title"));
			holder.link.setText(link);
			holder.link.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent i = new Intent(Intent.ACTION_VIEW);
					if (link.startsWith("http://") || link.startsWith("https://")) {
						i.setData(Uri.parse(link));
					}
					else {
						i.setData(Uri.parse("http://" + link));
					}
					startActivity(i);
				}
			});
		}
		
		// The first count shown comes from the post's stored likes number, not from the size of
		// the id list.
		holder.likes.setText(getResources().getString(R.string.likes, post.getInt("likes")));
		holder.likes.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(LikesActivity.makeIntent(context, userId, post.getList("like_user_ids")));
			}
		});
		if (likesId.contains(userId)) {
			holder.like_btn.setImageDrawable(getResources().getDrawable(R.drawable.jester_button_selected));
		}
		else {
			holder.like_btn.setImageDrawable(getResources().getDrawable(R.drawable.jester_button_normal));
		}
		
		final ViewHolder finalHolder = holder;
		holder.like_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The image flips before the server call so the tap shows at once; add records
				// whether this tap likes or unlikes.
				boolean add = false;
				if (likesId.contains(userId)) {
					finalHolder.like_btn.setImageDrawable(getResources().getDrawable(R.drawable.jester_button_normal));
				}
				else {
					finalHolder.like_btn.setImageDrawable(getResources().getDrawable(R.drawable.jester_button_selected));
					add = true;
				}
	
				final boolean finalAdd = add;
				new AsyncTask<Void, Void, Void>() {
					
					@Override
					protected Void doInBackground(Void... params) {
						ParseUtil.updateLike(userId, post, finalAdd);
						return null;
					}
					protected void onPostExecute(Void result) {
						Activity activity = (Activity) context;
						// The label is rewritten from the size of likesId only while the host
						// activity is still running, so views of a finishing screen are left
						// alone.
						if (activity != null && !activity.isFinishing()) {
							finalHolder.likes.setText(getResources().getString(R.string.likes, likesId.size()));
						}
					};
				}.execute();
			}
		});
		
		holder.comments.setText(getResources().getString(R.string.comments, post.getInt("comments")));
		holder.comments.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(CommentsActivity.makeIntent(context, userId, userName, post));
			}
		});
		
		View deleteButton = convertView.findViewById(R.id.admin_delete_btn);
		// Hidden first because a recycled row may have shown it for another post; it reappears
		// only for admins and for the post's own author.
		deleteButton.setVisibility(View.GONE);
		if (context.getResources().getBoolean(R.bool.is_admin) || userId.equals(post.getString("user_id"))) {
			deleteButton.setVisibility(View.VISIBLE);
			deleteButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					new Builder(context)
						.setMessage(R.string.post_delete_confirmation)
						.setPositiveButton(R.string.okay, new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Deletion runs in the background, then the post leaves items and
								// the list refreshes through runOnUiThread; the dialog closes
								// without waiting.
								new AsyncTask<Void, Void, Void>() {
									
									@Override
									protected Void doInBackground(Void... params) {
										ParseUtil.deletePost(postUserId, post);
										((Activity) context).runOnUiThread(new Runnable() {
											
											@Override
											public void run() {
												items.remove(post);
												notifyDataSetChanged();
											}
										});
										return null;
									}
								}.execute();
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
		
		holder.share_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String link = null;
				// Text posts share their text and link posts their link; newlines become spaces so
				// the description stays on one line, followed by " - " and the author's name.
				if (TextUtils.isEmpty(title)) {
					link = post.getString("text");
				} else  {
					link = post.getString("link");
				}
				link = link.replace("\n", " ");
				String name = "A Joke on Jestr";
				String picture = "http://www.humor-site.example/img/icon175x175.png";
				
				String description = link + " - " + post.getString("user_name");
				
			    // Uses the native share dialog when Facebook can present it, otherwise a web feed
			    // dialog built on the active session.
			    if (FacebookDialog.canPresentShareDialog(activity, FacebookDialog.ShareDialogFeature.SHARE_DIALOG)) {
			    	FacebookDialog shareDialog = new FacebookDialog.ShareDialogBuilder(activity)
			    		.setLink("http://www.humor-site.example")
			    		.setDescription(description)
			    		.setName(name)
			    		.setPicture(picture)
			    		.build();
			    	shareDialog.present();
			    } else {
			        Bundle params = new Bundle();
			        params.putString("name", name);
			        params.putString("description", description);
			        params.putString("picture", picture);

			        final WebDialog feedDialog = (
			            new WebDialog.FeedDialogBuilder(activity,
			                Session.getActiveSession(),
			                params))
			            .build();
			        feedDialog.show();
			        // The feed dialog is dismissed on completion whether or not error is set.
			        feedDialog.setOnCompleteListener(new WebDialog.OnCompleteListener() {
						
						@Override
						public void onComplete(Bundle values, FacebookException error) {
					        feedDialog.dismiss();
						}
					});
			    }
			}

		});

		return convertView;
	}
}
