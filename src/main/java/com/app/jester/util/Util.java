/*
 * Small helpers shared by the app's screens: Facebook avatar URLs built from a user id, action bar
 * setup from the launching intent's extras, date formatting and a network check. The EXTRA_
 * constants are the intent keys that adjustActionBar reads.
 */
package com.app.jester.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.format.Time;
import android.util.TypedValue;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class Util {

    public static final String EXTRA_USER_ID = "user_id";
    public static final String EXTRA_USER_NAME = "user_name";
    public static final String EXTRA_LIKE_USER_IDS = "like_user_ids";

    /**
     * Builds the Graph API picture URL for a user id; the large variant differs only in the type
     * parameter.
     */
    public static String getFacebookAvatarUrlSmall(String id) {
        return "https://graph.facebook.com/" + id+ "/picture?type=small";
    }

    public static String getFacebookAvatarUrlLarge(String id) {
        return "https://graph.facebook.com/" + id + "/picture?type=large";
    }

    /**
     * Reads the theme's action bar height in pixels, or -1 if the attribute is missing, and loads
     * the user's small avatar into the home icon, cropped to that square. The title is set from
     * EXTRA_USER_NAME; both values come from the activity's intent.
     */
    public static void adjustActionBar(Activity activity) {
        ImageView view = (ImageView) activity.findViewById(android.R.id.home);
        final TypedValue value = new TypedValue();
        final int[] attrs = new int[] {android.R.attr.actionBarSize};
        final TypedArray values = activity.obtainStyledAttributes(value.data, attrs);
        final int size = values.getDimensionPixelSize(0, -1);
        values.recycle();

        // newer action bars have no home view to show the avatar in
        if (view != null)
        Picasso.with(activity)
                .load(getFacebookAvatarUrlSmall(activity.getIntent().getStringExtra(EXTRA_USER_ID)))
                .centerCrop()
                .resize(size, size)
                .into(view);
        activity.getActionBar().setTitle(activity.getIntent().getStringExtra(EXTRA_USER_NAME));
    }

    /**
     * Turns on the up arrow and clears the home icon image.
     */
    public static void noImageActionBar(Activity activity) {
        ImageView view = (ImageView) activity.findViewById(android.R.id.home);
        activity.getActionBar().setHomeButtonEnabled(true);
        activity.getActionBar().setDisplayHomeAsUpEnabled(true);
        if (view != null)
            view.setImageDrawable(null);
    }

    /**
     * Formats as abbreviated month, two-digit day, 'at', then 12-hour time with an AM/PM marker,
     * in the device's current time zone; a new formatter is built on each call.
     */
    public static String getDate(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat("MMM dd 'at' hh:mm a");
        sdf.setTimeZone(TimeZone.getTimeZone(Time.getCurrentTimezone()));
        return sdf.format(date);
    }

    public static boolean isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        // A network that is still connecting also counts as connected; no active network returns
        // false.
        return ni != null && ni.isConnectedOrConnecting();
    }
}
