/*
 * Base for okhttputils callbacks that turns the reply body into the type named by the subclass's
 * type argument.
 */
package com.privitor.qnzs.callback;

import com.google.gson.Gson;
import com.zhy.http.okhttp.callback.Callback;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Response;

/**
 * 请求回调: 用Gson把返回的json解析成泛型T, 例如 new ResultCallback&lt;MessageDao&gt;() {...}
 */
public abstract class ResultCallback<T> extends Callback<T> {

    private final Type mType;

    public ResultCallback() {
        // Reads T from the direct subclass: new ResultCallback<Index>() {} yields Index, while a
        // subclass with no type argument fails here.
        Type superclass = getClass().getGenericSuperclass();
        if (!(superclass instanceof ParameterizedType)) {
            throw new RuntimeException("Missing type parameter.");
        }
        mType = ((ParameterizedType) superclass).getActualTypeArguments()[0];
    }

    @Override
    @SuppressWarnings("unchecked")
    public T parseNetworkResponse(Response response, int id) throws Exception {
        // The body is read in full into one String before parsing.
        String body = response.body().string();
        // T为String时直接返回原文
        return mType == String.class ? (T) body : (T) new Gson().fromJson(body, mType);
    }
}
