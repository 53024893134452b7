package com.syralix.vrplayer.playback;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.TimedText;
import android.util.Log;
import android.view.Surface;

import java.io.IOException;

/**
 * Represents simple implementation of the Android Mediaplayer (Google).
 *
 */
public class MediaPlayerProvider extends BasePlayer
{

	/**
	 * prepared gates seek, play, pause and the position getters. Only onPrepared sets it, and
	 * stop() clears it.
	 */
	private boolean prepared;

	public Context context;
	public MediaPlayer mediaPlayer;

	/**
	 * Represents public constructor.
	 * 
	 * @param context is the context, which will be used.
	 */
	public MediaPlayerProvider(Context context)
	{

		// save context
		this.context = context;

		// android media player
		mediaPlayer = new MediaPlayer();

		// audio stream
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

		// prepared listener
		mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mediaPlayer)
			{
				int duration = mediaPlayer.getDuration();
				int videoWidth = mediaPlayer.getVideoWidth();
				int videoHeight = mediaPlayer.getVideoHeight();

				// Media without a positive duration or video size, such as audio-only files with
				// zero width and height, is stopped instead of marked prepared. notifyStarted
				// fires in both cases.
				if (duration > 0 && videoWidth > 0 && videoHeight > 0) {

					prepared = true;

				} else {
					stop();
				}

				notifyStarted();
			}

		});

		// completion listener
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mediaPlayer)
			{
				notifyStopped();
			}

		});

		// loading progress listener
		mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {

			@Override
			public void onBufferingUpdate(MediaPlayer mp, int percent)
			{
				// percent is the buffered share, from 0 to 100, and is passed on as progress.
				notifyProgress(percent);
			}
		});

		// video size listener
		mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {

			@Override
			public void onVideoSizeChanged(MediaPlayer mp, int width, int height)
			{
				notifyVideoSizeChanged(width, height);
			}

		});

		// subtitle
		mediaPlayer.setOnTimedTextListener(new MediaPlayer.OnTimedTextListener() {

			@Override
			public void onTimedText(MediaPlayer mp, TimedText text)
			{
				if (text != null) {

					try {

						String data = text.getText();

						// Only non-null text is forwarded. Exceptions from TimedText are logged
						// and dropped.
						if (data != null) {
							notifyMessage(data);
						}

					} catch (Exception e) {
						Log.e("MediaPlayerProvider", e.getMessage(), e);
					}
				}
			}

		});

		// info listener
		mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {

			@Override
			public boolean onInfo(MediaPlayer mp, int what, int extra)
			{
				// Returning false marks info events as unhandled.
				return false;
			}
		});

		// error listener
		mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

			@Override
			public boolean onError(MediaPlayer mp, int what, int extra)
			{
				String result = "A problem occured with the Mediaplayer";

				// set what code
				switch (what) {
					case MediaPlayer.MEDIA_ERROR_UNKNOWN:
						result += ": Unknown error";
						break;

					case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
						result += ": Server died";
						break;

					default:
						break;
				}

				// set extra code
				switch (extra) {
					// -2147483648 equals Integer.MIN_VALUE.
					case -2147483648:
						result += " (Low level system error)";
						break;

					case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
						result += " (Unsupported)";
						break;

					case MediaPlayer.MEDIA_ERROR_MALFORMED:
						result += " (Malformed)";
						break;

					case MediaPlayer.MEDIA_ERROR_IO:
						result += " (I/O)";
						break;

					case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
						result += " (Timeout)";
						break;

					default:
						break;
				}

				notifyError(new Exception(result));

				// Returning false makes MediaPlayer also call the completion listener, so
				// notifyStopped follows notifyError.
				return false;
			}
		});
	}

	/*
	 * Seeks video to specified position.
	 */
	@Override
	public void seekTo(int msec)
	{
		// Seeks are ignored until the player is prepared with a positive duration. msec is passed
		// through without clamping.
		if (mediaPlayer != null && prepared && mediaPlayer.getDuration() > 0) {
			this.mediaPlayer.seekTo(msec);
		}
	}

	/*
	 * Sets the video surface.
	 */
	@Override
	public void setSurface(Surface surface)
	{
		this.surface = surface;
		// A null surface detaches the video output.
		this.mediaPlayer.setSurface(this.surface);
	}

	/*
	 * Represents a simple implementation to set media.
	 */
	@Override
	public void setDataSource(String path)
	{
		if (this.mediaPlayer != null) {

			try {

				// reset() returns the player to idle, so a new source can be set after earlier
				// playback or an error. prepareAsync completes in onPrepared.
				this.mediaPlayer.reset();
				this.mediaPlayer.setDataSource(path);
				this.mediaPlayer.prepareAsync();

			} catch (IllegalArgumentException e) {

				// Every failure, whatever its type, is reported through notifyError and never
				// rethrown.
				notifyError(e);

			} catch (SecurityException e) {

				notifyError(e);

			} catch (IllegalStateException e) {

				notifyError(e);

			} catch (IOException e) {

				notifyError(e);

			} catch (Exception e) {

				notifyError(e);
			}
		}
	}

	/**
	 * Check for playback preparation.
	 * 
	 * @return true if playback is already prepared 
	 * or false otherwise.
	 */
	@Override
	public boolean isPrepared()
	{
		return prepared;
	}

	/*
	 * Returns the current playback position.
	 */
	@Override
	public int getCurrentPosition()
	{
		int result = 0;

		try {

			// check for null
			if (this.mediaPlayer != null && prepared) {

				result = this.mediaPlayer.getCurrentPosition();
			}

		} catch (Exception e) {
		}

		return result;
	}

	/*
	 * Returns the media duration.
	 */
	@Override
	public int getDuration()
	{
		int result = 0;

		try {

			// check for null
			if (this.mediaPlayer != null && prepared) {

				result = this.mediaPlayer.getDuration();
			}

		} catch (Exception e) {
		}

		return result;
	}

	/*
	 * Checks for playback.
	 */
	@Override
	public boolean isPlaying()
	{
		return (this.mediaPlayer != null && prepared) ? this.mediaPlayer.isPlaying() : false;
	}

	/*
	 * Starts media playback.
	 */
	@Override
	public void play()
	{
		// check for null
		if (this.mediaPlayer != null && prepared) {

			this.mediaPlayer.start();
		}
	}

	/*
	 * Pauses media playback.
	 */
	@Override
	public void pause()
	{
		// check for null
		if (this.mediaPlayer != null && prepared && this.mediaPlayer.isPlaying()) {

			this.mediaPlayer.pause();
		}

	}

	/*
	 * Stops media playback.
	 */
	@Override
	public void stop()
	{
		// prepared is cleared even when nothing is playing, so the gated calls stay inactive until
		// the next onPrepared.
		prepared = false;

		// check for null
		if (this.mediaPlayer != null && this.mediaPlayer.isPlaying()) {

			this.mediaPlayer.stop();
		}

	}

	/*
	 * Represents removal of references to avoid memory leaks.
	 */
	@Override
	public void release()
	{
		// release player
		super.release();

		if (this.mediaPlayer != null) {

			this.mediaPlayer.release();
		}

		this.mediaPlayer.release();

	}

}
