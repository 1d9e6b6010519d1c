/*
 * Formats and parses times with a fresh SimpleDateFormat per call in the China locale, so no
 * formatter instance is shared between threads. Parsing picks the full or minute pattern by text
 * length. A ParseException is turned into an IllegalArgumentException, which the date picker
 * catches.
 */
package com.galravio.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具。界面上的时间为“yyyy-MM-dd HH:mm”，完整时间为“yyyy-MM-dd HH:mm:ss”
 */
public class UtilDate {
	private static final String FULL = "yyyy-MM-dd HH:mm:ss";
	private static final String MINUTE = "yyyy-MM-dd HH:mm";

	private static String format(String pattern, Date date) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
	}

	private static Date parse(String time) {
		// Trimmed text longer than 16 characters, the length of yyyy-MM-dd HH:mm, is read with
		// seconds; 16 characters or fewer use the minute pattern.
		String pattern = time.trim().length() > MINUTE.length() ? FULL : MINUTE;
		try {
			return new SimpleDateFormat(pattern, Locale.CHINA).parse(time.trim());
		} catch (ParseException e) {
			throw new IllegalArgumentException("不可解析的时间: " + time, e);
		}
	}

	/** 当前时间 yyyy-MM-dd HH:mm:ss */
	public static String getDateFormatter() {
		return format(FULL, new Date());
	}

	/** 当前时间 yyyy-MM-dd HH:mm，时间选择的初始值 */
	public static String getDateFormatterNosep() {
		return format(MINUTE, new Date());
	}

	/** 当前时间 yyyy-MM-dd HH:mm，显示在时间框 */
	public static String getDateFormatterNoSep() {
		return getDateFormatterNosep();
	}

	/** 当前日期 yyyy-MM-dd */
	public static String getDateFormatterOnlyDate() {
		return format("yyyy-MM-dd", new Date());
	}

	/** 两个时间相差的秒数（first - second） */
	public static long calcTime(String first, String second) {
		// If first is one minute after second the result is 60; an earlier first gives a negative
		// count.
		return (parse(first).getTime() - parse(second).getTime()) / 1000;
	}

	/** yyyy-MM-dd HH:mm 或秒数时间戳，转为 yyyy-MM-dd HH:mm:ss */
	public static String changeToChineseTime(String time) {
		// Text made only of digits is taken as seconds since the epoch and multiplied by 1000;
		// anything else goes through parse.
		return format(FULL, time.trim().matches("\\d+") ? new Date(Long.parseLong(time.trim()) * 1000) : parse(time));
	}

	/** 时间转为秒级时间戳 */
	public static String getTimeStamp(String time) {
		return String.valueOf(parse(time).getTime() / 1000);
	}

	/** 当前毫秒时间戳，用作会话号 */
	public static String getCurrentTimeStamp() {
		return String.valueOf(System.currentTimeMillis());
	}

	/** 时间转为毫秒 */
	public static long changeTimeToMsec(String time) {
		return parse(time).getTime();
	}

	/** 毫秒转为 yyyy-MM-dd HH:mm:ss */
	public static String changeMsecToTime(long msec) {
		return format(FULL, new Date(msec));
	}

	/** 毫秒转为 MM-dd HH:mm:ss */
	public static String changeMsecToSimpleTime(long msec) {
		return format("MM-dd HH:mm:ss", new Date(msec));
	}

	/** 播放时长转为 HH:mm:ss；调用方传入的是秒数 */
	public static String changeMsecToString(long seconds) {
		return String.format(Locale.CHINA, "%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
	}
}
