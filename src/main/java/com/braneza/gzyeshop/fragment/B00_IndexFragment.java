/*
 * Home tab: a ProgressWebView loads the shop's mobile index page. Any navigation inside it is
 * diverted to a new W0_WebViewActivity, so the index page itself stays in place. After each page
 * finishes loading, WebUtils.shareCookie_Sync is called.
 */
package com.braneza.gzyeshop.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.external.androidquery.util.WebUtils;
import com.gzyeshop.ui.ProgressWebView;
import com.braneza.BeeFramework.fragment.BaseFragment;
import com.braneza.gzyeshop.R;
import com.braneza.gzyeshop.activity.EcmobileMainActivity;
import com.braneza.gzyeshop.activity.W0_WebViewActivity;

/** The home tab: the shop's mobile index page; its links open in their own web activity. */
public class B00_IndexFragment extends BaseFragment {

    private ProgressWebView webView;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.b00_index, null);

        // Registers this as the fragment asked first about the back key. Its onKeyDown is
        // BaseFragment's, which returns false, so back finishes the activity.
        EcmobileMainActivity.baseFragment = this;

        webView = (ProgressWebView) view.findViewById(R.id.index_webview);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Intent intent = new Intent(getActivity(), W0_WebViewActivity.class);
                intent.putExtra("cmd", "");
                intent.putExtra("title", "");
                intent.putExtra("url", url);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Runs after every page that finishes loading, including the first load of the
                // index.
                WebUtils.shareCookie_Sync();
            }
        });
        // Enabled before loadUrl, so the index page's scripts run from the first load.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl("https://www.shop.example/mobile/index.jhtml");
        return view;
    }
}
