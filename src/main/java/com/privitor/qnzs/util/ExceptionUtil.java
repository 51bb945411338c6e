/*
 * Logs an exception's full stack trace as a single message through LogUtil, under the tag
 * ExceptionUtil.
 */
package com.privitor.qnzs.util;

import android.util.Log;

/**
 * 异常处理类
 */
public class ExceptionUtil {

	/**
	 * 打印异常信息; like LogUtil, it prints only when MyApplication.isRelease is false.
	 */
	public static void handleException(Exception e) {
		LogUtil.e("ExceptionUtil", Log.getStackTraceString(e));
	}
}
