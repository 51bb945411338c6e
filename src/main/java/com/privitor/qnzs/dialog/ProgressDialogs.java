/*
 * Builds ProgressDialog instances with a message and cancel behaviour; the two shorter overloads
 * delegate to the three-argument one.
 */
package com.privitor.qnzs.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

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

    public static ProgressDialog create(Context context, String message) {
        // Defaults to cancelable, so the back key dismisses the dialog.
        return create(context, message, true);
    }

    /** 可取消, 取消时通知listener */
    public static ProgressDialog create(Context context, String message, DialogInterface.OnCancelListener listener) {
        ProgressDialog dialog = create(context, message, true);
        // The listener fires when the dialog is cancelled, not on a plain dismiss().
        dialog.setOnCancelListener(listener);
        return dialog;
    }
}
