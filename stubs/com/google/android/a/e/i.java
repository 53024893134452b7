/*
 * Stand-in for the outside media player library's data source: the context that opens local and
 * content URIs and the user agent sent for network ones. No transfer listener is used.
 */
package com.google.android.a.e;

import android.content.Context;

public class i {

	public final Context context;
	public final String userAgent;

	public i(Context context, Object listener, String userAgent) {
		this.context = context;
		this.userAgent = userAgent;
	}
}
