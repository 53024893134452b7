package com.syralix.vrplayer.util;

import android.content.Intent;
import android.util.SparseArray;

/**
 * Gives each registered handler its own request code and routes activity results back to it.
 */
public class ActivityResultDispatcher
{
	private SparseArray<ActivityResultCallback> handlers = new SparseArray<ActivityResultCallback>();

	public void registerHandler(ActivityResultCallback handler)
	{
		// Codes start at 1 and follow the order of registration.
		handler.requestCode = handlers.size() + 1;
		handlers.put(handler.requestCode, handler);
	}

	/**
	 * A code no handler owns is ignored.
	 */
	public void dispatchActivityResult(int requestCode, int resultCode, Intent data)
	{
		ActivityResultCallback handler = handlers.get(requestCode);
		if (handler != null)
			handler.onActivityResult(resultCode, data);
	}
}
