/*
 * Stand-in for com.tencent.connect.auth.QQToken of the QQ SDK (not served by Maven Central): the
 * token of a QQ sign-in, handed from Tencent to UserInfo (the stand-ins read nothing from it).
 */
package com.tencent.connect.auth;

public class QQToken {
}
