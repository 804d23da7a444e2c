/*
 * Formats, parses and measures dates with a SimpleDateFormat built on each call, so no formatter
 * is shared between callers. Parsing failures fall back rather than throw: an empty string, 999
 * minutes, or the current time.
 */
package com.ke51.selservice.utlis;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

	public static String getFormat(String formatStr) {
		Date date = new Date();
		// Locale.ENGLISH keeps month and day names in English whatever the device language.
		SimpleDateFormat sdf = new SimpleDateFormat(formatStr, Locale.ENGLISH);
		return sdf.format(date);
	}

	/**
	 * 占用时长(分钟)
	 * 
	 * @param aDate
	 * @return
	 */
	public static int getOccupyDuration(String aDate) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
		Date date = null;
		int maxLong = 999;
		try {
			date = sdf.parse(aDate);
			// Whole minutes elapsed, truncated: a time 90 seconds ago gives 1. A future time, more
			// than 999 minutes, or an unparsable string all give 999.
			long duration = (new Date().getTime() - date.getTime()) / 60000;
			if (duration > maxLong || duration < 0)
				return maxLong;
			return (int) duration;
		} catch (Exception e) {
		}
		return maxLong;
	}

	/**
	 * yyyy-MM-dd HH:mm:ss 转换为 yyyy/MM/dd HH:mm
	 * 
	 * @param src
	 * @return
	 */
	public static String transFormat(String src) {
		SimpleDateFormat oldFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
		SimpleDateFormat newFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.ENGLISH);
		Date date;
		try {
			date = oldFormat.parse(src);
			return newFormat.format(date);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * 转换日期格式
	 * 
	 * @param src：源日期
	 * @param oldPattern：旧日期格式
	 * @param newPattern：新日期格式
	 * @return
	 */
	public static String transFormat(String src, String oldPattern, String newPattern) {
		SimpleDateFormat oldFormat = new SimpleDateFormat(oldPattern, Locale.ENGLISH);
		SimpleDateFormat newFormat = new SimpleDateFormat(newPattern, Locale.ENGLISH);
		Date date;
		try {
			date = oldFormat.parse(src);
			return newFormat.format(date);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";

	}

	public static String date2String(Date date, String pattern) {
		// Without a Locale these use the device default, unlike the methods above that fix
		// English.
		SimpleDateFormat sdf = new SimpleDateFormat(pattern);
		return sdf.format(date);
	}

	public static Date string2Date(String date, String pattern) {
		SimpleDateFormat sdf = new SimpleDateFormat(pattern);
		Date reDate;
		try {
			reDate = sdf.parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
			// A parse failure returns the current time instead of null, which callers cannot tell
			// apart from a real parse.
			reDate = new Date();
		}
		return reDate;
	}

	/**
	 * 获取简单日期格式yyyy-MM-dd HH:mm:ss
	 * 
	 * @return
	 */
	public static String getCurSimpleDate() {
		return getCurDate("yyyy-MM-dd HH:mm:ss");
	}

	/**
	 * 获取系统当前日期
	 * 
	 * @param pattern
	 *            日期格式
	 * @return
	 */
	public static String getCurDate(String pattern) {
		SimpleDateFormat sdf = new SimpleDateFormat(pattern);
		return sdf.format(new Date());
	}

	/**
	 * The day of week, Sunday being 1.
	 */
	public static int getDayOfWeek(long time) {
		Calendar c = Calendar.getInstance();
		c.setTime(new Date(time));
		// Uses the default time zone; CouponUtils maps the same Calendar value so that Monday is 1
		// and Sunday 7.
		return c.get(Calendar.DAY_OF_WEEK);
	}
}
