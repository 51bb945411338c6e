/*
 * Every public call builds an OkHttp 2 request and hands it to enqueue. enqueue calls onBefore on
 * the caller's thread, runs the call on OkHttp's threads and converts the body to the callback's
 * type. It then posts onResponse or onError, always followed by onAfter, to the main thread. The
 * client, handler and Gson are shared statics, so cancelTag reaches tagged requests from any
 * caller. The result type comes from the type argument of the callback's anonymous subclass.
 */
package com.privitor.qnzs.util;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Map;

/**
 * 网络请求封装类(okhttp 2.x): 异步请求, 用Gson把返回的json解析成回调的泛型类型, 在主线程回调
 */
public class OkHttpClientManager {

	private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
	private static final OkHttpClient mOkHttpClient = new OkHttpClient();
	/**
	 * Bound to the main looper, so every callback method except onBefore runs on the UI thread.
	 */
	private static final Handler mDelivery = new Handler(Looper.getMainLooper());
	private static final Gson mGson = new Gson();

	/**
	 * 异步post请求, 参数以表单提交; 值为null的参数不发送
	 */
	public static <T> void postAsyn(String url, Map<String, String> params, ResultCallback<T> callback) {
		postAsyn(url, params, callback, null);
	}

	/**
	 * 同上, 请求带tag, 可用cancelTag(tag)取消
	 */
	public static <T> void postAsyn(String url, Map<String, String> params, ResultCallback<T> callback, Object tag) {
		FormEncodingBuilder builder = new FormEncodingBuilder();
		// Null values are skipped; an empty string is still sent as an empty field.
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (entry.getValue() != null) {
				builder.add(entry.getKey(), entry.getValue());
			}
		}
		enqueue(new Request.Builder().url(url).tag(tag).post(builder.build()), callback);
	}

	/**
	 * 异步post请求, body为json文本
	 */
	public static <T> void postAsyn(String url, String body, ResultCallback<T> callback) {
		enqueue(new Request.Builder().url(url).post(RequestBody.create(JSON, body)), callback);
	}

	/**
	 * 异步get请求
	 */
	public static <T> void getAsyn(String url, ResultCallback<T> callback) {
		enqueue(new Request.Builder().url(url).get(), callback);
	}

	/**
	 * 取消以tag发出的所有请求
	 */
	public static void cancelTag(Object tag) {
		mOkHttpClient.cancel(tag);
	}

	private static <T> void enqueue(Request.Builder builder, final ResultCallback<T> callback) {
		final Request request = builder.build();
		// onBefore runs synchronously on the calling thread before the call is queued, not through
		// the handler.
		callback.onBefore(request);
		mOkHttpClient.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Request req, IOException e) {
				// The captured request is reported rather than req, so onError gets the same
				// object onBefore saw.
				sendFailed(request, e, callback);
			}

			@Override
			@SuppressWarnings("unchecked")
			public void onResponse(Response response) {
				try {
					// The body is read before the status check, so it is consumed on both paths.
					// An error status then becomes an IOException carrying the code and URL.
					String body = response.body().string();
					if (!response.isSuccessful()) {
						throw new IOException("HTTP " + response.code() + " " + request.urlString());
					}
					// T为String时直接返回原文, 否则用Gson解析
					Object result = callback.mType == String.class ? body : mGson.fromJson(body, callback.mType);
					// A Gson parse error is caught below and delivered as onError, so nothing is
					// thrown on the network thread.
					sendSuccess((T) result, callback);
				} catch (Exception e) {
					sendFailed(request, e, callback);
				}
			}
		});
	}

	private static <T> void sendSuccess(final T result, final ResultCallback<T> callback) {
		mDelivery.post(new Runnable() {
			@Override
			public void run() {
				// onAfter runs right after onResponse in the same main-thread task.
				callback.onResponse(result);
				callback.onAfter();
			}
		});
	}

	private static void sendFailed(final Request request, final Exception e, final ResultCallback<?> callback) {
		mDelivery.post(new Runnable() {
			@Override
			public void run() {
				callback.onError(request, e);
				callback.onAfter();
			}
		});
	}

	/**
	 * 请求回调, 泛型T为返回json对应的类型
	 */
	public static abstract class ResultCallback<T> {
		/**
		 * Set once in the constructor; enqueue reads it to choose between raw text and Gson
		 * parsing.
		 */
		Type mType;

		public ResultCallback() {
			// T is read from the anonymous subclass, e.g. new ResultCallback<MessageDao>() {...}
			Type superclass = getClass().getGenericSuperclass();
			// Only the direct superclass is inspected. A raw subclass, or an anonymous subclass of
			// a named subclass such as new MyCallback(){}, has a non-parameterized superclass and
			// fails here.
			if (!(superclass instanceof ParameterizedType)) {
				throw new RuntimeException("Missing type parameter.");
			}
			// For new ResultCallback<List<Item>>(){} this keeps the full List<Item> type, so Gson
			// can build a typed list.
			mType = ((ParameterizedType) superclass).getActualTypeArguments()[0];
		}

		public void onBefore(Request request) {
		}

		public void onAfter() {
		}

		public abstract void onError(Request request, Exception e);

		public abstract void onResponse(T response);
	}
}
