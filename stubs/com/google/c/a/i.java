/*
 * Stand-in for the outside headset SDK's eye: its type, 0 for one eye, 1 left, 2 right.
 */
package com.google.c.a;

public class i {

	private final int type;

	i(int type) {
		this.type = type;
	}

	public int a() {
		return type;
	}
}
