package com.syralix.vrplayer.util;

import android.app.Activity;
import android.view.View;

/**
 * Keeps the activity full screen, with the system bars hidden in sticky immersive mode.
 */
public class ImmersiveModeHelper
{
	private Activity activity;

	public ImmersiveModeHelper(Activity activity)
	{
		this.activity = activity;
	}

	public void hideSystemUi()
	{
		activity.getWindow().getDecorView().setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
				| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_FULLSCREEN
				| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
	}
}
