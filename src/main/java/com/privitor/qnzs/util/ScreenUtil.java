/*
 * Reads screen size and density from the display metrics, either per call through the static
 * methods or through an instance that keeps the metrics object taken at construction.
 */
package com.privitor.qnzs.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸工具: 静态的 getScreenWidth(Context)/getScreenHeight(Context),
 * 以及 getInstance(Context) 的 getScreenWidth()/dip2px(int)
 */
public class ScreenUtil {

	private final DisplayMetrics metrics;

	private ScreenUtil(Context context) {
		metrics = context.getResources().getDisplayMetrics();
	}

	public static ScreenUtil getInstance(Context context) {
		return new ScreenUtil(context);
	}

	/** 屏幕宽度, 单位px */
	public int getScreenWidth() {
		return metrics.widthPixels;
	}

	/** dp转px */
	public int dip2px(int dp) {
		// Adding 0.5 before the int cast rounds to nearest for positive values; e.g. 3dp at
		// density 1.5 is 4.5, giving 5 where a plain cast gives 4.
		return (int) (dp * metrics.density + 0.5f);
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}
}
