/*
 * Stand-in for the outside media player library's video renderer: it names the source the player
 * plays. Scaling is left to the surface.
 */
package com.google.android.a;

import com.google.android.a.c.g;

public class l {

	public final g source;

	public l(g source, int scalingMode) {
		this.source = source;
	}
}
