/*
 * Shows the about text, opened from the settings screen.
 */
package com.app.jester.activity;

import android.os.Bundle;

import com.app.jester.R;

public class AboutActivity extends HomeBackSupportedActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
    }
}
