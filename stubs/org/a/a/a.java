/*
 * Stand-in for an unknown outside SDK that the main activity starts at the end of onCreate. What
 * it did is not known, so this stand-in does nothing.
 */
package org.a.a;

import android.app.Activity;

public class a {

	public static void a(Activity activity) {
	}
}
