/*
 * Holds one subtitle cue: its start time in milliseconds, its text and an optional end time.
 */
package com.syralix.vrplayer.subtitle;

public class SubtitleCue {

	private long timeMs;
	private long endMs;
	private String text;

	public SubtitleCue( long timeMs, long endMs, String text ) {

		this.timeMs = timeMs;
		this.endMs = endMs;
		this.text = text;
	}
	
	/**
	 * endMs is left at 0 by this constructor.
	 */
	public SubtitleCue( long timeMs, String text ) {

		this.timeMs = timeMs;
		this.text = text;
	}
	
	public long getTimeMs() {
		return timeMs;
	}
	
	public String getText() {
		return text;
	}
	

}
