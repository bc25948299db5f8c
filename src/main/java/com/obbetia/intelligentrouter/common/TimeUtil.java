package com.obbetia.intelligentrouter.common;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Clock helpers. Dates are text in the form "yyyy-MM-dd HH:mm:ss" in local time, as the router
 * sends them for its files.
 */
@SuppressLint("SimpleDateFormat")
public class TimeUtil {
	private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

	public static long getCurrentTimeMS() {
		return System.currentTimeMillis();
	}

	public static String getCurrentTime() {
		return new SimpleDateFormat(DATE_FORMAT).format(new Date());
	}

	/**
	 * Gives 0 for null or text that does not parse.
	 */
	public static long dateToMs(String date) {
		if (date == null) {
			return 0;
		}
		try {
			return new SimpleDateFormat(DATE_FORMAT).parse(date).getTime();
		} catch (Exception e) {
			return 0;
		}
	}
}
