/*
 * Stand-in for the outside media player library's audio renderer. The player plays the sound of
 * the video renderer's source itself.
 */
package com.google.android.a;

import com.google.android.a.c.g;

public class i {

	public i(g source) {
	}
}
