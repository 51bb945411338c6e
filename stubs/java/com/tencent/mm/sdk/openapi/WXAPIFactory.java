/*
 * Stand-in for com.tencent.mm.sdk.openapi.WXAPIFactory of the WeChat SDK (not served by Maven
 * Central). The IWXAPI it makes reports that WeChat is not installed, so no request goes to it;
 * handleIntent reads a response that an intent carries (put there with BaseResp.toBundle) and
 * hands it to the handler.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;

public class WXAPIFactory {

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String appId) {
                return true;
            }

            @Override
            public boolean isWXAppInstalled() {
                // Always false here; the SDK's checks the device for WeChat.
                return false;
            }

            @Override
            public boolean isWXAppSupportAPI() {
                return false;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                return false;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                Bundle extras = intent == null ? null : intent.getExtras();
                // Only SendAuth answers pass here; the SDK's also hands on other answers and
                // requests.
                if (extras == null || extras.getInt(BaseResp.KEY_TYPE) != SendAuth.TYPE) {
                    return false;
                }
                handler.onResp(new SendAuth.Resp(extras));
                return true;
            }
        };
    }
}
