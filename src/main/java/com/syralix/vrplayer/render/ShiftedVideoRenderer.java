package com.syralix.vrplayer.render;

import com.syralix.vrplayer.geometry.ShapeManager;

/**
 * Passes getStereoMode() to EyeTransform as the layout, so each eye's matrix is shifted before the
 * video is drawn.
 */
public class ShiftedVideoRenderer extends VideoRenderer {

	private ShapeManager stereoMesh;

	public ShiftedVideoRenderer(ShapeManager geometry) {
		super(geometry);
		this.stereoMesh = geometry;
	}

	@Override
	public void draw(float[] vPMatrix, int eye) {
		super.draw(EyeTransform.applyEyeOffset(vPMatrix, eye, stereoMesh.getStereoMode()), eye);
	}

}
