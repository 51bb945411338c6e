package com.privitor.qnzs.dialog;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 进度对话框; 只创建, 由调用者show
 */
public class ProgressDialogs {

    public static ProgressDialog create(Context context, String message, boolean cancelable) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(message);
        dialog.setCancelable(cancelable);
        return dialog;
    }
}
