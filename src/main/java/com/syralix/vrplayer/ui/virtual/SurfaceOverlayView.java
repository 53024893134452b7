/*
 * View group whose children are painted into a separately supplied Surface instead of the window.
 * onDraw locks that surface's canvas, clears it to transparent, and draws the group and each child
 * onto it before posting. It also holds a 16-float transform that subclasses read and callers
 * replace through setTransform. Until setSurface is given a surface, drawing does nothing.
 */
package com.syralix.vrplayer.ui.virtual;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.Surface;
import android.view.View;
import android.widget.RelativeLayout;

import com.syralix.vrplayer.renderer.BaseRenderer;

public abstract class SurfaceOverlayView extends RelativeLayout {
    /**
     * Read by GazeOverlayView.updateGazePoint; replaced by a copy in setTransform.
     */
    protected float[] transform = new float[16];
    protected Surface surface;
    protected BaseRenderer renderer;

    public SurfaceOverlayView(Context context, BaseRenderer renderer) {
        super(context);

        this.renderer = renderer;
        initTransform();
    }

    /**
     * Inits the transform.
     */
    private void initTransform() {
        // A ViewGroup skips onDraw by default; without this the surface would never be painted.
        setWillNotDraw(false);
        org.b.a.b.a.a(transform, 0);
    }

    public void release() {

        if (surface != null) {
            surface.release();
        }

        surface = null;
    }

    /**
     * Clear surface.
     */
    protected void clearSurface() {

        try {

            if (surface != null) {
                Canvas canvas = surface.lockCanvas(null);
                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                surface.unlockCanvasAndPost(canvas);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {

        if (surface == null) {
            return;
        }

        try {
            // The window canvas passed in is replaced, so nothing is drawn on screen. Only
            // OutOfResourcesException is caught here, unlike clearSurface, which catches any
            // Exception.
            canvas = surface.lockCanvas(null);
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

            super.onDraw(canvas);

            for (int i = 0; i < getChildCount(); i++) {
                View view = getChildAt(i);
                view.draw(canvas);
            }

            surface.unlockCanvasAndPost(canvas);
        } catch (Surface.OutOfResourcesException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the surface.
     *
     * @param surface the new surface
     */
    public void setSurface(Surface surface) {
        this.surface = surface;
    }

    /**
     * Sets the transform.
     *
     * @param transform the new transform
     */
    public void setTransform(float[] transform) {
        // Cloned so later edits to the caller's array do not change this transform.
        this.transform = transform.clone();
    }
}
