/*
 * Stand-in for the outside media player library's buffer allocator. The player buffers for
 * itself, so the segment size is not used.
 */
package com.google.android.a.e;

public class g {

	public g(int segmentSize) {
	}
}
