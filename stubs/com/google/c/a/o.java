/*
 * Stand-in for the outside headset SDK's head transform. The SDK reads no sensors here, so the
 * head view is the identity (head tracking comes from the org.b.a.a providers).
 */
package com.google.c.a;

import android.opengl.Matrix;

public class o {

	/** Writes the 4x4 head view matrix at offset. */
	public void a(float[] matrix, int offset) {
		Matrix.setIdentityM(matrix, offset);
	}
}
