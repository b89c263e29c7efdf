// Stand-in for the Umeng social-share service: holds the share content, and its share panel hands
// the title, text and link to Android's share chooser. No sign-in (SSO) service stands behind it.
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Intent;

import com.umeng.socialize.sso.UMSsoHandler;

public class UMSocialService {

    private final Config config = new Config();
    private String title;
    private String text;
    private String targetUrl;

    /** The chooser takes no remote image, so the image URL is not shared. */
    public void setShareContent(String title, String text, String imageUrl, String targetUrl) {
        this.title = title;
        this.text = text;
        this.targetUrl = targetUrl;
    }

    public void openShare(Activity activity, boolean forceShowPanel) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, title);
        send.putExtra(Intent.EXTRA_TEXT, text + " " + targetUrl);
        activity.startActivity(Intent.createChooser(send, title));
    }

    public Config getConfig() {
        return config;
    }

    public static class Config {

        /** No platform signs in through this stand-in, so no request code has a handler. */
        public UMSsoHandler getSsoHandler(int requestCode) {
            return null;
        }
    }
}
