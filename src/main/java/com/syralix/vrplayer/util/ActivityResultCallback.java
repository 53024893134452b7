package com.syralix.vrplayer.util;

import android.content.Intent;

/**
 * Receives the result of an activity started with its own request code.
 */
public abstract class ActivityResultCallback
{
	/**
	 * Assigned by ActivityResultDispatcher.registerHandler; pass it to startActivityForResult.
	 */
	protected int requestCode;

	public abstract void onActivityResult(int resultCode, Intent intent);
}
