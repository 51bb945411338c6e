/*
 * Stand-in for the API server's check of the signature headers that the app's net.RequestSigner
 * puts on its requests (the algorithm in that class's comment):
 *   X-Timestamp: seconds since the epoch;
 *   X-Sign:      lower-case hex HMAC-SHA256(key, data + "&timestamp=" + X-Timestamp), where data is
 *                either the request body's bytes as sent (buildHeaders(byte[])) or the request's
 *                fields sorted by key as "k1=v1&k2=v2", fields without a value left out
 *                (buildHeaders(String, Map)); the server accepts either.
 * The key is system property api.signkey, else qnzs.signkey (the app's setting), else the app's
 * default "qnzs-sign-key". The timestamp must lie within api.sign.window seconds (default 300) of
 * the server's clock. The token argument of buildHeaders is not sent, so only the callers' ""
 * token can be checked.
 */
package server;

import com.sun.net.httpserver.Headers;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Supplier;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import static java.nio.charset.StandardCharsets.UTF_8;

final class Signature {

	static final String TIMESTAMP = "X-Timestamp", SIGN = "X-Sign";

	private Signature() {
	}

	/**
	 * Refuses the request when its signature headers are missing (and required), stale or wrong.
	 * body is the request body as sent; fields gives its fields (of the opened text when it was sealed).
	 */
	static void check(Headers headers, byte[] body, Supplier<Map<String, String>> fields, boolean required) {
		String timestamp = headers.getFirst(TIMESTAMP), sign = headers.getFirst(SIGN);
		if (timestamp == null && sign == null && !required) return;
		if (timestamp == null || sign == null) throw new ApiServer.Refused("缺少签名（" + TIMESTAMP + "、" + SIGN + "）");
		long seconds;
		try {
			seconds = Long.parseLong(timestamp.trim());
		} catch (NumberFormatException e) {
			throw new ApiServer.Refused("签名时间戳无效: " + timestamp);
		}
		if (Math.abs(System.currentTimeMillis() / 1000 - seconds) > Long.getLong("api.sign.window", 300)) {
			throw new ApiServer.Refused("请求已过期，请检查手机时间");
		}
		byte[] tail = ("&timestamp=" + seconds).getBytes(UTF_8);
		if (same(hmac(body, tail), sign) || same(hmac(fieldText(fields.get()).getBytes(UTF_8), tail), sign)) return;
		throw new ApiServer.Refused("签名错误");
	}

	/** "k1=v1&k2=v2", sorted by key, fields without a value left out. */
	static String fieldText(Map<String, String> fields) {
		StringBuilder text = new StringBuilder();
		for (Map.Entry<String, String> e : new TreeMap<>(fields).entrySet()) {
			if (e.getValue() == null) continue;
			if (text.length() > 0) text.append('&');
			text.append(e.getKey()).append('=').append(e.getValue());
		}
		return text.toString();
	}

	static byte[] hmac(byte[] data, byte[] tail) {
		String key = System.getProperty("api.signkey", System.getProperty("qnzs.signkey", "qnzs-sign-key"));
		try {
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(new SecretKeySpec(key.getBytes(UTF_8), "HmacSHA256"));
			mac.update(data);
			return mac.doFinal(tail);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException("HmacSHA256", e);
		}
	}

	/** Whether the hex text is the digest, compared in constant time. */
	static boolean same(byte[] digest, String hex) {
		StringBuilder mine = new StringBuilder();
		for (byte b : digest) mine.append(String.format("%02x", b & 0xff));
		return MessageDigest.isEqual(mine.toString().getBytes(UTF_8), hex.trim().toLowerCase().getBytes(UTF_8));
	}
}
