/*
 * Shares one ApiServer across all test classes through a static field, so start must run before
 * server or post are used. waitFor repeatedly runs the paused Robolectric main looper, because
 * replies are delivered there, until a condition holds or ten seconds pass. post skips the
 * screens: it sends a form-encoded POST to Const.BaseURL plus a path and returns the parsed JSON
 * object. demoUser resets the MyApplication statics that tests change.
 */
package com.privitor.qnzs;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.privitor.qnzs.util.Const;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import java.util.concurrent.Callable;

import server.ApiServer;

/** Starts the API server's stand-in once, on the port the build gives (api.port), and waits for replies. */
public final class Api {

	/**
	 * Null until the first start; later calls reuse it, so the port is bound only once per JVM.
	 */
	private static ApiServer server;

	private Api() {
	}

	/**
	 * Synchronized so two callers cannot both see null and start two servers on one port; the port
	 * falls back to 18089 when the api.port property is unset or not an integer.
	 */
	public static synchronized void start() throws Exception {
		if (server == null) {
			server = ApiServer.start(Integer.getInteger("api.port", 18089));
		}
	}

	/** The running stand-in (its lastSmsCode gives the SMS code it "sent"). */
	public static ApiServer server() {
		return server;
	}

	/** The program's defaults: the demo user of the root organisation, not logged in. */
	public static void demoUser() {
		// Tests overwrite these statics, for example uID "10001" or "99999", so each test calls
		// this first to begin from the same user.
		MyApplication.uID = "42245";
		MyApplication.orgID = "2661";
		MyApplication.isLogin = false;
	}

	/** Runs the main looper until the condition holds (the replies come back on it). */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// The deadline uses the wall clock, because the looper's clock does not advance while it
		// is paused.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Runs every task already queued on the main looper; without this, the callbacks that
			// fill lists or show toasts would never run and the condition could never become true.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			// The deadline is checked only after the condition fails, so a condition met on the
			// last pass still counts as success.
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for the server's reply");
			}
			Thread.sleep(20);
		}
	}

	/** Sets up or checks data straight through the stand-in's API, not through the screens. */
	public static JsonObject post(String path, String... form) throws Exception {
		StringBuilder body = new StringBuilder();
		// form holds name/value pairs: ("userID","42245","type","1") becomes userID=42245&type=1.
		// Only values are URL-encoded, and an odd length throws on the last name.
		for (int i = 0; i < form.length; i += 2) {
			body.append(i == 0 ? "" : "&").append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
		}
		HttpURLConnection http = (HttpURLConnection) new URL(Const.BaseURL + path).openConnection();
		http.setDoOutput(true);
		try (OutputStream out = http.getOutputStream()) {
			out.write(body.toString().getBytes(UTF_8));
		}
		// getInputStream throws on an HTTP error status, and getAsJsonObject throws if the reply
		// is not a JSON object, so either failure ends the test.
		try (InputStream in = http.getInputStream()) {
			return JsonParser.parseString(new String(in.readAllBytes(), UTF_8)).getAsJsonObject();
		}
	}
}
