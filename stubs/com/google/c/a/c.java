/*
 * Stand-in for the outside headset SDK's stereo view. It drives its renderer as a GL view would,
 * on the main looper: surface created once, surface size (of one eye in VR mode), then while
 * resumed one frame every 16 ms (head, each eye, viewport). Under the host GL calls do nothing,
 * so there is no EGL context and no lens distortion; the view itself draws only the alignment
 * marker.
 */
package com.google.c.a;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;

public class c extends View {

	/**
	 * Renderer callbacks.
	 */
	public interface b {
		/** Surface created. */
		void a(EGLConfig config);
		/** Surface size, of one eye in VR mode. */
		void a(int width, int height);
		/** A new frame begins. */
		void a(o head);
		/** Draws one eye. */
		void a(i eye);
		/** The frame is finished. */
		void a(u viewport);
		/** Renderer shut down. */
		void a();
	}

	private static final long FRAME_MS = 16;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Paint markerPaint = new Paint();
	private final o head = new o();
	private final u viewport = new u();
	private final i mono = new i(0), left = new i(1), right = new i(2);
	private final List<Runnable> waiting = new ArrayList<>();
	private b renderer;
	private boolean created, resumed, vrMode = true, marker;
	private int surfaceWidth, surfaceHeight;

	private final Runnable frame = new Runnable() {
		@Override
		public void run() {
			if (getWidth() > 0 && getHeight() > 0)
				drawFrame();
			handler.postDelayed(this, FRAME_MS);
		}
	};

	public c(Context context) {
		super(context);
		markerPaint.setColor(Color.GRAY);
		markerPaint.setStrokeWidth(4);
	}

	/** No EGL context under the host: the version is not used. */
	public void setEGLContextClientVersion(int version) {
	}

	/** The SDK's settings button is not drawn. */
	public void setSettingsButtonEnabled(boolean enabled) {
	}

	/** No lens distortion pass: GL draws nothing under the host. */
	public void setDistortionCorrectionEnabled(boolean enabled) {
	}

	public void setRenderer(b renderer) {
		this.renderer = renderer;
	}

	/** Two eyes (types 1 and 2) when on, one eye (type 0) when off. */
	public void setVRModeEnabled(boolean enabled) {
		vrMode = enabled;
		postInvalidate();
	}

	/** The line between the two eyes in VR mode. */
	public void setAlignmentMarkerEnabled(boolean enabled) {
		marker = enabled;
		postInvalidate();
	}

	/**
	 * Runs the event on the rendering thread, here the main looper, once the surface exists;
	 * events queued before that wait for it.
	 */
	public void queueEvent(Runnable event) {
		if (created)
			handler.post(event);
		else
			waiting.add(event);
	}

	public void onResume() {
		if (!resumed) {
			resumed = true;
			handler.post(frame);
		}
	}

	public void onPause() {
		resumed = false;
		handler.removeCallbacks(frame);
	}

	private void drawFrame() {
		int w = getWidth(), h = getHeight();
		if (!created) {
			created = true;
			renderer.a((EGLConfig) null);
			for (Runnable event : waiting)
				handler.post(event);
			waiting.clear();
		}
		int eyeWidth = vrMode ? w / 2 : w;
		if (eyeWidth != surfaceWidth || h != surfaceHeight) {
			surfaceWidth = eyeWidth;
			surfaceHeight = h;
			renderer.a(eyeWidth, h);
		}
		renderer.a(head);
		if (vrMode) {
			drawEye(left, 0, eyeWidth, h);
			drawEye(right, eyeWidth, eyeWidth, h);
		} else {
			drawEye(mono, 0, w, h);
		}
		renderer.a(viewport);
	}

	private void drawEye(i eye, int x, int width, int height) {
		GLES20.glViewport(x, 0, width, height);
		renderer.a(eye);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (vrMode && marker)
			canvas.drawLine(getWidth() / 2f, 0, getWidth() / 2f, getHeight(), markerPaint);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		onPause();
		if (created) {
			created = false;
			renderer.a();
		}
	}
}
