package com.syralix.vrplayer.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

/**
 * Starts the headset set-up: a QR code scanner app reads the code printed on the viewer.
 */
public class HmdScanner
{
	public static void scan(Context context)
	{
		Intent intent = new Intent("com.google.zxing.client.android.SCAN");
		intent.putExtra("SCAN_MODE", "QR_CODE_MODE");
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(context, "No QR code scanner is installed", Toast.LENGTH_LONG).show();
		}
	}
}
