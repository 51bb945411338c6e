/*
 * Accepts exactly eleven digits starting with 13 to 19; e.g. 13812345678 passes and 12812345678
 * fails.
 */
package com.privitor.qnzs.util;

/**
 * 手机号码工具类
 */
public class PhoneUtils {

    /**
     * 11位手机号: 1开头, 第二位为3到9
     */
    public static boolean isMobileNumber(String phone) {
        return phone.matches("[1][3-9]\\d{9}");
    }
}
