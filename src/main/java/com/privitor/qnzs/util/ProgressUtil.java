/*
 * Returns a progress dialog carrying only a message and does not show it; the caller shows and
 * dismisses it.
 */
package com.privitor.qnzs.util;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 进度对话框
 */
public class ProgressUtil {

	/** 创建带提示文字的对话框, 由调用者show */
	public static ProgressDialog createDialog(Context context, String message) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage(message);
		return dialog;
	}
}
