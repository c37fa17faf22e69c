package com.torbelio.library.util;

import android.annotation.SuppressLint;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Every formatting method builds its own SimpleDateFormat, so no formatter state is shared between
 * calls or threads. Unless a pattern sets a zone, output follows the device's default time zone.
 */
public class TimeUtils {
	
	// Time in mm:ss format
	public static String formatMmSs(long ms) {
		// Minutes are not wrapped into hours, so 3,725,000 ms gives "62:05".
		long totalSec = ms / 1000;
		long mins = totalSec / 60;
		long secs = totalSec % 60;
		return String.format("%02d:%02d", mins, secs);
	}

	// Get current date in yyyy-MM-dd format
	public static String getTodayDate() {
		// No locale is passed, so the device's default locale and time zone apply.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date currentDate = new Date();
		String dateText = sdf.format(currentDate);
		return dateText;
	}
	
	// Get current time/date in the given pattern
	public static String formatCurrentTime(String patternString) {
		Date _date = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat(patternString, Locale.getDefault());
		String timeString = sdf.format(_date);
		return timeString;
	}
	
	
	public static String getCurrentDateTime() {
		// The pattern has two spaces between date and time, unlike the single space used by
		// convertIsoToLocal.
		return formatCurrentTime("yyyy-MM-dd  HH:mm:ss");	
	}
	
	// Formats a positive timestamp with the given pattern, otherwise returns ""
	@SuppressLint("SimpleDateFormat")
	public static String formatTimestamp(long timestamp, String patternString) {
		// Zero and negative timestamps give "", as does a failure while formatting.
		String result = "";
		if ( timestamp > 0 ) {
			// The pattern is compiled before the try block, so an invalid pattern is not turned
			// into "".
			SimpleDateFormat formatter = new SimpleDateFormat(patternString); 
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(timestamp);
			try {
				result = formatter.format(calendar.getTime());
			} catch (Exception e) {
				result = "";
			}
		}
		return result;
	}
	

	public static String formatDate(long timestamp) {
		// Unlike formatTimestamp, zero and negative values are formatted too. For example, 0 gives
		// the epoch date as seen in the device time zone.
		Date mydate = new Date(timestamp);
		String patternString = "yyyy-MM-dd";
		SimpleDateFormat sdf = new SimpleDateFormat(patternString);
		String datestring = sdf.format(mydate);
		return datestring;
	}
	

	public static String formatYearMonth(long timestamp) {
		Date mydate = new Date(timestamp);
		String patternString = "yyyy-MM";
		SimpleDateFormat sdf = new SimpleDateFormat(patternString);
		String datestring = sdf.format(mydate);
		return datestring;
	}
	

	public static Date parseDateTime(String dateString) {
		ParsePosition position = new ParsePosition(0);
		String patternString = "yyyy-MM-dd HH:mm";
		SimpleDateFormat sdf = new SimpleDateFormat(patternString);  
		// This overload returns null instead of throwing when the start of the text does not
		// match. Text after the minutes is ignored.
		Date srcDate = sdf.parse(dateString, position);
		return srcDate;
	}
	

	public static String formatTwoDecimals(double filesize) {
		int quotient = (int) filesize;
		int remainder = (int) (100 * (filesize - quotient) + 0.5);
		// Adjust
		if ( remainder >= 100 ) {
			quotient ++;
			remainder -= 100;
			if ( remainder < 10 ) {
				remainder *= 10;
			}
		}
		// Pad the fraction to two digits
		if ( remainder < 10 ) {
			return quotient + ".0" + remainder;
		} else {
			return quotient + "." + remainder;
		}
	}
	
	/**
	 * Format time string, ms is in milliseconds
	 */
	public static String formatHoursMinutesSeconds(long ms) {
		// For example, 3,725,000 ms gives "01:02:05". Hours of 100 or more print with three or
		// more digits.
		int seconds = (int) (ms / 1000);
		int minutes = seconds/60;
		int hours = minutes/60;
		String hourString = "";
		if ( hours >= 0 && hours < 10 ) {
			hourString = "0";
		}
		hourString += hours + ":";
		// Minutes wrap only when there are hours
		if ( hours > 0 ) { minutes = minutes % 60; }
		String minuteString = "";
		if ( minutes >= 0 && minutes < 10 ) {
			minuteString = "0";
		}
		minuteString = hourString + minuteString + minutes + ":";
		seconds = seconds %60;
		String secondString = "";
		if ( seconds >= 0 && seconds < 10 ) {
			secondString = "0";
		}
		secondString = minuteString + secondString + seconds;
		return secondString;
	}

