/*
 * Stand-in for the outside media player library's utilities.
 */
package com.google.android.a.f;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public class m {

	/** The user agent: application name, app version and Android release. */
	public static String a(Context context, String applicationName) {
		String version = "?";
		try {
			version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// unknown version
		}
		return applicationName + "/" + version + " (Linux;Android " + Build.VERSION.RELEASE + ")";
	}
}
