/*
 * On each change notification it re-queries the SMS inbox, takes the body of the newest message by
 * date, and posts the first standalone four-digit number to the handler. The same handler is given
 * to the superclass, so onChange and the posted message both run on that handler's thread.
 */
package com.privitor.qnzs.util;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 短信监听: 收到短信时读出最新一条短信中的4位验证码, 以 what=100, obj=验证码 发给handler
 */
public class SmsObserver extends ContentObserver {

    public static final int MSG_SMS_CODE = 100;
    /**
     * The lookarounds reject digits inside longer numbers: "code 1234" yields 1234, while "123456"
     * yields nothing.
     */
    private static final Pattern CODE = Pattern.compile("(?<!\\d)\\d{4}(?!\\d)");

    private final Context context;
    private final Handler handler;

    public SmsObserver(Context context, Handler handler) {
        super(handler);
        this.context = context;
        this.handler = handler;
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(Uri.parse("content://sms/inbox"),
                    new String[]{"body"}, null, null, "date desc");
            // A null cursor or an empty inbox sends nothing.
            if (cursor != null && cursor.moveToFirst()) {
                Matcher matcher = CODE.matcher(cursor.getString(0));
                if (matcher.find()) {
                    handler.obtainMessage(MSG_SMS_CODE, matcher.group()).sendToTarget();
                }
            }
        } catch (SecurityException e) {
            // 没有读短信的权限(READ_SMS), 验证码由用户自己输入
        } finally {
            // Closing in finally releases the cursor even when reading or matching throws.
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
