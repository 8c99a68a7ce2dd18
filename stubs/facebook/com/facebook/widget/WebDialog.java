/*
 * Stand-in for the Facebook SDK (stubs/facebook): the requests (invite) and feed dialogs. It shows
 * its params' text with Send and Cancel; Send completes with a new "request" id (requests) or
 * "post_id" (feed), Cancel with an empty Bundle.
 */
package com.facebook.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.Session;

import java.util.UUID;

/**
 * Shows each param as plain text with Send and Cancel buttons rather than the web page the SDK
 * loads, and ignores the session argument. Unlike the SDK, which dismisses itself after reporting,
 * it closes only when no listener is set, so a listener must dismiss it.
 */
public class WebDialog extends Dialog {

    public interface OnCompleteListener {
        void onComplete(Bundle values, com.facebook.FacebookException error);
    }

    private OnCompleteListener listener;

    private WebDialog(Context context, final String resultKey, Bundle params) {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        for (String key : params.keySet()) {
            TextView text = new TextView(context);
            text.setText(params.getString(key));
            layout.addView(text);
        }
        Button send = new Button(context);
        send.setText("Send");
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle values = new Bundle();
                values.putString(resultKey, UUID.randomUUID().toString());
                complete(values);
            }
        });
        Button cancel = new Button(context);
        cancel.setText("Cancel");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                complete(new Bundle());
            }
        });
        layout.addView(send);
        layout.addView(cancel);
        setContentView(layout);
    }

    public void setOnCompleteListener(OnCompleteListener listener) {
        this.listener = listener;
    }

    private void complete(Bundle values) {
        if (listener != null) {
            listener.onComplete(values, null);
        } else {
            dismiss();
        }
    }

    static class Builder {
        private final Context context;
        private final Bundle params;
        private final String resultKey;

        Builder(Context context, Bundle params, String resultKey) {
            this.context = context;
            this.params = params;
            this.resultKey = resultKey;
        }

        public WebDialog build() {
            return new WebDialog(context, resultKey, params);
        }
    }

    public static class RequestsDialogBuilder extends Builder {
        public RequestsDialogBuilder(Context context, Session session, Bundle params) {
            super(context, params, "request");
        }
    }

    public static class FeedDialogBuilder extends Builder {
        public FeedDialogBuilder(Context context, Session session, Bundle params) {
            super(context, params, "post_id");
        }
    }
}
