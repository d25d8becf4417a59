package com.dornezo.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtil {
	private static final String DATE = "yyyy-MM-dd";

	/**
	 * Today in the given pattern, "yyyy-MM-dd" when pattern is null.
	 */
	public static String getCurrentDate(String pattern) {
		return new SimpleDateFormat(pattern == null ? DATE : pattern, Locale.CHINA).format(new Date());
	}

	/**
	 * The "yyyy-MM-dd" date that lies days after date.
	 */
	public static String MathLaterDate(String date, int days) {
		SimpleDateFormat format = new SimpleDateFormat(DATE, Locale.CHINA);
		Calendar calendar = Calendar.getInstance();
		try {
			calendar.setTime(format.parse(date));
		} catch (ParseException e) {
			throw new IllegalArgumentException(e);
		}
		calendar.add(Calendar.DAY_OF_MONTH, days);
		return format.format(calendar.getTime());
	}

	/**
	 * Formats a time given in seconds since the epoch.
	 */
	public static String timeStamp2Date(String seconds, String pattern) {
		if (StringUtils.isNull(seconds)) {
			return "";
		}
		return new SimpleDateFormat(pattern == null ? DATE + " HH:mm:ss" : pattern, Locale.CHINA)
				.format(new Date(Long.parseLong(seconds) * 1000));
	}

	/**
	 * 星期几 of a "yyyy-MM-dd" date, "" when it cannot be read.
	 */
	public static String dayForWeek(String date) {
		Calendar calendar = Calendar.getInstance();
		try {
			calendar.setTime(new SimpleDateFormat(DATE, Locale.CHINA).parse(date));
		} catch (ParseException e) {
			return "";
		}
		return "星期" + "日一二三四五六".charAt(calendar.get(Calendar.DAY_OF_WEEK) - 1);
	}

	/**
	 * Whether time (pattern, "yyyy-MM-dd HH:mm" when null) is after now; false when it cannot be
	 * read.
	 */
	public static boolean isLaterThanCurrent(String time, String pattern) {
		try {
			Date date = new SimpleDateFormat(pattern == null ? DATE + " HH:mm" : pattern, Locale.CHINA).parse(time);
			return date.after(new Date());
		} catch (ParseException e) {
			return false;
		}
	}
}
