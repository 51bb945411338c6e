/*
 * Writes a Weibo token's uid, access token and expiry time into the private preferences file
 * weibo_token under fixed keys. apply commits the write asynchronously.
 */
package com.privitor.qnzs.token;

import android.content.Context;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * 保存微博授权的token
 */
public class TokenStore {

    private static final String PREFERENCES_NAME = "weibo_token";

    public static void save(Context context, Oauth2AccessToken token) {
        context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit()
                .putString("uid", token.getUid())
                .putString("access_token", token.getToken())
                .putLong("expires_in", token.getExpiresTime())
                .apply();
    }
}
