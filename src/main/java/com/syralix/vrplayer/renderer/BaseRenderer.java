/*
 * Keeps the view and projection matrices, clear colour, pan offsets, registered frame sources and
 * ready listeners that a concrete renderer draws with. The constructor checks its arguments, hooks
 * into viewport events from the controller and into settings changes, and then reads the settings
 * once. A viewport reset captures the inverse of the current pose and clears the rotation, a zoom
 * sets the translation, and a pan adds to the yaw and pitch offsets for a subclass to use. Both
 * projections are rebuilt whenever the fov or the aspect ratio changes.
 */
package com.syralix.vrplayer.renderer;

import android.graphics.Color;
import android.opengl.Matrix;

import com.syralix.vrplayer.core.MainController;
import com.syralix.vrplayer.preferences.AppSettings;
import com.syralix.vrplayer.render.FrameSource;
import com.syralix.vrplayer.util.MatrixUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Renders (and manages) the appropriate viewports. The task of drawing a viewport is
 * delegated to {@link FrameSource}s registered in this instance (the renderer).
 */
public abstract class BaseRenderer {

    public interface ReadyListener {
        public void onReady();
    }

    protected MainController controller;
    protected AppSettings config;

    protected float[] viewMatrix = new float[16];
    protected float[] poseMatrix = new float[16];
    protected float[] scratchMatrix = new float[16];
    protected float[] viewProjection = new float[16];

    protected float[] modelViewMatrix = new float[16];
    protected float[] mvpMatrix = new float[16];
    protected float[] inversePoseMatrix = new float[16];
    protected float[] projectionNormal = new float[16];
    protected float[] projectionWide =  new float[16];
    protected float[] translationMatrix =  new float[16];
    protected float [] rotationMatrix = new float[16];
    /**
     * The clear colour parts are in 0 to 1 for OpenGL. The yaw and pitch offsets grow with each
     * pan until a subclass reads them and resets them.
     */
    protected float clearRed, clearGreen, clearBlue, yawOffset, pitchOffset;
    protected boolean frameLocked, usesDefaultView;
    private float fov, aspectRatio;
    protected ArrayList<FrameSource> renderables = new ArrayList<>();
    private List<ReadyListener> listeners = new ArrayList<>();

    public BaseRenderer(MainController controller, AppSettings config) {
        if(controller == null)
            throw new IllegalArgumentException("controller parameter cannot be null");
        if(config == null)
            throw new IllegalArgumentException("config parameter cannot be null");
        this.controller = controller;
        this.config = config;
        // readConfig runs last because setFov needs the controller for its VR check. It applies
        // the current settings without waiting for a change event.
        initMatrices();
        registerListeners();
        readConfig();
    }

    private void initMatrices() {
        Matrix.setIdentityM(rotationMatrix,0);

    }

    private void setClearColor(int color) {
        // Color.red gives 0 to 255, so dividing by 255f maps it to 0 to 1. For example, 128 gives
        // about 0.502.
        clearRed = Color.red(color)/255f;
        clearGreen = Color.green(color)/255f;
        clearBlue = Color.blue(color)/255f;
    }

    private void registerListeners() {
        controller.addViewportListener(new MainController.ViewportListener() {
            @Override
            public void onViewportReset() {
                // The pose is cloned first so that inverting in place leaves poseMatrix untouched.
                inversePoseMatrix = poseMatrix.clone();
                Matrix.invertM(inversePoseMatrix, 0, inversePoseMatrix, 0);
                // Clearing the rotation drops any turning left over from earlier pans.
                Matrix.setIdentityM(rotationMatrix,0);
            }

            @Override
            public void onViewportZoom(float value) {
                // Each zoom replaces the translation and does not add to it, so value is an
                // absolute offset along z.
                Matrix.setIdentityM(translationMatrix,0);
                Matrix.translateM(translationMatrix, 0, 0.0f, 0.0f, value);
            }

            @Override
            public void onViewportPan(float deltaYaw, float deltaPitch) {
                yawOffset += deltaYaw;
                pitchOffset +=deltaPitch;
            }
        });
        config.addChangeListener(new AppSettings.ChangeListener() {
            @Override
            public void onChanged() {
                readConfig();
            }
        });
    }

    private void readConfig() {
        // isOrientation sets whether non-enabled sources that are not transparent also get the
        // view projection.
        usesDefaultView = config.isOrientation();
        setFov(config.getFov());
        setClearColor(config.getBgColor());
    }

    /**
     * Outside VR mode the field of view narrows by 1.5, e.g. 90 becomes 60 degrees. Both
     * projections use near 0.1 and far 100, and projectionWide stays at 80 degrees whatever fov
     * is.
     */
    private void updateProjections() {
        Matrix.setIdentityM(projectionNormal, 0);
        if(controller.isVrMode()) {
            MatrixUtils.perspectiveM(projectionNormal, fov, aspectRatio, 0.1f, 100.0f);
        } else {
            MatrixUtils.perspectiveM(projectionNormal, fov/1.5f, aspectRatio, 0.1f, 100.0f);
        }

        MatrixUtils.perspectiveM(projectionWide, 80, aspectRatio, 0.1f, 100.0f);
    }

    public void setAspectRatio(float value) {
        aspectRatio = value;
        updateProjections();
    }

    public void setFov(int value) {
        fov = value;
        updateProjections();
    }

    /**
     * Nothing checks for duplicates, so a source added twice is drawn twice.
     */
    public void addRenderable(FrameSource renderable) {
        this.renderables.add(renderable);
    }

    public void addListener(ReadyListener listener) {
        listeners.add(listener);
    }

    public void setFrameLocked(boolean value) {
        frameLocked = value;
    }

    /**
     * The live array is returned, so callers see every later update to it.
     */
    public float[] getViewProjection() {
        return viewProjection;
    }

    public ArrayList<FrameSource> getRenderables() {
        return renderables;
    }

    /**
     * Afterwards getRenderables returns null.
     */
    public void release() {
        listeners.clear();
        renderables = null;
    }

    /**
     * Listeners are called in the order they were added.
     */
    protected void notifyReady() {
        for (ReadyListener listener : listeners) {
            listener.onReady();
        }
    }
}
