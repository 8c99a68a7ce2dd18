/*
 * Lets the user compose either a link post (title plus link) or a text joke, and sends it through
 * ParseUtil.addPost under the user_id extra. Two buttons switch modes, and toggleViews is the only
 * place that decides which inputs are visible. The share handler uses that same visibility both to
 * choose which fields to check and to choose which addPost arguments to fill. makeIntent builds
 * the intent that carries the user_id extra.
 */
package com.app.jester.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.app.jester.R;
import com.app.jester.util.ParseUtil;

/**
 * Activity to add a joke or post
 */
public class AddPostActivity extends HomeBackSupportedActivity {

    private EditText title;
    private EditText joke;
    private EditText link;
    private View title_label;
    private View link_label;
    private View joke_label;
    private View link_btn;
    private View joke_btn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_post);

        title = (EditText) findViewById(R.id.title_edit_text);
        joke = (EditText) findViewById(R.id.joke_edit_text);
        link = (EditText) findViewById(R.id.link_edit_text);

        title_label = findViewById(R.id.title_label);
        link_label = findViewById(R.id.link_label);
        joke_label = findViewById(R.id.joke_label);

        link_btn = findViewById(R.id.link_btn);
        joke_btn = findViewById(R.id.joke_btn);

        // The screen always opens in link mode.
        toggleViews(true);

        link_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleViews(true);
            }
        });

        joke_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleViews(false);
            }
        });

        findViewById(R.id.share_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only visible fields are checked, so the hidden fields being empty never blocks a
                // post. Each empty visible field shows the same post_error toast and keeps the
                // screen open.
                if (joke.getVisibility() == View.VISIBLE && TextUtils.isEmpty(joke.getText())) {
                    Toast.makeText(AddPostActivity.this, getString(R.string.post_error), Toast.LENGTH_LONG).show();
                } else if (link.getVisibility() == View.VISIBLE && TextUtils.isEmpty(link.getText())) {
                    Toast.makeText(AddPostActivity.this, getString(R.string.post_error), Toast.LENGTH_LONG).show();
                } else if (title.getVisibility() == View.VISIBLE && TextUtils.isEmpty(title.getText())) {
                    Toast.makeText(AddPostActivity.this, getString(R.string.post_error), Toast.LENGTH_LONG).show();
                } else {
                    // Joke mode sends a null title and link. Link mode sends a null joke. The
                    // screen closes right after addPost is called, without waiting for any result.
                    if (joke.getVisibility() == View.VISIBLE) {
                        ParseUtil.addPost(getIntent().getStringExtra("user_id"), null, null, joke.getText().toString());
                    } else if (title.getVisibility() == View.VISIBLE) {
                        ParseUtil.addPost(getIntent().getStringExtra("user_id"), title.getText().toString(), link.getText().toString(), null);
                    }
                    finish();
                }
            }
        });

        findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    /**
     * post true means link mode. Every call clears all three fields, so typed text is lost when
     * switching modes, and also when the button for the current mode is pressed again. The two
     * buttons' selected states mirror the mode.
     */
    private void toggleViews(boolean post) {
        link_btn.setSelected(post);
        joke_btn.setSelected(!post);

        title.setVisibility(post ? View.VISIBLE : View.GONE);
        title.setText("");
        link.setVisibility(post ? View.VISIBLE : View.GONE);
        link.setText("");

        title_label.setVisibility(post ? View.VISIBLE : View.GONE);
        link_label.setVisibility(post ? View.VISIBLE : View.GONE);

        joke.setVisibility(post ? View.GONE : View.VISIBLE);
        joke.setText("");

        joke_label.setVisibility(post ? View.GONE : View.VISIBLE);
    }

    /**
     * Callers must use this so the user_id extra read when sharing is present.
     */
    public static Intent makeIntent(Context context, String userId) {
        Intent intent = new Intent(context, AddPostActivity.class);
        intent.putExtra("user_id", userId);

        return intent;
    }
}
