package com.syralix.vrplayer.render;

import android.opengl.Matrix;

import com.syralix.vrplayer.geometry.ShapeManager;

public class EyeTransform {

	// Shifts the matrix horizontally per eye when the layout is not mono; modifies the given array in place.
	public static float[] applyEyeOffset(float[] vPMatrix, int eye, int layout) {
		if (layout != ShapeManager.STEREO_MODE_MONO) {
			float[] offsetMatrix = new float[16];
			Matrix.setIdentityM(offsetMatrix, 0);
			// Eye 2 is shifted +65536 on x, and eyes 0 and 1 are shifted -65536. Any other eye
			// gets identity, which leaves the matrix unchanged.
			if (eye == 2) {
				Matrix.translateM(offsetMatrix, 0, 65536.0F, 0.0F, 0.0F);
			} else if ((eye == 1) || (eye == 0)) {
				Matrix.translateM(offsetMatrix, 0, -65536.0F, 0.0F, 0.0F);
			}
			Matrix.multiplyMM(vPMatrix, 0, vPMatrix, 0, offsetMatrix, 0);
		}
		return vPMatrix;
	}

}
