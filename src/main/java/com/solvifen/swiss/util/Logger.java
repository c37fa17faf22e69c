/*
 * Static logging facade. Every public method funnels into the private log, which sends the message
 * to logcat at a level picked from a character code. When writeToFile is set, log also appends a
 * timestamped line to a daily file under external storage. deleteOldLogs removes only the file
 * dated exactly retentionDays ago, so a day it is not called leaves that day's file behind.
 */
package com.solvifen.swiss.util;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class Logger {
	/**
	 * The logging level, where 'v' is verbose (default), 'e' is error, 'w' is warning, 'd' is debug, 'i' is info. Must be one of these
	 * values: 'e', 'v', 'w', 'd', 'i'.
	 */
	private static char logLevel = 'v';
	/**
	 * Subdirectory of the "swiss" folder on external storage where log files live.
	 */
	private static String logDirName = "log";
	/**
	 * Age in days of the one file that deleteOldLogs removes.
	 */
	private static int retentionDays = 7;
	/**
	 * Appended to the yyyy-MM-dd date to form each daily file name.
	 */
	private static String logFileSuffix = "SabineDemo_log.txt";
	/**
	 * enable
	 */
	public static Boolean enabled = true;
	/**
	 * Write the log output to a file if true.
	 */
	public static Boolean writeToFile = true;
	private static SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

	public static void error(String tag, Object msg) { // error
		// The Object overloads call toString, so a null msg throws NullPointerException.
		log(tag, msg.toString(), 'e');
	}

	public static void e(String tag, String msg) {
		log(tag, msg, 'e');
	}

	public static void e(String msg) {
		log("Logger", msg, 'e');
	}

	public static void warn(String tag, Object msg) { // warning
		log(tag, msg.toString(), 'w');
	}

	public static void w(String tag, String msg) {
		log(tag, msg, 'w');
	}

	public static void info(String tag, Object msg) { // information
		log(tag, msg.toString(), 'i');
	}

	public static void i(String tag, String msg) {
		log(tag, msg, 'i');
	}

	public static void debug(String tag, Object msg) { // debug
		log(tag, msg.toString(), 'd');
	}

	public static void d(String tag, String msg) {
		log(tag, msg, 'd');
	}

	public static void verbose(String tag, Object msg) {

		log(tag, msg.toString(), 'v');
	}

	public static void v(String tag, String msg) {
		log(tag, msg, 'v');
	}

	public static void log(String msg) {
		log("Logger", msg, 'v');
	}

	public static void log(String tag, String msg) {
		log(tag, msg, 'v');
	}

	/**
	 * Write to log
	 */
	private static void log(String tag, String msg, char level) {
		if (enabled) {
			// With logLevel 'v' each level reaches its own Log call. Otherwise a level that does
			// not match falls to the final branch: logLevel 'e' and level 'w' goes to Log.v. Info
			// prints as info only when logLevel is 'd' or 'v'.
			if ('e' == level && ('e' == logLevel || 'v' == logLevel)) {
				Log.e(tag, msg);
			} else if ('w' == level && ('w' == logLevel || 'v' == logLevel)) {
				Log.w(tag, msg);
			} else if ('d' == level && ('d' == logLevel || 'v' == logLevel)) {
				Log.d(tag, msg);
			} else if ('i' == level && ('d' == logLevel || 'v' == logLevel)) {
				Log.i(tag, msg);
			} else {
				Log.v(tag, msg);
			}

			// Writing to file ignores logLevel, so every enabled message is written.
			if (writeToFile) {
				writeEntry(String.valueOf(level), tag, msg);
			}
		}
	}

	private static void writeEntry(String level, String tag, String msg) {
		Date now = new Date();
		// The file is picked by the current date, so entries after midnight start a new file.
		String fileDate = dateFormat.format(now);
		// The four fields are time, level character, tag and message, each separated by four
		// spaces.
		String entry = dateTimeFormat.format(now) + "    " + level + "    " + tag + "    " + msg;

		String logDir = getLogDirectory();
		// An empty path means storage is not mounted, and the entry is dropped silently.
		if (logDir == null || "".equals(logDir)) {
			return;
		}
		try {

			File dir = new File(logDir);
			if (!dir.exists()) {
				// The result of mkdir is not checked. If the directory is still missing, opening
				// the FileWriter throws and is caught below.
				dir.mkdir();
			}
            File file = new File(logDir + File.separator + fileDate + logFileSuffix);
            // Append mode: each entry opens the file, adds one line and closes it.
            FileWriter fw = new FileWriter(file, true);
            BufferedWriter bw = new BufferedWriter(fw);
            bw.write(entry);
            bw.newLine();
            bw.close();
            fw.close();
        } catch (IOException e) {
			e.printStackTrace();
		}
	}

	private static String getLogDirectory() {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			// Builds the external storage root, then swiss, then logDirName.
			String path = Environment.getExternalStorageDirectory() + File.separator + "swiss" + File.separator + logDirName;
			return path;
		} else {
			return "";
		}
	}

	public static void deleteOldLogs() {
		String logPath = getLogDirectory();
		if (logPath == null || "".equals(logPath)) {
			return;
		}
		String date = dateFormat.format(getRetentionDate());
		File fileToDelete = new File(logPath, date + logFileSuffix);
		if (fileToDelete.exists()) {
			fileToDelete.delete();
		}

	}

	private static Date getRetentionDate() {
		Date now = new Date();
		Calendar c = Calendar.getInstance();
		c.setTime(now);

		// Calendar is lenient. Day 3 minus 7 gives -4, which rolls back into the previous month,
		// landing exactly seven days earlier.
		c.set(Calendar.DAY_OF_MONTH, c.get(Calendar.DAY_OF_MONTH) - retentionDays);
		return c.getTime();
	}
}
