/*
 * Stand-in for com.tencent.mm.sdk.modelmsg.WXAppExtendObject of the WeChat SDK (not served by
 * Maven Central): an app message's extra info and file path.
 */
package com.tencent.mm.sdk.modelmsg;

public class WXAppExtendObject {
    public String extInfo;
    public String filePath;
}
