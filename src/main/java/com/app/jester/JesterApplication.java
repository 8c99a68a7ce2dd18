/*
 * Initializes the Parse SDK once per app process, when Android creates the application.
 */
package com.app.jester;

import android.app.Application;

import com.parse.Parse;

public class JesterApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		
		// The application ID and client key are read from string resources.
		Parse.initialize(this, getString(R.string.parse_id), getString(R.string.client_key));
	}
}
