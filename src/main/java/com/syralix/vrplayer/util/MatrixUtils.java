package com.syralix.vrplayer.util;

import android.opengl.Matrix;

/**
 * Matrix helpers for the renderer.
 */
public class MatrixUtils
{
	/**
	 * Writes a perspective projection into m at offset 0; fovy is in degrees.
	 */
	public static void perspectiveM(float[] m, float fovy, float aspect, float near, float far)
	{
		Matrix.perspectiveM(m, 0, fovy, aspect, near, far);
	}
}
