/*
 * Formats a publish time given in seconds as a relative or dated label, choosing the format from
 * how many milliseconds have passed since then.
 */
package com.privitor.qnzs.util;

import java.text.SimpleDateFormat;

public class DateUtil {
	public static final String YEAR = "YEAR";
	public static final String MON = "MON";
	public static final String DAY = "DAY";
	public static final String HOUR = "HOUR";
	public static final String MIN = "MIN";
	private static String result;

	private static SimpleDateFormat sf1, sf2, sf3, sf4, sf5;

	/**
	 * 传入的时间是以秒为单位的发布时间，根据与当前时间的差选择相应的显示格式。
	 */
	public static String format_select(long message_time) {
		sf1 = new SimpleDateFormat("mm分钟前");
		sf2 = new SimpleDateFormat("hh小时前");
		sf3 = new SimpleDateFormat("昨天HH:mm");
		sf4 = new SimpleDateFormat("MM月dd日");
		sf5 = new SimpleDateFormat("yyyy年MM月dd日");
		long sys_time = System.currentTimeMillis();
		LogUtil.i("parseTime", "sysTime=" + sys_time);
		// dif is in milliseconds, so message_time is scaled by 1000 first, and each test truncates
		// by integer division. For example, a dif of 1,500,000 gives 25分钟前 and 7,200,000 gives
		// 2小时前, while a dif between one and two days prints 昨天 with the clock time.
		long dif = sys_time - message_time * 1000;
		LogUtil.i("parseTime", "diff=" + dif);
		if (dif / 60 / 60 / 1000 == 0) {
			result = dif / 60 / 1000 + "分钟前";
		} else if (dif / 24 / 60 / 60 / 1000 == 0) {
			result = dif / 60 / 60 / 1000 + "小时前";
		} else if (dif / 2 / 24 / 60 / 60 / 1000 == 0) {
			result = sf3.format(message_time * 1000);
		} else if (dif / 365 / 24 / 60 / 60 / 1000 == 0) {
			result = sf4.format(message_time * 1000);
		} else {
			result = sf5.format(message_time * 1000);
		}
		return result;
	}
}
