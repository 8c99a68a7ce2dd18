/*
 * Shows the settings screen from R.xml.settings and links each preference, found by its key string
 * resource, to an action: logout, inviting friends, opening the user's own profile, the about
 * screen and a feedback email. The user_id and user_name extras set by makeIntent feed the profile
 * action. onResume closes the screen whenever the Facebook session is not open.
 */
package com.app.jester.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.MenuItem;

import com.app.jester.R;
import com.app.jester.util.FacebookUtil;
import com.app.jester.util.Util;
import com.facebook.Session;

public class SettingActivity extends PreferenceActivity {

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.settings);

        Preference logoutPref = getPreferenceScreen().findPreference(getString(R.string.preference_sign_out_key));
        logoutPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Returning true from these listeners marks the click as handled. After logout the
                // screen closes itself.
                FacebookUtil.logout(SettingActivity.this);
                finish();
                return true;
            }
        });
        
        Preference invitePref = getPreferenceScreen().findPreference(getString(R.string.preference_invite_key));
        invitePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			
			@Override
			public boolean onPreferenceClick(Preference preference) {
				FacebookUtil.inviteFriend(SettingActivity.this);
				return true;
			}
		});

        Preference profilePref = getPreferenceScreen().findPreference(getString(R.string.preference_profile_key));
        profilePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Passes user_id as both the viewer and the displayed user, so UserActivity treats
                // it as the viewer's own profile and shows its menu.
                startActivity(UserActivity.makeIntent(SettingActivity.this, getIntent().getStringExtra("user_id"),
                        getIntent().getStringExtra("user_name"),getIntent().getStringExtra("user_id")));
                return true;
            }
        });

        Preference aboutPref = getPreferenceScreen().findPreference(getString(R.string.preference_about_key));
        aboutPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                startActivity(new Intent(SettingActivity.this, AboutActivity.class));
                return  true;
            }
        });

        Preference feedbackPref = getPreferenceScreen().findPreference(getString(R.string.preference_feedback_key));
        feedbackPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // Builds a mailto URI from the feedback address and subject resources and opens it
                // with ACTION_VIEW.
                Uri data = Uri.parse("mailto:"+getString(R.string.feedback_email)+"?subject="+getString(R.string.feedback_subject));
                intent.setData(data);
                startActivity(intent);
                return true;
            }
        });

        Util.noImageActionBar(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Any return to this screen without an open session closes it, so settings are never shown
        // for a signed-out user.
        if (!(Session.getActiveSession() != null && Session.getActiveSession().isOpened())) {
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnVal = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                // The action bar home button behaves like Back.
                onBackPressed();
                break;
            default: returnVal = super.onOptionsItemSelected(item);
        }
        return returnVal;
    }

    /**
     * The profile preference reads user_id from these extras, and user_name is passed along with
     * it.
     */
    public static Intent makeIntent(Context context, String userId, String userName) {
        Intent intent = new Intent(context, SettingActivity.class);
        intent.putExtra("user_id", userId);
        intent.putExtra("user_name", userName);
        return intent;
    }

}
