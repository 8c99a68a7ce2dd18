/*
 * Shows a user profile layout and an options menu whose items depend on who is looking. userId is
 * the viewer and displayUserId is the profile being shown, both taken from the extras makeIntent
 * sets.
 */
package com.app.jester.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.app.jester.R;
import com.app.jester.util.ParseUtil;

public class UserActivity extends HomeBackSupportedActivity {

    private String userId;
    private String displayUserId;
    public static final String EXTRA_DISPLAY_USER = "display_user" ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_user);
        userId = getIntent().getStringExtra("user_id");
        displayUserId=getIntent().getStringExtra(EXTRA_DISPLAY_USER);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        boolean isAdmin=getResources().getBoolean(R.bool.is_admin);
        // The menu appears for admins, or when viewers look at their own profile, and only admins
        // keep the feature item. For example, a non-admin on another user's profile gets no
        // profile menu items.
        if(isAdmin||userId.equals(displayUserId)) {
            getMenuInflater().inflate(R.menu.profile, menu);
            if (!isAdmin)
                menu.removeItem(R.id.feature);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnVal = true;
        switch (item.getItemId()) {
            case R.id.setting:
                // Forwards the viewer's id and name so settings can reopen this profile.
                startActivity(SettingActivity.makeIntent(this, userId, getIntent().getStringExtra("user_name")));
                break;
            case R.id.feature:
                // Features the displayed user, not the viewer.
                ParseUtil.featureUser(displayUserId);
                break;
            default: returnVal = super.onOptionsItemSelected(item);
        }
        return returnVal;
    }

    public static Intent makeIntent(Context context, String userId, String userName,String displayUserId) {
        Intent intent = new Intent(context, UserActivity.class);
        intent.putExtra("user_id", userId);
        intent.putExtra("user_name", userName);
        intent.putExtra(EXTRA_DISPLAY_USER,displayUserId);
        return intent;
    }
}
