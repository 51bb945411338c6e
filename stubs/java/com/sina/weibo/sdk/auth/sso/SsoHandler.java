/*
 * Stand-in for com.sina.weibo.sdk.auth.sso.SsoHandler of the Weibo SDK (not served by Maven
 * Central). Weibo sign-in is an outside service that is not rebuilt here: authorize reports at
 * once that the user cancelled the authorisation.
 */
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class SsoHandler {

    public SsoHandler(Activity activity, AuthInfo authInfo) {
    }

    public void authorize(WeiboAuthListener listener) {
        // Cancels at once here; the SDK's opens Weibo or a web sign-in.
        listener.onCancel();
    }

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
        // no authorisation screen is started, so no result comes back to hand on
    }
}
