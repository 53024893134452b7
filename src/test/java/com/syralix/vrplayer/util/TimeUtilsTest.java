/*
 * Pins the clock texts of TimeUtils. Formatting gives mm:ss below an hour and h:mm:ss from an hour
 * up. Parsing reads hh:mm:ss with a fraction and with surrounding spaces.
 */
package com.syralix.vrplayer.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The progress texts' and cue times' formats.
 */
public class TimeUtilsTest {

	@Test
	public void formatsAndParsesClockTexts() {
		assertEquals("00:00", TimeUtils.formatDuration(0));
		// Milliseconds are truncated, so 59999 ms gives 00:59, not 01:00.
		assertEquals("00:59", TimeUtils.formatDuration(59999));
		assertEquals("01:05", TimeUtils.formatDuration(65000));
		assertEquals("59:59", TimeUtils.formatDuration(3599000));
		assertEquals("1:00:00", TimeUtils.formatDuration(3600000));
		assertEquals("12:02:03", TimeUtils.formatDuration(43323000));

		assertEquals(65000, TimeUtils.parseDuration("00:01:05"));
		assertEquals(3723500, TimeUtils.parseDuration(" 01:02:03.5 "));
	}

	@Test(expected = NumberFormatException.class)
	public void rejectsOtherText() {
		TimeUtils.parseDuration("1m05");
	}
}
