/*
 * Wraps Android logging so nothing is written when MyApplication.isRelease is true. log uses the
 * info level like i, and a null msg prints as null.
 */
package com.privitor.qnzs.util;

import android.util.Log;

import com.privitor.qnzs.MyApplication;

public class LogUtil {

	public static void i(String tag, Object msg) {
		if (!MyApplication.isRelease) {
			Log.i(tag, String.valueOf(msg));
		}
	}
	public static void e(String tag, Object msg) {
		if (!MyApplication.isRelease) {
			Log.e(tag, String.valueOf(msg));
		}
	}
	public static void log(String tag, String msg) {
		if (!MyApplication.isRelease) {
			Log.i(tag, String.valueOf(msg));
		}
	}
}
