/*
 * Stand-in for the outside orientation library's rotation matrix holder: a 4x4 column-major
 * matrix, the identity until a provider writes it.
 */
package org.b.a.b;

import android.opengl.Matrix;

public class b {

	private final float[] matrix = new float[16];

	public b() {
		Matrix.setIdentityM(matrix, 0);
	}

	public float[] a() {
		return matrix;
	}
}
