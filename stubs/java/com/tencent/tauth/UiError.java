/*
 * Stand-in for com.tencent.tauth.UiError of the QQ SDK (not served by Maven Central): a QQ call's
 * error (the stand-in reports none).
 */
package com.tencent.tauth;

public class UiError {
}
