/*
 * Stand-in for the Facebook SDK (stubs/facebook): the native share dialog. There is no Facebook app
 * on the device, so canPresentShareDialog answers false and callers take the feed WebDialog.
 */
package com.facebook.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.facebook.Session;

public class FacebookDialog {

    public enum ShareDialogFeature {
        SHARE_DIALOG
    }

    private final Activity activity;
    private final Bundle params;

    private FacebookDialog(Activity activity, Bundle params) {
        this.activity = activity;
        this.params = params;
    }

    public static boolean canPresentShareDialog(Context context, ShareDialogFeature... features) {
        return false;
    }

    /** Without the app, shares through the feed dialog. */
    public void present() {
        new WebDialog.FeedDialogBuilder(activity, Session.getActiveSession(), params).build().show();
    }

    public static class ShareDialogBuilder {
        private final Activity activity;
        private final Bundle params = new Bundle();

        public ShareDialogBuilder(Activity activity) {
            this.activity = activity;
        }

        public ShareDialogBuilder setLink(String link) {
            params.putString("link", link);
            return this;
        }

        public ShareDialogBuilder setDescription(String description) {
            params.putString("description", description);
            return this;
        }

        public ShareDialogBuilder setName(String name) {
            params.putString("name", name);
            return this;
        }

        public ShareDialogBuilder setPicture(String picture) {
            params.putString("picture", picture);
            return this;
        }

        public FacebookDialog build() {
            return new FacebookDialog(activity, params);
        }
    }
}
