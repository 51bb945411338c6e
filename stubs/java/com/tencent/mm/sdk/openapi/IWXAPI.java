/*
 * Stand-in for com.tencent.mm.sdk.openapi.IWXAPI of the WeChat SDK (not served by Maven Central).
 * WeChat sign-in is an outside service that is not rebuilt here: the stand-in (WXAPIFactory) says
 * that WeChat is not installed, and handleIntent hands the handler the response an intent carries,
 * as the WeChat app would.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {

    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    boolean isWXAppSupportAPI();

    boolean sendReq(BaseReq req);

    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
