/*
 * Stand-in for com.zhy.http.okhttp.callback.StringCallback of hongyang's okhttputils (not served
 * by Maven Central). Written from the app's callers: the reply's body as text.
 */
package com.zhy.http.okhttp.callback;

import okhttp3.Response;

public abstract class StringCallback extends Callback<String> {

    @Override
    public String parseNetworkResponse(Response response, int id) throws Exception {
        return response.body().string();
    }
}
