package com.syralix.vrplayer.util;

import android.opengl.GLES20;
import android.util.Log;

/**
 * OpenGL ES 2.0 helpers; call them on the GL thread.
 */
public class GlUtils
{
	private static final String TAG = "GlUtils";

	/**
	 * Logs every pending GL error together with the operation that preceded it.
	 */
	public static void checkGlError(String op)
	{
		int error;
		while ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR)
			Log.e(TAG, op + ": glError " + error);
	}

	/**
	 * Returns the compiled shader's id, or 0 (with the compiler's log) when it fails.
	 */
	public static int compileShader(int type, String source)
	{
		int shader = GLES20.glCreateShader(type);
		GLES20.glShaderSource(shader, source);
		GLES20.glCompileShader(shader);

		int[] compiled = new int[1];
		GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
		if (compiled[0] == 0) {
			Log.e(TAG, "Could not compile shader " + type + ": " + GLES20.glGetShaderInfoLog(shader));
			GLES20.glDeleteShader(shader);
			shader = 0;
		}
		return shader;
	}
}
