/*
 * Stand-in for com.tencent.tauth.IUiListener of the QQ SDK (not served by Maven Central): the
 * outcome of a QQ call.
 */
package com.tencent.tauth;

public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
