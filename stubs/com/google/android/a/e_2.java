/*
 * Stand-in for the outside media player library's player. It hands the work on to
 * android.media.MediaPlayer and reports the library's states to its listeners: 3 buffering,
 * 4 ready, 5 ended.
 */
package com.google.android.a;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class e_2 {

	/**
	 * Builds players.
	 */
	public static final class b {
		/** A player for the given number of renderers. */
		public static e_2 a(int rendererCount) {
			return new e_2();
		}
	}

	/**
	 * Player events.
	 */
	public interface c {
		/** The play-when-ready flag took effect. */
		void a();
		/** Playback failed. */
		void a(d_2 error);
		/** The play-when-ready flag or the state changed. */
		void a(boolean playWhenReady, int playbackState);
	}

	private final MediaPlayer media = new MediaPlayer();
	private final List<c> listeners = new ArrayList<>();
	private boolean prepared, playWhenReady;
	private int bufferedPercent;

	private e_2() {
		media.setOnPreparedListener(mp -> {
			prepared = true;
			if (playWhenReady)
				media.start();
			notifyState(4);
		});
		media.setOnInfoListener((mp, what, extra) -> {
			if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START)
				notifyState(3);
			else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END)
				notifyState(4);
			return false;
		});
		media.setOnBufferingUpdateListener((mp, percent) -> bufferedPercent = percent);
		media.setOnCompletionListener(mp -> notifyState(5));
		media.setOnErrorListener((mp, what, extra) -> {
			notifyError(new d_2("Media player error " + what + " (" + extra + ")"));
			return true;
		});
	}

	/**
	 * Prepares playback of the video renderer's source; the audio renderer plays the same source.
	 */
	public void a(l video, i audio) {
		com.google.android.a.c.g source = video.source;
		try {
			media.setDataSource(source.dataSource.context, source.uri,
					Collections.singletonMap("User-Agent", source.dataSource.userAgent));
			media.prepareAsync();
		} catch (Exception e) {
			// Reported later, as the library does, so listeners added after this call hear it.
			new Handler(Looper.getMainLooper()).post(() -> notifyError(new d_2(e)));
		}
	}

	/**
	 * Sends a message to a renderer: message 1 sets the video surface.
	 */
	public void a(l target, int message, Object value) {
		if (message == 1)
			media.setSurface((Surface) value);
	}

	public void a(c listener) {
		listeners.add(listener);
	}

	/** Plays when ready (true) or pauses (false). */
	public void a(boolean playWhenReady) {
		this.playWhenReady = playWhenReady;
		if (!prepared)
			return;
		if (playWhenReady)
			media.start();
		else if (media.isPlaying())
			media.pause();
	}

	/** The play-when-ready flag. */
	public boolean a() {
		return playWhenReady;
	}

	/** Seeks to the position in milliseconds. */
	public void a(long position) {
		if (prepared)
			media.seekTo((int) position);
	}

	public void b() {
		prepared = false;
		media.release();
	}

	/** The length in milliseconds, -1 while unknown. */
	public long c() {
		return prepared ? media.getDuration() : -1L;
	}

	/** The position in milliseconds. */
	public long d() {
		return prepared ? media.getCurrentPosition() : 0L;
	}

	/** The buffered share, 0 to 100. */
	public int e() {
		return bufferedPercent;
	}

	private void notifyState(int state) {
		for (c listener : listeners)
			listener.a(playWhenReady, state);
	}

	private void notifyError(d_2 error) {
		for (c listener : listeners)
			listener.a(error);
	}
}
