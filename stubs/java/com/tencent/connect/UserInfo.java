/*
 * Stand-in for com.tencent.connect.UserInfo of the QQ SDK (not served by Maven Central). The QQ
 * user-info service is not rebuilt here: getUserInfo reports that the call was cancelled.
 */
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;

public class UserInfo {

    public UserInfo(Context context, QQToken token) {
    }

    public void getUserInfo(IUiListener listener) {
        // Always cancels; the SDK's fetches the QQ profile.
        listener.onCancel();
    }
}
