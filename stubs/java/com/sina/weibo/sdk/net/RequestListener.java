/*
 * Stand-in for com.sina.weibo.sdk.net.RequestListener of the Weibo SDK (not served by Maven
 * Central): the outcome of a Weibo open-API call.
 */
package com.sina.weibo.sdk.net;

import com.sina.weibo.sdk.exception.WeiboException;

public interface RequestListener {

    void onComplete(String response);

    void onWeiboException(WeiboException e);
}
