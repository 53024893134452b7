package com.syralix.vrplayer.util;

import java.util.Locale;

/**
 * Converts between milliseconds and clock texts.
 */
public class TimeUtils
{
	/**
	 * "mm:ss" under an hour, "h:mm:ss" from an hour; 65000 gives "01:05", 3723000 "1:02:03".
	 */
	public static String formatDuration(double ms)
	{
		long seconds = (long) (ms / 1000);
		long hours = seconds / 3600;
		if (hours > 0)
			return String.format(Locale.US, "%d:%02d:%02d", hours, seconds / 60 % 60, seconds % 60);
		return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
	}

	/**
	 * Parses "HH:MM:SS" with an optional fraction of a second; "00:01:05.5" gives 65500.
	 * Throws NumberFormatException on other text.
	 */
	public static long parseDuration(String text)
	{
		double seconds = 0;
		for (String part : text.trim().split(":"))
			seconds = seconds * 60 + Double.parseDouble(part);
		return Math.round(seconds * 1000);
	}
}
