package com.syralix.vrplayer.util;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.analytics.Analytics;
import com.google.c.a.b_2;
import com.google.c.a.n;

/**
 * Holds the one analytics service of the app, from getInstance until release.
 */
public class AnalyticsTracker
{
	private static AnalyticsTracker instance;
	private Analytics analytics = new Analytics();

	public static synchronized AnalyticsTracker getInstance(Context context)
	{
		if (instance == null)
			instance = new AnalyticsTracker();
		return instance;
	}

	/**
	 * Reports the headset (viewer) whose parameters are in use.
	 */
	public static void sendHmdEvent(n hmd)
	{
		b_2 params = hmd.a();
		Log.i("AnalyticsTracker", "HMD in use: " + params.vendor + " " + params.name);
	}

	public Analytics getAnalytics()
	{
		return analytics;
	}

	/**
	 * The next getInstance starts a new tracker.
	 */
	public synchronized void release()
	{
		instance = null;
	}
}
