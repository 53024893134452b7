/*
 * Draws a still image on a mesh with OpenGL ES 2.0. The constructor reserves a texture name.
 * createProgram compiles and links the shaders, looks up every handle and calls
 * createSurfaceTexture, which copies the ImageManager's bitmap into that texture and wraps the
 * texture in a SurfaceTexture. draw skips any frame while geometry or that SurfaceTexture is null,
 * so createProgram must run on the GL thread before anything appears. Setting updatePending makes
 * the next draw call refresh, which repeats the upload under a lock.
 */
package com.syralix.vrplayer.render;

import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.opengl.Matrix;
import android.util.Log;

import com.syralix.vrplayer.geometry.MeshBuffers;
import com.syralix.vrplayer.playback.ImageManager;
import com.syralix.vrplayer.util.GlUtils;

public class BitmapRenderer extends FrameSource {

	private int program;

	private final String vertexShader = "" + "uniform mat4 uMVPMatrix;" + "uniform mat4 uSTMatrix;"
			+ "attribute vec4 aPosition;" + "attribute vec4 aTextureCoord;" + "varying vec2 vTextureCoord;"
			+ "void main() {" + "  gl_Position = uMVPMatrix * aPosition;"
			+ "  vTextureCoord = (uSTMatrix * aTextureCoord).xy;" + "}";

	/**
	 * The fragment shader samples at 1.0 minus y, which flips the image vertically: a fragment
	 * whose vTextureCoord.y is 0.25 reads the texel at 0.75.
	 */
	private final String fragmentShader = "" + "precision mediump float;" + "varying vec2 vTextureCoord;"
			+ "uniform sampler2D sTexture;" + "void main() {"
			+ "  gl_FragColor = texture2D(sTexture, vec2(vTextureCoord.x,1.0-vTextureCoord.y));" + "}";

	private int mvpMatrixHandle;
	private int stMatrixHandle;
	private int positionHandle;
	private int textureHandle;
	private int samplerHandle;

	private ImageManager bitmapSource;
	private float[] stMatrix = new float[16];

	/**
	 * A texture name from glGenTextures; the upload and the SurfaceTexture creation run only when
	 * it is positive.
	 */
	private int textureId;
	/**
	 * When true, draw enables alpha blending just around its single draw call.
	 */
	private boolean blending;

	public BitmapRenderer(MeshBuffers geometry, ImageManager bitmapSource) {
		this(geometry, bitmapSource, false);
	}

	public BitmapRenderer(MeshBuffers geometry, ImageManager bitmapSource, boolean blending) {
		this.geometry = geometry;
		this.bitmapSource = bitmapSource;
		this.blending = blending;
		resetMatrix();
		createTexture();
	}

	private void createTexture() {
		int[] textures = new int[1];
		GLES20.glGenTextures(1, textures, 0);
		this.textureId = textures[0];
	}

	/**
	 * surfaceTexture is released and cleared first. If the texture name is 0 it stays null, and
	 * draw() draws nothing.
	 */
	private void createSurfaceTexture() {
		if (this.surfaceTexture != null)
			this.surfaceTexture.release();
		this.surfaceTexture = null;
		// The upload runs before the SurfaceTexture is made, so the texture already holds the
		// image by the time draw sees a non-null surfaceTexture.
		uploadBitmap();
		if (textureId > 0) {
			this.surfaceTexture = new SurfaceTexture(textureId);
		}
	}

	private void uploadBitmap() {
		// Nothing is uploaded when the bitmap is null or no texture name exists.
		if (bitmapSource.getBitmap() != null && textureId > 0) {
			GLES20.glActiveTexture(GLES20.GL_TEXTURE0);

			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);

			// Clamping keeps edge texels from wrapping to the opposite side, and linear filtering
			// blends neighbouring texels when the image is scaled.
			GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
			GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
			GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
			GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);

