/*
 * Turns a "yyyy-MM-dd hh:mm:ss" timestamp, read in the GMT+05:30 zone, into short text relative to
 * now. specificTime creates an instance and calls timeFormatConverter, returning a single space if
 * that throws. Gaps under a day become seconds, minutes or hours. Gaps under two days become
 * "Yesterday," with a 12-hour time and am/pm. Older gaps become a short month, the day and the
 * year. On a parse error the input is returned unchanged.
 */
package com.calrelix.deathwish.utils;

import android.annotation.SuppressLint;

import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

@SuppressLint("DefaultLocale")
public class HandleTime {

	/*************** Format a timestamp as a relative time text **********************/

	@SuppressLint("DefaultLocale")
	public static String specificTime(String mDate) {

		String mTime = " ";
		try {
			mTime = new HandleTime().timeFormatConverter(mDate);
		} catch (Exception e) {
		}
		return mTime;

	}

	@SuppressLint("SimpleDateFormat")
	private String timeFormatConverter(String dateValue) {
		try {

			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
			sdf.setTimeZone(TimeZone.getTimeZone("GMT+05:30"));
			Date date = sdf.parse(dateValue);
			long commentTime = date.getTime();

			// Characters 11 and 12 are the hour field of the "yyyy-MM-dd hh:mm:ss" pattern; hh
			// parses "12" as hour 0, so twelve hours are added back when they read "12".
			if (dateValue.substring(11, 13).equalsIgnoreCase("12")) {
				commentTime += 43200000;
			}

			// Because abs is taken, a future timestamp is also shown as elapsed time. For example,
			// a gap of 5,400,000 ms falls in the hour branch, and integer division gives "1 hour".
			long diff_Time = Math.abs(currentTime() - commentTime);

			if (diff_Time < 60000) {
				dateValue = diff_Time / 1000 + " sec ago";
			} else if ((diff_Time >= 60000) && (diff_Time < 3600000)) {
				dateValue = diff_Time / (60000) + " min";
			} else if ((diff_Time >= 3600000) && (diff_Time < 86400000)) {
				dateValue = diff_Time / (3600000) + " hour";
			} else if ((diff_Time >= 86400000) && (diff_Time < 172800000)) {

				// Hours and minutes come from the Date in the device's default zone, not from the
				// parse zone.
				dateValue = "Yesterday," + " "
						+ getCorrectHourFormat(date.getHours()) + ":"
						+ String.format("%02d", date.getMinutes()) + " " + getAM_PM(date);

			} else {
				dateValue = getMonthForInt(date.getMonth()).substring(0, 3)
						+ " " + date.getDate() + "," + " "
						+ (date.getYear() + 1900) + "";
			}

		} catch (ParseException e) {
			e.printStackTrace();
		}
		return dateValue;
	}

	private long currentTime() {

		Calendar c = Calendar.getInstance();

		TimeZone z = c.getTimeZone();
		int offset = z.getRawOffset();
		if (z.inDaylightTime(new Date())) {
			offset = offset + z.getDSTSavings();
		}
		int offsetHrs = offset / 1000 / 60 / 60;
		int offsetMins = offset / 1000 / 60 % 60;

		c.add(Calendar.HOUR_OF_DAY, -(offsetHrs));
		c.add(Calendar.MINUTE, -(offsetMins));

		Calendar c1 = Calendar.getInstance();

		return c1.getTimeInMillis();
	}

	private int getCorrectHourFormat(int hour) {
		// Maps hour of day to the 12-hour clock: 0 gives 12, 15 gives 3, and 1 to 12 stay as they
		// are.
		return (hour > 0) && (hour <= 12) ? hour : Math.abs(hour - 12);
	}

	private String getAM_PM(Date value) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(value);
		return cal.get(Calendar.AM_PM) == Calendar.PM ? "pm" : "am";
	}

	String getMonthForInt(int num) {
		String month = "wrong";
		DateFormatSymbols dfs = new DateFormatSymbols();
		String[] months = dfs.getMonths();
		// Any index outside 0 to 11 keeps "wrong". Other indexes take the month name from the
		// default locale's symbols.
		if (num >= 0 && num <= 11) {
			month = months[num];
		}
		return month;
	}
}
