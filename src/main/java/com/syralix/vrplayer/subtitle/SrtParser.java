package com.syralix.vrplayer.subtitle;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import com.syralix.vrplayer.util.TimeUtils;

public class SrtParser {

	/**
	 * Reads blocks of "n", "HH:MM:SS,mmm --> HH:MM:SS,mmm" and text lines, ended by a blank line.
	 * Each block gives a cue at its start time (lines joined with "<br>", as the subtitle view
	 * renders its text as HTML) and an empty cue at its end time, which clears the text until the
	 * next cue. Any exception ends parsing, and the cues collected so far are returned.
	 */
	public static ArrayList<SubtitleCue> parseFile( String location ) {

		ArrayList<SubtitleCue> lines = new ArrayList<SubtitleCue>();

		try {
			BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(location), "UTF-8"));
			String line;
			long start = -1;
			long end = 0;
			String text = null;

			while ((line = br.readLine()) != null) {
				line = line.replace("\uFEFF", "").trim();

				if ( line.contains("-->") ) {
					String[] times = line.split("-->");
					start = parseTime(times[0]);
					end = parseTime(times[1]);
					text = null;
				} else if ( start != -1 && !line.isEmpty() ) {
					text = (text == null) ? line : text + "<br>" + line;
				} else if ( start != -1 ) {
					// A blank line closes the block.
					addCue(lines, start, end, text);
					start = -1;
				}
			}
			if ( start != -1 )
				addCue(lines, start, end, text);

			br.close();

		} catch (Exception e) {
			System.err.println(e);
		}

		return lines;
	}

	private static void addCue( ArrayList<SubtitleCue> lines, long start, long end, String text ) {
		lines.add( new SubtitleCue( start, end, text == null ? "" : text ) );
		lines.add( new SubtitleCue( end, "" ) );
	}

	/**
	 * "00:01:05,500" gives 65500 ms.
	 */
	private static long parseTime( String time ) {
		return TimeUtils.parseDuration( time.replace(',', '.') );
	}
}
