/*
 * Two shorthand prompts: a short toast through ToastUtils, and an alert with a single confirm
 * button whose null listener means a tap only closes it.
 */
package com.privitor.qnzs.util;

import android.app.AlertDialog;
import android.content.Context;

/**
 * 提示工具类
 */
public class Tools {

	/**
	 * 短时间的Toast提示
	 */
	public static void showInfo(Context context, String info) {
		ToastUtils.showToastShort(context, info);
	}

	/**
	 * 只有"确定"按钮的提示对话框
	 */
	public static void showDialog(Context context, String title, String msg) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(msg).setPositiveButton("确定", null).show();
	}
}
