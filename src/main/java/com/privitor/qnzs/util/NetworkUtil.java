package com.privitor.qnzs.util;

public class NetworkUtil {
	/**
	 * The body is empty, so calling this checks nothing.
	 */
	public void checkNetwork() {
	}
}
