/*
 * Base for overlays that follow the user's gaze. A main-thread Handler repeatedly builds three
 * corners of a 16-unit square at depth -16 from the inherited transform. It intersects a gaze
 * direction derived from the renderer's view-projection matrix with that square, scales the result
 * to view pixels and hands it to the subclass through onGazePoint. The constructor runs
 * initMetrics right after the superclass constructor, so display metrics, the handler and
 * gazePoint exist before any subclass constructor body runs. startUpdates and stopUpdates toggle
 * the shared running flag that the self-reposting task checks.
 */
package com.syralix.vrplayer.ui.virtual;

import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;

import com.syralix.vrplayer.renderer.BaseRenderer;
import com.syralix.vrplayer.util.Vector3;

public abstract class GazeOverlayView extends SurfaceOverlayView {
    protected DisplayMetrics displayMetrics;
    /**
     * Delay in milliseconds between gaze updates, passed to postDelayed.
     */
    protected int updateInterval = 100;
    protected Point gazePoint;
    private Handler handler;
    private boolean running;
    /**
     * Self-rescheduling task: each run does one update and queues itself again after
     * updateInterval ms, so updates continue until running is cleared or the callbacks are
     * removed.
     */
    private Runnable updateTask = new Runnable() {
        @Override
        public void run() {
            // Checked as well as the removeCallbacks in stopUpdates, so a run already dequeued
            // when updates stop does no work and does not repost.
            if (running) {
                updateGazePoint();
                handler.postDelayed(updateTask, updateInterval);
            }
        }
    };

    public GazeOverlayView(Context context, BaseRenderer renderer) {
        super(context, renderer);

        initMetrics();
    }

    /**
     * Returns the gaze point relative to vertex1 as fractions along the two edges
     * of the triangle, or {0, 0} when the ray is parallel to its plane.
     */
    public static float[] intersectGazeRay(Vector3 eyePosition, Vector3 eyeDirection, Vector3 vertex1, Vector3 vertex2, Vector3 vertex3) {
        float[] info = new float[2];

        //Find vectors for two edges sharing vertex1
        Vector3 edge1 = vertex2.subtract(vertex1);
        Vector3 edge2 = vertex3.subtract(vertex1);

        //Plane normal
        Vector3 normal = edge1.cross(edge2);
        Vector3 dir = eyePosition.subtract(eyeDirection);

        //If the dot product is near zero, the ray is parallel to the plane of the triangle
        if (Math.abs(normal.dot(dir)) < 1e-6f) {
            info[0] = 0;
            info[1] = 0;
            return info;
        }

        // This is the point 16 units back along dir from the eye, taken relative to vertex1. With
        // the eye at the origin, dir (0,0,1) and vertices (-8,8,-16), (8,8,-16), (-8,-8,-16), it
        // is (8,-8,0).
        Vector3 os = eyePosition.add(dir.scale(-1 * 16.0f)).subtract(vertex1);

        info[0] = os.dot(edge1);
        info[1] = os.dot(edge2);

        // Each projection is divided by its edge's squared length, giving a fraction of that edge
        // that falls below 0 or above 1 for points beyond it. The example above gives 128/256 =
        // 0.5 on both edges, the square's centre.
        info[0] = info[0] / edge1.dot(edge1);
        info[1] = info[1] / edge2.dot(edge2);
        return info;
    }

    /**
     * Inits the metrics.
     */
    public void initMetrics() {
        displayMetrics = getContext().getResources().getDisplayMetrics();
        // Posting to the main looper makes every update, and so every onGazePoint call, run on the
        // UI thread.
        handler = new Handler(Looper.getMainLooper());

        gazePoint = new Point(0, 0);
    }

    /**
     * Update gaze point.
     */
    public void updateGazePoint() {
        Vector3 eye = new Vector3(0, 0, 0);

        float[] m = renderer.getViewProjection().clone();
        org.b.a.b.a.a(m, 0, m, 0);
        Vector3 direction = new Vector3(-m[8], -m[9], -m[10]);

        float[] tm = transform.clone();

        // v1 is the corner shared by both edges; v2 lies along +x from it and v3 along -y, all at
        // z = -16 before the transform.
        float[] v1 = {-8, 8, -16, 0};
        float[] v1m = new float[4];
        org.b.a.b.a.a(v1m, 0, tm, 0, v1, 0);
        Vector3 v1mv = new Vector3(v1m[0], v1m[1], v1m[2]);

        float[] v2 = {8, 8, -16, 0};
        float[] v2m = new float[4];
        org.b.a.b.a.a(v2m, 0, tm, 0, v2, 0);
        Vector3 v2mv = new Vector3(v2m[0], v2m[1], v2m[2]);

        float[] v3 = {-8, -8, -16, 0};
        float[] v3m = new float[4];
        org.b.a.b.a.a(v3m, 0, tm, 0, v3, 0);
        Vector3 v3mv = new Vector3(v3m[0], v3m[1], v3m[2]);

        float[] p = intersectGazeRay(eye, direction, v1mv, v2mv, v3mv);
        DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();

        // Edge fractions are scaled by this view's pixel size and divided by density. For example,
        // p = {0.5, 0.5} on a 512-pixel-wide view at density 2 gives x = 0.5 * 512 / 2 = 128.
        gazePoint.x = (int) (p[0] * getWidth() / displayMetrics.density);
        gazePoint.y = (int) (p[1] * getHeight() / displayMetrics.density);

        onGazePoint(gazePoint.x, gazePoint.y);
        invalidate();
    }

    /**
     * Starts the periodic gaze updates.
     */
    protected void startUpdates() {
        // The first update runs at once on the calling thread and later ones through the handler.
        // This needs the handler from initMetrics and must not follow release.
        running = true;
        updateTask.run();
    }

    protected abstract void onGazePoint(int gazeX, int gazeY);

    /**
     * Stop updates.
     */
    protected void stopUpdates() {
        running = false;
        handler.removeCallbacks(updateTask);
    }

    @Override
    public void release() {

        if (handler != null) {
            handler.removeCallbacks(updateTask);
        }

        // With both nulled, startUpdates and stopUpdates cannot be used after release.
        handler = null;
        updateTask = null;
    }

}
