/*
 * Stand-in for com.zhy.http.okhttp.builder.PostFormBuilder of hongyang's okhttputils (not served
 * by Maven Central). Written from the app's callers: url, headers and tag of a form POST (the
 * callers add no fields).
 */
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.Request;

public class PostFormBuilder {

    private String url;
    private Map<String, String> headers;
    private Object tag;

    public PostFormBuilder url(String url) {
        this.url = url;
        return this;
    }

    public PostFormBuilder headers(Map<String, String> headers) {
        this.headers = headers;
        return this;
    }

    public PostFormBuilder tag(Object tag) {
        this.tag = tag;
        return this;
    }

    public RequestCall build() {
        Request.Builder builder = new Request.Builder().url(url).tag(tag)
                .post(new FormBody.Builder().build());
        if (headers != null) {
            builder.headers(Headers.of(headers));
        }
        return new RequestCall(builder.build());
    }
}
