// Stand-in for the app's bundled web helper: writes the WebView cookie store through to disk so
// that the shop's pages and later requests see the same session.
package com.external.androidquery.util;

import android.webkit.CookieManager;

public class WebUtils {

    public static void shareCookie_Sync() {
        CookieManager.getInstance().flush();
    }
}
