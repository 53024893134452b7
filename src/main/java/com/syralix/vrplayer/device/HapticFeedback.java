/*
 * Gives a short vibration as feedback on two player events: a change of menu visibility, whether
 * shown or hidden, and a viewport reset. The constructor checks its arguments for null, fetches
 * the system vibrator, then registers a settings listener plus player and viewport listeners,
 * which all use the same vibrator field. stopVibration cancels a running pulse and drops that
 * reference.
 */
package com.syralix.vrplayer.device;

import android.app.Activity;
import android.content.Context;
import android.os.Vibrator;

import com.syralix.vrplayer.core.MainController;
import com.syralix.vrplayer.preferences.AppSettings;

public class HapticFeedback
{

	/**
	 * Pulse length in milliseconds for both feedback callbacks; being static, it is shared by
	 * every instance.
	 */
	private static int vibrationMs = 40;

	private Activity activity;
	private MainController controller;
	private AppSettings settings;

	private Vibrator vibrator;

	public HapticFeedback(Activity activity, MainController controller, AppSettings config)
	{

		if (activity == null) {

			throw new IllegalArgumentException("activity parameter cannot be null");
		}

		if (controller == null) {

			throw new IllegalArgumentException("controller parameter cannot be null");
		}

		if (config == null) {

			throw new IllegalArgumentException("config parameter cannot be null");
		}

		this.activity = activity;
		this.controller = controller;
		this.settings = config;

		this.initVibrator();

		this.registerListeners();
		this.onConfigChanged();

	}

	private void initVibrator()
	{

		vibrator = (Vibrator) this.activity.getSystemService(Context.VIBRATOR_SERVICE);
	}

	private void registerListeners()
	{

		this.settings.addChangeListener(new AppSettings.ChangeListener() {

			@Override
			public void onChanged()
			{

				onConfigChanged();
			}

		});

		// Of all the player callbacks only onMenuChanged acts, and it pulses for any value of
		// visible.
		this.controller.addPlayerListener(new MainController.PlayerListener() {

			@Override
			public void onMediaReady()
			{
			}

			@Override
			public void onMediaPathChanged(String mediaPath)
			{
			}

			@Override
			public void onVrModeChanged(boolean vrMode)
			{
			}

			@Override
			public void onControlsVisibilityChanged(boolean visible)
			{
			}

			@Override
			public void onPassthroughChanged(boolean passthrough)
			{
			}

			@Override
			public void onProjectionXChanged(int projection)
			{
			}

			@Override
			public void onProjectionYChanged(int projection)
			{
			}

			@Override
			public void onMenuChanged(boolean visible)
			{

				vibrator.vibrate(vibrationMs);
			}

		});

		// Zoom and pan stay silent; only a reset gives a pulse.
		this.controller.addViewportListener(new MainController.ViewportListener() {

			@Override
			public void onViewportZoom(float multiplier)
			{
			}

			@Override
			public void onViewportPan(float pitch, float yaw)
			{
			}

			@Override
			public void onViewportReset()
			{

				vibrator.vibrate(vibrationMs);
			}

		});

	}

	private void onConfigChanged()
	{

	}

	/**
	 * Cancels a vibration in progress, then clears the field; a repeat call finds null and does
	 * nothing.
	 */
	public void stopVibration()
	{

		if (this.vibrator != null) {

			this.vibrator.cancel();
		}

		this.vibrator = null;
	}
}