	/**
	 * Format a number of milliseconds into hours, minutes and seconds
	 * @param timeInMillis
	 * The number of milliseconds
	 * @return
	 * A string formatted as 12h34m56s
	 */
	public static String formatMillisAsHms(long timeInMillis) {
		// Lengths of 100 hours or more are reduced by 100 hours
		final long MILLIS_IN_HOURS = 1000*60*60;
		final long MILLIS_IN_MINUTES = 1000*60;
		long millis = timeInMillis;
		if (timeInMillis >= 100*MILLIS_IN_HOURS) {
			millis -= 100*MILLIS_IN_HOURS;
		}
		long hours = millis / MILLIS_IN_HOURS;
		String hourString = (hours < 10) ? "0"+hours : ""+hours;
		millis -= hours * MILLIS_IN_HOURS;
		long minutes = millis / MILLIS_IN_MINUTES;
		String minuteString = (minutes < 10) ? "0"+minutes : ""+minutes;
		millis -= minutes * MILLIS_IN_MINUTES;
		long seconds = (millis / 1000);
		String secondString = (seconds < 10) ? "0"+seconds : ""+seconds;
		String trackTimeString = ""+hourString+"h"+minuteString+"m"+secondString+"s";
		return trackTimeString;
	}

	/**
	 * Format a number of milliseconds into hours, minutes and seconds
	 * @param timeInMillis
	 * The number of milliseconds
	 * @return
	 * A string formatted as 12:34:56
	 */
	public static String formatClock(long timeInMillis) {
		// Lengths of 100 hours or more are reduced by 100 hours
		final long MILLIS_IN_HOURS = 1000*60*60;
		final long MILLIS_IN_MINUTES = 1000*60;
		long millis = timeInMillis;
		if (timeInMillis >= 100*MILLIS_IN_HOURS) {
			millis -= 100*MILLIS_IN_HOURS;
		}
		long hours = millis / MILLIS_IN_HOURS;
		String hourString = (hours < 10) ? "0"+hours : ""+hours;
		millis -= hours * MILLIS_IN_HOURS;
		long minutes = millis / MILLIS_IN_MINUTES;
		String minuteString = (minutes < 10) ? "0"+minutes : ""+minutes;
		millis -= minutes * MILLIS_IN_MINUTES;
		long seconds = (millis / 1000);
		String secondString = (seconds < 10) ? "0"+seconds : ""+seconds;
		String trackTimeString = ""+hourString+":"+minuteString+":"+secondString+"";
		return trackTimeString;
	}

	/**
	 * Format a number of milliseconds into hours, minutes and seconds
	 * @param timeInMillis
	 * The number of milliseconds
	 * @return
	 * A string formatted as 12:34:56, or 34:56 when there are no hours
	 */
	public static String formatClockOptionalHours(long timeInMillis) {
		// Lengths of 100 hours or more are reduced by 100 hours
		final long MILLIS_IN_HOURS = 1000*60*60;
		final long MILLIS_IN_MINUTES = 1000*60;
		long millis = timeInMillis;
		if (timeInMillis >= 100*MILLIS_IN_HOURS) {
			millis -= 100*MILLIS_IN_HOURS;
		}
		// Hours are only shown when non-zero
		long hours = millis / MILLIS_IN_HOURS;
		String hourString = null;
		if (hours != 0) {
			hourString = (hours < 10) ? "0"+hours : ""+hours;
		}
		millis -= hours * MILLIS_IN_HOURS;
		long minutes = millis / MILLIS_IN_MINUTES;
		String minuteString = (minutes < 10) ? "0"+minutes : ""+minutes;
		millis -= minutes * MILLIS_IN_MINUTES;
		long seconds = (millis / 1000);
		String secondString = (seconds < 10) ? "0"+seconds : ""+seconds;
		String trackTimeString = null;
		if (hourString == null) {
			trackTimeString = ""+minuteString+":"+secondString+"";
		} else {
			trackTimeString = ""+hourString+":"+minuteString+":"+secondString+"";
		}
		return trackTimeString;
	}

	// Milliseconds to mm:ss
	public static String formatMsAsMinSec(int ms) {
		int remainder = ms;
		int hours = ms / 1000 /60 /60;
		remainder = ms - hours *60 *60 * 1000;
		int minutes = remainder / 1000 / 60;
		remainder = remainder - minutes * 60 * 1000;
		int seconds = remainder / 1000;
		if (seconds >= 60) {
			seconds = seconds % 60;
			minutes += seconds / 60;
		}
		if ( minutes >= 60 ) {
			minutes = minutes % 60;
			hours += minutes/60;
		}
		String hourString =  hours < 10 ? "0" + hours : "" + hours;
		String minuteString = minutes < 10 ? "0" + minutes : "" + minutes;
		String secondString = seconds < 10 ? "0" + seconds : "" + seconds;
		return minuteString +":"+secondString;
	}

	// Seconds to "00h00m00s"
	public static String formatSecondsAsHms(long xseconds) {
		long remainder = xseconds;
		long hours = remainder / 60 / 60;
		remainder = xseconds - hours * 60 * 60;
		long minutes = remainder / 60;
		long seconds = xseconds;
		if (seconds >= 60) {
			seconds = seconds % 60;
			minutes += seconds / 60;
		}
		if (minutes >= 60) {
			minutes = minutes % 60;
			hours += minutes / 60;
		}
		String hourString = hours < 10 ? "0" + hours : "" + hours;
		String minuteString = minutes < 10 ? "0" + minutes : "" + minutes;
		String secondString = seconds < 10 ? "0" + seconds : "" + seconds;
		return hourString + "h" + minuteString + "m" + secondString + "s";
	}

