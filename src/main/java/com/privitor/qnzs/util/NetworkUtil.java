/*
 * Checks connectivity through ConnectivityManager.
 */
package com.privitor.qnzs.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {
	/**
	 * 是否有可用的网络连接
	 */
	public static boolean isConnected(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// With no active network the info is null, so the result is false rather than an
		// exception.
		return info != null && info.isConnected();
	}


	public void checkNetwork() {
	}
}
