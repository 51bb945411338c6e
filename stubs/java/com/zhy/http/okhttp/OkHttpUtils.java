/*
 * Stand-in for com.zhy.http.okhttp.OkHttpUtils of hongyang's okhttputils, which is not served by
 * Maven Central. Written from the app's callers: it starts the request builders and cancels the
 * requests of a tag. The requests themselves run on okhttp3 (see request.RequestCall), and their
 * callbacks come back on the main thread.
 */
package com.zhy.http.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.builder.GetBuilder;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.builder.PostStringBuilder;

import okhttp3.Call;
import okhttp3.OkHttpClient;

public class OkHttpUtils {

    private static OkHttpUtils mInstance;
    private final OkHttpClient mOkHttpClient = new OkHttpClient();
    private final Handler mDelivery = new Handler(Looper.getMainLooper());

    public static synchronized OkHttpUtils getInstance() {
        if (mInstance == null) {
            mInstance = new OkHttpUtils();
        }
        return mInstance;
    }

    /** A POST whose body is the given text. */
    public static PostStringBuilder postString() {
        return new PostStringBuilder();
    }

    /** A GET. */
    public static GetBuilder get() {
        return new GetBuilder();
    }

    /** A form POST. */
    public static PostFormBuilder post() {
        return new PostFormBuilder();
    }

    /** Cancels the queued and running requests built with this tag. */
    public void cancelTag(Object tag) {
        for (Call call : mOkHttpClient.dispatcher().queuedCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
        for (Call call : mOkHttpClient.dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }

    public OkHttpClient getOkHttpClient() {
        return mOkHttpClient;
    }

    public Handler getDelivery() {
        return mDelivery;
    }
}
