/*
 * Stand-in for com.sina.weibo.sdk.api.share.WeiboShareSDK of the Weibo SDK (not served by Maven
 * Central). The IWeiboShareAPI it makes finds no Weibo app, so every request it is given fails.
 */
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;

public class WeiboShareSDK {

    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        // Always false here; the SDK's API reaches an installed Weibo app.
        return new IWeiboShareAPI() {
            @Override
            public boolean registerApp() {
                return false;
            }

            @Override
            public boolean sendRequest(Activity activity, BaseRequest request) {
                return false;
            }
        };
    }
}
