package com.syralix.vrplayer.render;

import com.syralix.vrplayer.geometry.ShapeManager;
import com.syralix.vrplayer.playback.ImageManager;

/**
 * Keeps the mesh typed as ShapeManager so that draw() can pass its getStereoMode() value to
 * EyeTransform as the layout.
 */
public class ShiftedBitmapRenderer extends BitmapRenderer {

	private ShapeManager stereoMesh;

	public ShiftedBitmapRenderer(ShapeManager geometry, ImageManager bitmapSource) {
		super(geometry, bitmapSource);
		this.stereoMesh = geometry;
	}

	@Override
	public void draw(float[] vPMatrix, int eye) {
		super.draw(EyeTransform.applyEyeOffset(vPMatrix, eye, stereoMesh.getStereoMode()), eye);
	}

}
