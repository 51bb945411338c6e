/*
 * Stand-in for com.sina.weibo.sdk.auth.WeiboAuthListener of the Weibo SDK (not served by Maven
 * Central): the outcome of a Weibo sign-in.
 */
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

import com.sina.weibo.sdk.exception.WeiboException;

public interface WeiboAuthListener {

    void onComplete(Bundle values);

    void onCancel();

    void onWeiboException(WeiboException e);
}
