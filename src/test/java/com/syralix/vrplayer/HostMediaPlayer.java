package com.syralix.vrplayer;

import android.media.MediaPlayer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The host's media decoding: Robolectric's MediaPlayer, which reports a video size and gives every
 * data source the duration served here.
 */
@Implements(MediaPlayer.class)
public class HostMediaPlayer extends ShadowMediaPlayer {

	/**
	 * Every data source opened from now on lasts duration milliseconds.
	 */
	public static void serve(final int duration) {
		setMediaInfoProvider(dataSource -> new MediaInfo(duration, 0));
	}

	@Implementation
	@Override
	protected int getVideoWidth() {
		return 1920;
	}

	@Implementation
	@Override
	protected int getVideoHeight() {
		return 960;
	}
}
