package com.braneza.BeeFramework.Utils;

import android.app.Activity;

import com.umeng.socialize.controller.UMSocialService;

public class SocialShareUtil {

    /**
     * Puts the share content on the controller and opens its share panel. The SMS text is shared
     * when no WeChat text is given.
     */
    public static void InitShare(Activity activity, UMSocialService controller, String title,
                                 String smsContent, String imageUrl, String wxContent,
                                 String targetUrl, String[] platforms) {
        String text = wxContent == null || wxContent.length() == 0 ? smsContent : wxContent;
        controller.setShareContent(title, text, imageUrl, targetUrl);
        controller.openShare(activity, false);
    }
}
