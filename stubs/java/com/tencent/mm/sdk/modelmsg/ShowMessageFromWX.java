/*
 * Stand-in for com.tencent.mm.sdk.modelmsg.ShowMessageFromWX of the WeChat SDK (not served by
 * Maven Central): WeChat's request to show a message (type 4). The stand-in WeChat sends none.
 */
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;

public final class ShowMessageFromWX {

    public static class Req extends BaseReq {
        public WXMediaMessage message;

        @Override
        public int getType() {
            return 4;
        }
    }
}
