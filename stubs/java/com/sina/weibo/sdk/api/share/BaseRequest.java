/*
 * Stand-in for com.sina.weibo.sdk.api.share.BaseRequest of the Weibo SDK (not served by Maven
 * Central): a request to the Weibo app, with the caller's transaction id.
 */
package com.sina.weibo.sdk.api.share;

public abstract class BaseRequest {
    public String transaction;
}
