/*
 * Holds the state that every renderer shares: the mesh, a SurfaceTexture and a Surface, a model
 * matrix, a transform and several flags. Subclasses supply draw and fill in the surface fields,
 * and release frees both surfaces.
 */
package com.syralix.vrplayer.render;

import android.graphics.SurfaceTexture;
import android.opengl.Matrix;
import android.view.Surface;

import com.syralix.vrplayer.geometry.MeshBuffers;

public abstract class FrameSource {

	protected Surface surface;
	protected SurfaceTexture surfaceTexture;
	/**
	 * Starts as identity. setTransform stores the caller's array itself, so later edits to that
	 * array show through getTransform.
	 */
	private float[] transform = new float[16];
	protected boolean enabled;
	protected boolean updatePending;

	protected MeshBuffers geometry;

	/**
	 * Set to identity by resetMatrix, which each renderer's constructor calls.
	 */
	protected float[] matrix = new float[16];

	protected boolean flipped;
	protected boolean transparent;
	protected boolean ready;

	public FrameSource() {
		Matrix.setIdentityM(transform, 0);
	}

	public void setEnabled(boolean value) {
		this.enabled = value;
	}

	public void setTransform(float[] value) {
		this.transform = value;
	}

	public abstract void draw(float[] vPMatrix, int eye);

	public float[] getMatrix() {
		return matrix;
	}

	public SurfaceTexture getSurfaceTexture() {
		return this.surfaceTexture;
	}

	public void setFlipped(boolean flipped) {
		this.flipped = flipped;
	}

	public Surface getSurface() {
		return this.surface;
	}

	public void setTransparent(boolean value) {
		this.transparent = value;
	}

	public void setUpdatePending(boolean value) {
		this.updatePending = value;
	}

	public boolean isEnabled() {
		return this.enabled;
	}

	public void setReady(boolean ready) {
		this.ready = ready;
	}

	public boolean isFlipped() {
		return this.flipped;
	}

	public boolean isTransparent() {
		return this.transparent;
	}

	public boolean isReady() {
		return this.ready;
	}

	public float[] getTransform() {
		return this.transform;
	}

	protected void resetMatrix() {
		Matrix.setIdentityM(matrix, 0);
	}

	/**
	 * Releases both surfaces and sets them to null. The renderers' draw methods then return early,
	 * and a second call does nothing.
	 */
	public void release() {
		if (this.surfaceTexture != null) {
			this.surfaceTexture.release();
		}
		this.surfaceTexture = null;
		if (this.surface != null) {
			this.surface.release();
		}
		this.surface = null;
	}

}
