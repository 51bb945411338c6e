package com.privitor.qnzs;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.net.BindException;
import java.util.concurrent.Callable;

import server.ApiServer;

/** Starts the API server's stand-in once, on the port the build gives (api.port), and waits for replies. */
public final class Api {

	private static ApiServer server;

	private Api() {
	}

	public static synchronized void start() throws Exception {
		if (server == null) {
			try {
				server = ApiServer.start(Integer.getInteger("api.port", 18089));
			} catch (BindException alreadyRunning) {
				// another test class loader of this run started it
			}
		}
	}

	/** The running stand-in (its lastSmsCode gives the SMS code it "sent"). */
	public static ApiServer server() {
		return server;
	}

	/** Runs the main looper until the condition holds (the replies come back on it). */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for the server's reply");
			}
			Thread.sleep(20);
		}
	}
}
