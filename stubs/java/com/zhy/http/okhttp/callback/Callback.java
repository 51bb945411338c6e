/*
 * Stand-in for com.zhy.http.okhttp.callback.Callback of hongyang's okhttputils (not served by
 * Maven Central). Written from the app's callers: parseNetworkResponse turns the reply into T off
 * the main thread; the other methods are called on the main thread (see request.RequestCall).
 */
package com.zhy.http.okhttp.callback;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public abstract class Callback<T> {

    public void onBefore(Request request, int id) {
    }

    public void onAfter(int id) {
    }

    public abstract T parseNetworkResponse(Response response, int id) throws Exception;

    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(T response, int id);
}
