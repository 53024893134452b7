/*
 * Stand-in for the outside orientation library's matrix helpers (4x4, column-major), handed on to
 * android.opengl.Matrix.
 */
package org.b.a.b;

import android.opengl.Matrix;

public class a {

	/** Sets the matrix at offset to the identity. */
	public static void a(float[] m, int offset) {
		Matrix.setIdentityM(m, offset);
	}

	/** Inverts m into inv; false when m has no inverse. */
	public static boolean a(float[] inv, int invOffset, float[] m, int mOffset) {
		return Matrix.invertM(inv, invOffset, m, mOffset);
	}

	/** result = m * v, for a 4-element vector. */
	public static void a(float[] result, int resultOffset, float[] m, int mOffset, float[] v, int vOffset) {
		Matrix.multiplyMV(result, resultOffset, m, mOffset, v, vOffset);
	}
}
