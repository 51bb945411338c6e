/*
 * Encodes bytes as Base64 on a single line, since NO_WRAP adds no line breaks.
 */
package com.privitor.qnzs.crypto;

import android.util.Base64;

/**
 * 把字节编码成文本(Base64, 不换行), 用作请求体
 */
public class CryptoUtils {

    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
