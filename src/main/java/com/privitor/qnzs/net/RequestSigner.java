/*
 * Produces the two authentication headers for a request. Both buildHeaders overloads reduce their
 * input to bytes and pass them to sign, which stamps the current second and computes an HMAC over
 * those bytes followed by a timestamp and optional token tail. The key is read once from a system
 * property when the class loads, so the one lazily created instance holds no state of its own.
 */
package com.privitor.qnzs.net;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * 请求签名: 给请求加上时间戳和签名两个header
 * <pre>
 * X-Timestamp: 当前时间, 单位秒 (System.currentTimeMillis() / 1000)
 * X-Sign:      HMAC-SHA256(key, data + "&timestamp=" + X-Timestamp), 小写十六进制
 *   data: buildHeaders(String, Map) 为请求字段按key升序排列的 "k1=v1&k2=v2" (值为null的字段不算, Gson也不发送它们);
 *         buildHeaders(byte[]) 为请求体本身的字节 (加密并编码后的文本)
 *   第一个参数(token)不为空时, 签名内容后再加 "&token=" + token
 *   key:  系统属性 qnzs.signkey 的UTF-8字节, 默认 "qnzs-sign-key"
 * </pre>
 */
public class RequestSigner {

    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final String SIGN_KEY = System.getProperty("qnzs.signkey", "qnzs-sign-key");
    /**
     * Created on the first getInstance call; the synchronized method stops two threads from each
     * building one.
     */
    private static RequestSigner instance;

    public static synchronized RequestSigner getInstance() {
        if (instance == null) {
            instance = new RequestSigner();
        }
        return instance;
    }

    /**
     * 对请求字段签名
     */
    public Map<String, String> buildHeaders(String token, Map<?, ?> params) {
        StringBuilder data = new StringBuilder();
        // sorted copies the keys as strings into a TreeMap, so fields are joined in ascending key
        // order whatever the caller's map type; e.g. {b=2, a=1, c=null} becomes a=1&b=2.
        for (Map.Entry<String, Object> entry : sorted(params).entrySet()) {
            if (entry.getValue() != null) {
                // The separator goes only before a kept field that is not the first, so null
                // values leave no empty gaps such as "&&".
                if (data.length() > 0) {
                    data.append('&');
                }
                data.append(entry.getKey()).append('=').append(entry.getValue());
            }
        }
        return sign(data.toString().getBytes(UTF_8), token);
    }

    /**
     * 对请求体签名
     */
    public Map<String, String> buildHeaders(byte[] body) {
        // An empty token is passed, so the tail of a body signature never carries a token part.
        return sign(body, "");
    }

    private static TreeMap<String, Object> sorted(Map<?, ?> params) {
        TreeMap<String, Object> map = new TreeMap<String, Object>();
        for (Map.Entry<?, ?> entry : params.entrySet()) {
            // String.valueOf makes keys comparable as text; two keys with the same string form
            // collapse into one entry, and only one of their values is kept.
            map.put(String.valueOf(entry.getKey()), entry.getValue());
        }
        return map;
    }

    private static Map<String, String> sign(byte[] data, String token) {
        // Whole seconds. The same string goes into the signed tail and into X-Timestamp, so the
        // header always matches what was signed.
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        String tail = "&timestamp=" + timestamp + (token == null || token.isEmpty() ? "" : "&token=" + token);
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(SIGN_KEY.getBytes(UTF_8), "HmacSHA256"));
            mac.update(data);
            // Calling update and then doFinal gives one HMAC over data followed by tail, so the
            // two byte arrays never need joining.
            byte[] digest = mac.doFinal(tail.getBytes(UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff maps the signed byte to 0..255 so %02x always gives two digits; e.g.
                // byte -1 gives ff, not ffffffff.
                hex.append(String.format("%02x", b & 0xff));
            }
            Map<String, String> headers = new HashMap<String, String>();
            headers.put("X-Timestamp", timestamp);
            headers.put("X-Sign", hex.toString());
            return headers;
        } catch (Exception e) {
            // Any failure to obtain or initialise the MAC is rethrown unchecked, so callers never
            // handle a checked exception.
            throw new IllegalStateException("HmacSHA256", e);
        }
    }
}
