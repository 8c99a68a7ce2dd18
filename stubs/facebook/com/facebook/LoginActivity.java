/*
 * Stand-in for the Facebook SDK (stubs/facebook): the sign-in screen. It offers the account given as
 * the system property facebook.user ("id:name"); signing in returns RESULT_OK, Back cancels.
 */
package com.facebook;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class LoginActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView text = new TextView(this);
        Button signIn = new Button(this);
        signIn.setText("Sign in");
        final String account = System.getProperty("facebook.user");
        if (account == null) {
            text.setText("No Facebook account on this device");
            signIn.setEnabled(false);
        } else {
            text.setText("Sign in to Facebook as " + Request.parseUsers(account).get(0).getName());
        }
        signIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK);
                finish();
            }
        });
        layout.addView(text);
        layout.addView(signIn);
        setContentView(layout);
    }
}
