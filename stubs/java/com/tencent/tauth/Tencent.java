/*
 * Stand-in for com.tencent.tauth.Tencent of the QQ SDK (not served by Maven Central). QQ sign-in
 * is an outside service that is not rebuilt here: login reports at once that the user cancelled
 * the authorisation. It keeps the token and openid it is given.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.connect.auth.QQToken;

public class Tencent {

    private final QQToken qqToken = new QQToken();
    private String accessToken;
    private String openId;

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public void login(Activity activity, String scope, IUiListener listener) {
        listener.onCancel();
    }

    public static void onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        // no authorisation screen is started, so no result comes back to hand on
    }

    public boolean isSessionValid() {
        return accessToken != null && openId != null;
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        this.accessToken = accessToken;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public QQToken getQQToken() {
        return qqToken;
    }
}
