/*
 * Stand-in for com.tencent.mm.sdk.modelbase.BaseReq of the WeChat SDK (not served by Maven
 * Central): a request to or from WeChat, by type, with the caller's transaction id.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {

    /** The caller's id for the request, handed back with WeChat's answer. */
    public String transaction;

    public abstract int getType();
}
