/*
 * Holds one subtitle cue as a start time and its text, both fixed at construction and read through
 * getters.
 */
package com.syralix.vrplayer.device;

/**
 * Represents a single timed subtitle cue.
 *
 */
public class SubtitleCue
{

	private long time;
	private long duration;
	private String text;

	public SubtitleCue(long time, long duration, String text)
	{
		this.time = time;
		this.duration = duration;
		this.text = text;
	}

	public long getTime()
	{
		return this.time;
	}

	public String getText()
	{
		return this.text;
	}

}
