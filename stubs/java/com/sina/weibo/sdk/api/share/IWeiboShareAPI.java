/*
 * Stand-in for com.sina.weibo.sdk.api.share.IWeiboShareAPI of the Weibo SDK (not served by Maven
 * Central): hands a share request to the Weibo app. Sharing is an outside service that is not
 * rebuilt here: sendRequest fails as on a device without the Weibo app.
 */
package com.sina.weibo.sdk.api.share;

import android.app.Activity;

public interface IWeiboShareAPI {

    boolean registerApp();

    boolean sendRequest(Activity activity, BaseRequest request);
}
