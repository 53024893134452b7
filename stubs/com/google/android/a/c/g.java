/*
 * Stand-in for the outside media player library's sample source: the media URI and the data
 * source that reads it. The player buffers for itself, so the allocator and size are not used.
 */
package com.google.android.a.c;

import android.net.Uri;

import com.google.android.a.e.i;

public class g {

	public final Uri uri;
	public final i dataSource;

	public g(Uri uri, i dataSource, com.google.android.a.e.g allocator, int bufferSize) {
		this.uri = uri;
		this.dataSource = dataSource;
	}
}
