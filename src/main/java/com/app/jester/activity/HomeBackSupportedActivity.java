/*
 * Base for the screens here. It sets up the action bar through Util.noImageActionBar and refreshes
 * isConnected on every resume. It closes the screen whenever there is no open Facebook session,
 * and it makes the action-bar home button act as Back.
 */
package com.app.jester.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;

import com.app.jester.util.Util;
import com.facebook.Session;

public class HomeBackSupportedActivity extends Activity {
    /**
     * Refreshed in onResume before subclasses read it, since they call super.onResume first.
     */
    protected boolean isConnected;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Util.noImageActionBar(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        isConnected = Util.isConnected(this);
        // finish() does not end the subclass's onResume; the code after super.onResume still runs.
        if (Session.getActiveSession() == null || !Session.getActiveSession().isOpened()) {
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean btnPressed;

        switch (item.getItemId()) {
            case android.R.id.home:
                btnPressed = true;
                onBackPressed();
                break;
            default:
                btnPressed = super.onOptionsItemSelected(item);
                break;
        }

        return btnPressed;
    }
}