	/** Timestamp: "yyyy-MM-dd'T'HH:mm:ss" */
	public static String getUtcIsoTimestamp() {
		Date dt = new Date();
		String patternString = "yyyy-MM-dd'T'HH:mm:ss";
		SimpleDateFormat sdf = new SimpleDateFormat(patternString);
		// The output has no zone suffix, so readers must already know it is UTC. convertIsoToLocal
		// reads this same form back.
		TimeZone utc = TimeZone.getTimeZone("GMT");
		sdf.setTimeZone(utc);
		return sdf.format(dt);
	}

	/**
	 * Convert from UTC to local
	 */
	public static String convertIsoToLocal(String dateString) {
		// Returns null for null input and for text that cannot be parsed.
		if (dateString == null) {
			return null;
		}
		String result = null;
		try {
			// Parse the date string as UTC
			String myFormatString = "yyyy-MM-dd'T'HH:mm:ss";
			SimpleDateFormat df = new SimpleDateFormat(myFormatString);
			TimeZone gmt = TimeZone.getTimeZone("GMT");
			df.setTimeZone(gmt);
			// Only the start of the string must match, so trailing text after the seconds is
			// ignored.
			Date gmtdate = df.parse(dateString);
			// Print out the date in the local time zone
			SimpleDateFormat proform = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String text = proform.format(gmtdate);
			result = text;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public static String[] splitWords(String filename) {
		String[] filenameSegments = null;
		if ( filename != null ) {
			// Runs of spaces produce empty entries between them, and trailing empty entries are
			// dropped.
			filenameSegments = filename.split(" ");
		}
		return filenameSegments;
	}
	
	public static String stripExtension(String filename) {
		String strippedname = filename;
		if ( strippedname != null && strippedname.length() > 0) {
			try {
				// Only the last dot counts, so "a.tar.gz" gives "a.tar". A name with no dot is
				// returned unchanged, and ".bashrc" gives "".
				int dotindex = strippedname.lastIndexOf('.');
				if ( dotindex > -1 && dotindex < filename.length() ) {
					strippedname = strippedname.substring(0, dotindex);
				}
			} catch (Exception e) {
				e.printStackTrace();
				strippedname = "";
			}
		}
		return strippedname;
	}

	/**
	 * Get duration in milliseconds from a time string
	 * @param time_formatted
	 * Format: "00:00:00.000"
	 */
	public static long parseTimeToMillis(String time_formatted) {
		long durationMs = 0;
		if (time_formatted == null || time_formatted.equals("")) {
			return 0;
		}
		try {
			// Expected format HH:MM:SS.sss
			String[] hms = time_formatted.split(":");
			// Split seconds from milliseconds
			String[] ss = hms[2].split("\\.");
			// For example, "01:02:03.450" gives 3723 * 1000 + 450 = 3,723,450.
			long hours = Long.valueOf(hms[0]);
			long mins = Long.valueOf(hms[1]);
			long secs = Long.valueOf(ss[0]);
			// The fraction is added as a plain millisecond count, so it must have three digits:
			// "00:01:02.500" gives 62,500.
			long mss = Long.valueOf(ss[1]);
			// Convert to seconds
			long seconds = hours*60*60 + mins*60 + secs;
			// Convert to milliseconds
			durationMs = seconds*1000 + mss;
		} catch (Exception e) {
			// Any malformed input, such as a missing fraction or a non-number, ends here with
			// durationMs still 0, so the result is 0.
			e.printStackTrace();
			// Sanity check
			if (durationMs <= 0) {
				return 0;
			}
		}
		return durationMs;
	}

	// Guards against repeated clicks within thresholdMs
	public static boolean isThrottledA(long thresholdMs) {
		long currentTimeMs = System.currentTimeMillis();
		// First interval is always false
		long timeSinceLastRequest = currentTimeMs - throttleTimeA;
		// If the clock moves backwards, the difference is negative, so the call is accepted and
		// resets the timestamp.
		if (0 < timeSinceLastRequest && timeSinceLastRequest < thresholdMs) {
			return true;
		}
		// Only accepted calls move the timestamp, so the window is measured from the last accepted
		// call, not the last attempt. The timestamp is static and shared by every caller of this
		// method.
		throttleTimeA = currentTimeMs;
		return false;
	}
	// Separate timestamps for two independent throttles
	private static long throttleTimeA;
	private static long throttleTimeB;
	public static boolean isThrottledB(long thresholdMs) {
		long currentTimeMs = System.currentTimeMillis();
		// First interval is always false
		long timeSinceLastRequest = currentTimeMs - throttleTimeB;
		if (0 < timeSinceLastRequest && timeSinceLastRequest < thresholdMs) {
			return true;
		}
		throttleTimeB = currentTimeMs;
		return false;
	}

	public static String formatTimeOfDay(Date d) {
		String timeString = "";
		// A null date gives "".
		if (d != null) {
			try {
				SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
				timeString = format.format(d);
			} catch (Exception e) {}
		}
		return timeString;
	}

}
