/*
 * Checks the login fields in a fixed order: empty phone, empty password, phone format, then
 * password length. Only the first failure shows a dialog and returns false.
 */
package com.privitor.qnzs.util;

import android.content.Context;
import android.text.TextUtils;

/**
 * 登录输入检查: 不通过时弹出提示并返回false
 */
public class InputChecker {

    public static boolean checkLogin(Context context, String phone, String password) {
        if (TextUtils.isEmpty(phone)) {
            Tools.showDialog(context, null, "手机号不能为空");
            return false;
        } else if (TextUtils.isEmpty(password)) {
            Tools.showDialog(context, null, "密码不能为空");
            return false;
        } else if (!PhoneUtils.isMobileNumber(phone)) {
            Tools.showDialog(context, null, "格式错误,请输入11 位手机号码");
            return false;
        } else if (password.length() < 6) {
            Tools.showDialog(context, null, "密码必须大于6位");
            return false;
        } else if (password.length() > 16) {
            Tools.showDialog(context, null, "密码必须小于16位");
            return false;
        }
        return true;
    }
}
