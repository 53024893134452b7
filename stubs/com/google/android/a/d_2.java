/*
 * Stand-in for the outside media player library's playback error.
 */
package com.google.android.a;

public class d_2 extends Exception {

	public d_2(String message) {
		super(message);
	}

	public d_2(Throwable cause) {
		super(cause);
	}
}
