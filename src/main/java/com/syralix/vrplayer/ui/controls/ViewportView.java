/*
 * Shows a stereo rendering view and keeps it in step with the app settings and the main
 * controller. The constructor rejects null dependencies and then calls configure, which hands over
 * the renderer, registers listeners and applies the settings once. Each settings change queues
 * applySettings through queueEvent. That task pushes VR mode to the controller, toggles distortion
 * and marker, and rebuilds the head tracker from the orientation provider preference. The view's
 * own VR mode follows only the controller's onVrModeChanged callback, and release drops the sensor
 * objects.
 */
package com.syralix.vrplayer.ui.controls;

import android.content.Context;
import android.hardware.SensorManager;
import android.util.Log;

import com.google.c.a.c;
import com.syralix.vrplayer.core.MainController;
import com.syralix.vrplayer.preferences.AppSettings;
import com.syralix.vrplayer.renderer.StereoRenderer;

import org.b.a.a.d;
import org.b.a.a.e;
import org.b.a.a.f;
import org.b.a.a.g;

public class ViewportView extends c {

    private Context context;
    private MainController controller;
    private StereoRenderer renderer;
    /**
     * Fetched lazily by setTrackingMode and cleared by release, so a later tracking change fetches
     * it again.
     */
    private SensorManager sensorManager;
    private AppSettings config;
    /**
     * Current head tracker, or null when tracking is off; it is written by the queued settings
     * task and by release.
     */
    private f sensorController;

    /**
     * Create a new ViewportView.
     * @param context The context
     * @param controller The application main controller
     * @param renderer The renderer
     * @param config The application current configuration
     */
    public ViewportView(Context context, MainController controller,
                        StereoRenderer renderer, AppSettings config) {
        super(context);
        // The checks come before configure runs, because configure at once uses renderer, config
        // and controller; context is not checked.
        if (controller == null) throw new IllegalArgumentException("controller parameter cannot be null");
        if (renderer == null) throw new IllegalArgumentException("renderer parameter cannot be null");
        if (config == null) throw new IllegalArgumentException("config parameter cannot be null");
        this.context = context;
        this.controller = controller;
        this.renderer = renderer;
        this.config = config;
        configure();
    }

    /**
     * Set the head tracker mode.
     * @param value provider index from 1 to 6; any other value disables head tracking
     */
    private void setTrackingMode(int value){
        try {
            if(sensorManager == null)
                sensorManager = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
            // b() is called on the old controller before the field is replaced, so switching from
            // 3 to 0 calls b() on the g instance and leaves the field null.
            if(sensorController != null) sensorController.b();
            // Example: a preference of 4 builds an org.b.a.a.b; 0, 7 or any other value outside 1
            // to 6 gives null.
            switch(value) {
                case 1:
                    sensorController = new e(sensorManager);
                    break;
                case 2:
                    sensorController = new d(sensorManager);
                    break;
                case 3:
                    sensorController = new g(sensorManager);
                    break;
                case 4:
                    sensorController = new org.b.a.a.b(sensorManager);
                    break;
                case 5:
                    sensorController = new org.b.a.a.c(sensorManager);
                    break;
                case 6:
                    sensorController = new org.b.a.a.a(sensorManager);
                    break;
                default:
                    sensorController = null;
                    break;
            }
            // a() is called only on a freshly built controller; the renderer is also handed null
            // when tracking is disabled.
            if(sensorController != null) sensorController.a();
            renderer.setHeadTracker(sensorController);
        } catch (Exception ex){
            // Exceptions are logged and not rethrown, so a failing provider does not stop the
            // view.
            Log.e("ViewportView", ex.getMessage(), ex);
        }
    }

    /**
     * Configure the view.
     */
    private void configure(){
        setEGLContextClientVersion(2);
        setSettingsButtonEnabled(false);
        setRenderer(renderer);
        registerListeners();
        // Settings are applied last, after the renderer is set and the listeners are registered.
        applySettings();
    }

    /**
     * Register listeners.
     */
    private void registerListeners(){
        // release does not remove these anonymous listeners.
        config.addChangeListener(new AppSettings.ChangeListener() {

            @Override
            public void onChanged() {
                applySettings();
            }
        });

        // Only VR-mode changes act on the view; the other callbacks do nothing.
        controller.addPlayerListener(new MainController.PlayerListener() {

            @Override
            public void onMediaReady() {

            }

            @Override
            public void onMediaPathChanged(String path) {

            }

            @Override
            public void onVrModeChanged(boolean vrMode) {
                setVRModeEnabled(vrMode);
            }

            @Override
            public void onMenuChanged(boolean enabled) {

            }

            @Override
            public void onPassthroughChanged(boolean newStatus) {

            }

            @Override
            public void onProjectionXChanged(int newValue) {

            }

            @Override
            public void onProjectionYChanged(int newValue) {

            }

            @Override
            public void onControlsVisibilityChanged(boolean newStatus) {

            }
        });
    }

    /**
     * Apply the current settings on the GL thread.
     */
    private void applySettings(){
        queueEvent(new Runnable() {
            @Override
            public void run() {
                // VR mode goes to the controller here; the view itself switches only when
                // onVrModeChanged calls setVRModeEnabled.
                controller.setVrMode(config.isVrMode());
                setDistortionCorrectionEnabled(config.isDistortion());
                setAlignmentMarkerEnabled(config.isMarker());
                // The tracker is rebuilt on every settings change, even when the provider index is
                // unchanged.
                setTrackingMode(config.getOrientationProviderPref());
            }
        });

    }

    /**
     * Release resources allocated by this viewport.
     */
    public void release() {
        // Runs on the caller's thread, not through queueEvent, and does not clear the renderer's
        // tracker reference.
        sensorManager = null;
        if(sensorController != null) sensorController.b();
        sensorController = null;
    }
}
