package com.syralix.vrplayer.playback;

import android.content.Context;
import android.net.Uri;
import android.view.Surface;

import com.google.android.a.d_2;
import com.google.android.a.e.g;
import com.google.android.a.e_2;
import com.google.android.a.f.m;
import com.google.android.a.i;
import com.google.android.a.l;

/**
 * Represents simple implementation of ExoPlayer (Google).
 *
 */
public class ExoPlayerProvider extends BasePlayer
{

	private Context context;

	private l videoRenderer;
	private i audioRenderer;
	private e_2 player;

	/**
	 * Represents public constructor.
	 * 
	 * @param context is the context, which will be used.
	 */
	public ExoPlayerProvider(Context context)
	{

		this.context = context;
	}

	/*
	 * Seeks video to specified position.
	 */
	@Override
	public void seekTo(int msec)
	{
		if (this.player != null) {

			// The target is clamped to 0..getDuration(). While player.c() reports -1L, the seek
			// goes to 0. Example: msec -500 gives 0.
			long position = player.c() == -1L ? 0L : Math.min(Math.max(0, msec), this.getDuration());

			player.a(position);
		}
	}

	/*
	 * Sets the video surface.
	 */
	@Override
	public void setSurface(Surface surface)
	{
		// set surface
		this.surface = surface;

		// set video surface
		if (videoRenderer != null) {
			// The surface is forwarded only after setDataSource has built videoRenderer. Until then
			// it is stored, and setDataSource passes it on.
			player.a(videoRenderer, 1, this.surface);
		}
	}

	/*
	 * Represents a simple implementation to set media.
	 */
	@Override
	public void setDataSource(String path)
	{
		// user agent
		String userAgent = m.a(this.context, "");

		// allocator
		g allocator = new g(65536);

		// data source
		com.google.android.a.e.i dataSource = new com.google.android.a.e.i(this.context, null, userAgent);

		// sample source
		com.google.android.a.c.g sampleSource = new com.google.android.a.c.g(
				Uri.parse(path),
				dataSource,
				allocator,
				10 * 1024 * 1024);

		// video and audio renderers
		videoRenderer = new l(sampleSource, 1);
		audioRenderer = new i(sampleSource);

		// Every call builds a fresh player and fresh sources; the player of an earlier call is
		// released first.
		if (player != null) {
			player.b();
		}
		player = e_2.b.a(2);

		// set the renderers
		player.a(videoRenderer, audioRenderer);

		// set video surface
		player.a(videoRenderer, 1, surface);

		player.a(new e_2.c() {

			@Override
			public void a()
			{

			}

			@Override
			public void a(d_2 error)
			{
				notifyError(new Exception(error.getMessage(), error));
			}

			@Override
			public void a(boolean playWhenReady, int playbackState)
			{
				// States 3, 4 and 5 map to progress, started and stopped. All other states are
				// ignored.
				switch (playbackState) {
					case 3:

						notifyProgress(player.e());

						break;

					case 4:

						notifyStarted();
						break;

					case 5:

						notifyStopped();
						break;

					default:

						break;
				}
			}

		});

	}

	/**
	 * Checks for playback preparation. The player is always 
	 * reported as prepared.
	 * 
	 * @return true
	 */
	@Override
	public boolean isPrepared()
	{
		// Returns true even before setDataSource.
		return true;
	}

	@Override
	public int getCurrentPosition()
	{

		// Both getters return 0 while there is no player or player.c() reports -1L. The int cast
		// truncates values above Integer.MAX_VALUE, about 24.8 days in milliseconds.
		return (player == null || player.c() == -1L) ? 0 : (int) player.d();
	}

	@Override
	public int getDuration()
	{
		return (player != null && player.c() != -1L) ? (int) player.c() : 0;
	}

	/*
	 * Checks for playback.
	 */
	@Override
	public boolean isPlaying()
	{
		return player == null ? false : player.a();
	}

	/*
	 * Starts media playback.
	 */
	@Override
	public void play()
	{
		if (player != null) {
			player.a(true);
		}
	}

	/*
	 * Pauses media playback.
	 */
	@Override
	public void pause()
	{
		if (player != null) {
			player.a(false);
		}
	}

	/*
	 * Stops media playback.
	 */
	@Override
	public void stop()
	{
		if (player != null) {
			// Rewinds to 0 and pauses. The player stays allocated, unlike after release().
			player.a(0L);
			player.a(false);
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

		if (player != null) {
			player.b();
		}

		// With player null, every other method falls through its null check.
		player = null;

	}

}
