// Stand-in for the Umeng social-share service: the sign-in (SSO) callback of one platform.
package com.umeng.socialize.sso;

import android.content.Intent;

public interface UMSsoHandler {
    void authorizeCallBack(int requestCode, int resultCode, Intent data);
}
