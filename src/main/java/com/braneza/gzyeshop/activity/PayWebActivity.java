/*
 * Full-screen WebView that renders the html intent extra as UTF-8 text/html, passing null for both
 * the base URL and the history URL.
 */
package com.braneza.gzyeshop.activity;

import android.os.Bundle;
import android.webkit.WebView;

import com.braneza.BeeFramework.activity.BaseActivity;

/** Shows the payment page that the server returned as html. */
public class PayWebActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.loadDataWithBaseURL(null, getIntent().getStringExtra("html"), "text/html", "utf-8", null);
    }
}
