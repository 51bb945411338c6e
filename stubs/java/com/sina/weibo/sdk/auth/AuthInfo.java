/*
 * Stand-in for com.sina.weibo.sdk.auth.AuthInfo of the Weibo SDK (not served by Maven Central):
 * the app key, redirect address and scope of a Weibo sign-in (the stand-in reads none of them).
 */
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {

    /**
     * Stores nothing, unlike the SDK's AuthInfo.
     */
    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
    }
}
