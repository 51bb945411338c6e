/*
 * Shows a short or long Toast at once; the int overloads take a string resource id instead of
 * text.
 */
package com.privitor.qnzs.util;

import android.content.Context;
import android.widget.Toast;

import com.privitor.qnzs.MyApplication;

/**
 * Toast封装类
 * 
 */
public class ToastUtils {
	public static void showToastShort(Context ctx, String str){
		Toast.makeText(ctx, str, Toast.LENGTH_SHORT).show();
	}
	/**
	 * str is a resource id resolved by Toast.makeText, not a number to print.
	 */
	public static void showToastShort(Context ctx , int str){
		Toast.makeText(ctx, str, Toast.LENGTH_SHORT).show();
	}
	public static void showToastLong(Context ctx , String str){
		Toast.makeText(ctx, str, Toast.LENGTH_LONG).show();
	}
	/**
	 * 只在调试版本(非正式版)显示
	 */
	public static void showDebug(Context ctx, String str){
		if (!MyApplication.isRelease) {
			Toast.makeText(ctx, str, Toast.LENGTH_SHORT).show();
		}
	}
	public static void showToastLong(Context ctx , int str){
		Toast.makeText(ctx, str, Toast.LENGTH_LONG).show();
	}
}
