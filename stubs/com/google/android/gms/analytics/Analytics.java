/*
 * Stand-in for the outside analytics service: it only logs activity start and stop.
 */
package com.google.android.gms.analytics;

import android.app.Activity;
import android.util.Log;

public class Analytics {

	/** Reports the activity's start. */
	public void a(Activity activity) {
		Log.i("Analytics", "start " + activity.getLocalClassName());
	}

	/** Reports the activity's stop. */
	public void c(Activity activity) {
		Log.i("Analytics", "stop " + activity.getLocalClassName());
	}
}
