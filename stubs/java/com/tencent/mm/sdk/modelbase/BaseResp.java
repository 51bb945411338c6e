/*
 * Stand-in for com.tencent.mm.sdk.modelbase.BaseResp of the WeChat SDK (not served by Maven
 * Central): WeChat's answer with its error code. toBundle puts it into the extras of the intent
 * that starts the app's WXEntryActivity, as the WeChat app would.
 */
package com.tencent.mm.sdk.modelbase;

import android.os.Bundle;

public abstract class BaseResp {

    public static final String KEY_TYPE = "_wxapi_command_type";
    public static final String KEY_ERRCODE = "_wxapi_baseresp_errcode";

    public int errCode;

    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_USER_CANCEL = -2;
        int ERR_AUTH_DENIED = -4;
    }

    public abstract int getType();

    public void toBundle(Bundle bundle) {
        bundle.putInt(KEY_TYPE, getType());
        bundle.putInt(KEY_ERRCODE, errCode);
    }

    public void fromBundle(Bundle bundle) {
        errCode = bundle.getInt(KEY_ERRCODE);
    }
}