			// Copies the bitmap into mip level 0 of the bound texture, taking size and format from
			// the bitmap; recycle then frees the bitmap's own pixel memory, since the pixels now
			// live in the texture.
			GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmapSource.getBitmap(), 0);
			bitmapSource.getBitmap().recycle();
		}
	}

	@Override
	public void draw(float[] vPMatrix, int eye) {
		GlUtils.checkGlError("Drawing image");
		// Returns before touching GL state when there is no mesh, when createProgram has not yet
		// made a SurfaceTexture, or after release has cleared it.
		if (geometry == null || surfaceTexture == null)
			return;

		// refresh clears updatePending, so each request set through setUpdatePending causes one
		// re-upload.
		if (updatePending) {
			refresh();
		}

		GLES20.glUseProgram(program);

		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
		GLES20.glUniform1i(samplerHandle, 0);

		// stMatrix is used only as an identity for uSTMatrix. The caller's vPMatrix goes to
		// uMVPMatrix unchanged.
		Matrix.setIdentityM(stMatrix, 0);

		// A stride of 12 bytes is three 4-byte floats per position; the stride of 8 below is two
		// floats per texture coordinate.
		GLES20.glVertexAttribPointer(positionHandle, 3, GLES20.GL_FLOAT, false, 12, geometry.getVertices());
		GlUtils.checkGlError("glVertexAttribPointer mAPositionHandle");
		GLES20.glEnableVertexAttribArray(positionHandle);
		GlUtils.checkGlError("glEnableVertexAttribArray mAPositionHandle");

		GLES20.glVertexAttribPointer(textureHandle, 2, GLES20.GL_FLOAT, false, 8, geometry.getTexCoords());
		GlUtils.checkGlError("glVertexAttribPointer mATextureHandle");
		GLES20.glEnableVertexAttribArray(textureHandle);
		GlUtils.checkGlError("glEnableVertexAttribArray mATextureHandle");

		GLES20.glUniformMatrix4fv(stMatrixHandle, 1, false, stMatrix, 0);
		GlUtils.checkGlError("glUniformMatrix4fv");
		GLES20.glUniformMatrix4fv(mvpMatrixHandle, 1, false, vPMatrix, 0);
		GlUtils.checkGlError("glUniformMatrix4fv");

		if (blending) {
			// Standard alpha blending: a texel with alpha 0.25 adds 25% of its colour to 75% of
			// the pixel already there; it is disabled right after the draw so later draws are not
			// blended.
			GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
			GLES20.glEnable(GLES20.GL_BLEND);
		}

		// getVertexCount is passed as the number of indices, and those indices are read as
		// unsigned shorts, so each index lies between 0 and 65535.
		GLES20.glDrawElements(GLES20.GL_TRIANGLES, geometry.getVertexCount(), GLES20.GL_UNSIGNED_SHORT,
				geometry.getIndices());

		if (blending) {
			GLES20.glDisable(GLES20.GL_BLEND);
		}

		GLES20.glDisableVertexAttribArray(positionHandle);
	}

	public void createProgram() {
		Log.d("GLES20Ext", GLES20.glGetString(GLES20.GL_EXTENSIONS));

		int vShader = GlUtils.compileShader(GLES20.GL_VERTEX_SHADER, vertexShader);
		int fShader = GlUtils.compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentShader);

		program = GLES20.glCreateProgram();

		GLES20.glAttachShader(program, vShader);
		GLES20.glAttachShader(program, fShader);
		GLES20.glLinkProgram(program);
		GLES20.glUseProgram(program);

		// Each handle that comes back -1 throws a RuntimeException, so createSurfaceTexture is
		// reached only when all five shader variables were found.
		positionHandle = GLES20.glGetAttribLocation(program, "aPosition");
		GlUtils.checkGlError("glGetAttribLocation aPosition");
		if (positionHandle == -1) {
			throw new RuntimeException("Could not get attrib location for aPosition");
		}
		textureHandle = GLES20.glGetAttribLocation(program, "aTextureCoord");
		GlUtils.checkGlError("glGetAttribLocation aTextureCoord");
		if (textureHandle == -1) {
			throw new RuntimeException("Could not get attrib location for aTextureCoord");
		}

		mvpMatrixHandle = GLES20.glGetUniformLocation(program, "uMVPMatrix");
		GlUtils.checkGlError("glGetUniformLocation uMVPMatrix");
		if (mvpMatrixHandle == -1) {
			throw new RuntimeException("Could not get uniform location for uMVPMatrix");
		}
		stMatrixHandle = GLES20.glGetUniformLocation(program, "uSTMatrix");
		GlUtils.checkGlError("glGetUniformLocation uSTMatrix");
		if (stMatrixHandle == -1) {
			throw new RuntimeException("Could not get uniform location for uSTMatrix");
		}
		samplerHandle = GLES20.glGetUniformLocation(program, "sTexture");
		GlUtils.checkGlError("glGetUniformLocation sTexture");
		if (samplerHandle == -1) {
			throw new RuntimeException("Could not get uniform location for sTexture");
		}

		createSurfaceTexture();
	}

	/**
	 * Locks on this so that the rebuild and the clearing of updatePending happen together with
	 * respect to other code locking this object.
	 */
	public void refresh() {
		synchronized (this) {
			createSurfaceTexture();
			updatePending = false;
		}
	}

}
