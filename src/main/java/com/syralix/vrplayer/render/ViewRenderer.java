/*
 * Draws content rendered into a Surface onto a mesh, blended over whatever is already drawn. The
 * constructor keeps the requested width and height. createProgram compiles and links the shaders,
 * checks every handle and builds an external OES texture, a SurfaceTexture sized to those
 * dimensions and a Surface over it, which getSurface returns. Each draw latches the newest frame
 * under a lock, applies its texture transform and draws with alpha blending; until createProgram
 * has run, draw does nothing.
 */
package com.syralix.vrplayer.render;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.util.Log;
import android.view.Surface;

import com.syralix.vrplayer.geometry.BaseMesh;
import com.syralix.vrplayer.util.GlUtils;

public class ViewRenderer extends FrameSource {

	private Context context;
	private int width;
	private int height;

	private int programId;

	private final String vertexShader = "" + "uniform mat4 uMVPMatrix;" + "uniform mat4 uSTMatrix;"
			+ "attribute vec4 aPosition;" + "attribute vec4 aTextureCoord;" + "varying vec2 vTextureCoord;"
			+ "void main() {" + "  gl_Position = uMVPMatrix * aPosition;"
			+ "  vTextureCoord = (uSTMatrix * aTextureCoord).xy;" + "}";

	/**
	 * The newline after the #extension line ends that directive, because the other pieces are
	 * joined with no line breaks.
	 */
	private final String fragmentShader = "" + "#extension GL_OES_EGL_image_external : require\n"
			+ "precision mediump float;" + "varying vec2 vTextureCoord;" + "uniform samplerExternalOES sTexture;"
			+ "void main() {" + "    gl_FragColor = texture2D(sTexture, vTextureCoord);" + "}";

	/**
	 * Refreshed from the SurfaceTexture on every draw and applied to the texture coordinates in
	 * the vertex shader.
	 */
	private float[] stMatrix = new float[16];

	private int mvpMatrixHandle;
	private int stMatrixHandle;
	private int positionHandle;
	private int textureHandle;
	private int samplerHandle;

	private int textureId;

	public ViewRenderer(Context context, BaseMesh geometry, int width, int height) {
		this.context = context;
		this.geometry = geometry;
		this.width = width;
		this.height = height;
		initState();
		resetMatrix();
	}

	private void initState() {}

	private void createSurfaceTexture() {
		this.surfaceTexture = null;
		this.textureId = createOesTexture();
		// A 0 texture name leaves both surfaces null, and draw returns early.
		if (textureId > 0) {
			this.surfaceTexture = new SurfaceTexture(textureId);
			// Done before the Surface is created over it, so that frames drawn into the Surface
			// get buffers of width by height pixels, for example 1024 by 768 for those arguments.
			this.surfaceTexture.setDefaultBufferSize(width, height);
			this.surface = new Surface(surfaceTexture);
		}
	}

	private int createOesTexture() {
		int[] textures = new int[1];
		GLES20.glGenTextures(1, textures, 0);
		int oesTextureId = textures[0];
		if (oesTextureId > 0) {
			// Clamp to edge and nearest filtering in both directions, so texels are copied without
			// smoothing when the view is scaled.
			GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);
			GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, oesTextureId);

			GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
			GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
			GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER,
					GLES20.GL_NEAREST);
			GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST);

			GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);
		}
		return oesTextureId;
	}

	@Override
	public void draw(float[] vPMatrix, int eye) {
		GlUtils.checkGlError("Drawing view");
		if (geometry == null || surfaceTexture == null)
			return;

		// updateTexImage binds the newest frame to the external texture target, which is why draw
		// binds no texture itself; the lock keeps this step apart from other code locking this
		// object.
		synchronized (this) {
			updateTexture();
		}

		GLES20.glUseProgram(programId);

		// Strides of 12 and 8 bytes are three and two floats per vertex.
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

		// Blending is always on here: a texel with alpha 0.25 adds 25% of its colour over 75% of
		// the existing pixel, so transparent parts of the view show what lies behind. Blending is
		// turned off right after the draw.
		GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		GLES20.glEnable(GLES20.GL_BLEND);

		GLES20.glDrawElements(GLES20.GL_TRIANGLES, geometry.getVertexCount(), GLES20.GL_UNSIGNED_SHORT,
				geometry.getIndices());

		GLES20.glDisable(GLES20.GL_BLEND);

		GLES20.glDisableVertexAttribArray(positionHandle);

	}

	public void createProgram() {
		Log.d("GLES20Ext", GLES20.glGetString(GLES20.GL_EXTENSIONS));

		int vShader = GlUtils.compileShader(GLES20.GL_VERTEX_SHADER, vertexShader);
		int fShader = GlUtils.compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentShader);

		programId = GLES20.glCreateProgram();

		GLES20.glAttachShader(programId, vShader);
		GLES20.glAttachShader(programId, fShader);
		GLES20.glLinkProgram(programId);
		GLES20.glUseProgram(programId);

		// Each handle that comes back -1 throws a RuntimeException, so createSurfaceTexture runs
		// only for a program that has all five variables.
		positionHandle = GLES20.glGetAttribLocation(programId, "aPosition");
		GlUtils.checkGlError("glGetAttribLocation aPosition");
		if (positionHandle == -1) {
			throw new RuntimeException("Could not get attrib location for aPosition");
		}
		textureHandle = GLES20.glGetAttribLocation(programId, "aTextureCoord");
		GlUtils.checkGlError("glGetAttribLocation aTextureCoord");
		if (textureHandle == -1) {
			throw new RuntimeException("Could not get attrib location for aTextureCoord");
		}

		mvpMatrixHandle = GLES20.glGetUniformLocation(programId, "uMVPMatrix");
		GlUtils.checkGlError("glGetUniformLocation uMVPMatrix");
		if (mvpMatrixHandle == -1) {
			throw new RuntimeException("Could not get uniform location for uMVPMatrix");
		}
		stMatrixHandle = GLES20.glGetUniformLocation(programId, "uSTMatrix");
		GlUtils.checkGlError("glGetUniformLocation uSTMatrix");
		if (stMatrixHandle == -1) {
			throw new RuntimeException("Could not get uniform location for uSTMatrix");
		}
		samplerHandle = GLES20.glGetUniformLocation(programId, "sTexture");
		GlUtils.checkGlError("glGetUniformLocation sTexture");
		if (samplerHandle == -1) {
			throw new RuntimeException("Could not get uniform location for sTexture");
		}

		createSurfaceTexture();
	}

	/**
	 * Must run where the GL context is current, because updateTexImage writes into the texture;
	 * before createProgram, surfaceTexture is still null and the call fails.
	 */
	public void updateTexture() {
		this.surfaceTexture.updateTexImage();
		this.surfaceTexture.getTransformMatrix(stMatrix);
	}

}
