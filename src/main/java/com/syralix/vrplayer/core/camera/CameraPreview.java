package com.syralix.vrplayer.core.camera;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;

import java.io.IOException;

/**
 * Opens the default camera and streams its preview into a SurfaceTexture supplied by the caller.
 */
public class CameraPreview {
    private SurfaceTexture previewTexture;
    private Camera camera;

    /**
     * Does nothing until a texture is set. Calling stop() first closes any camera already open, so
     * start() can be called again to restart. Without a back-facing camera (open() gives null), with
     * the camera held elsewhere, or when the texture cannot be attached, no camera stays open.
     */
    public void start() {
        if(previewTexture != null) {
            try {
                stop();
                camera = Camera.open();
                if(camera == null) return;
                camera.setPreviewTexture(previewTexture);
                camera.startPreview();
            } catch (IOException | RuntimeException e) {
                e.printStackTrace();
                stop();
            }
        }
    }

    public void setPreviewTexture(SurfaceTexture previewTexture) {
        this.previewTexture = previewTexture;
    }

    /**
     * Stops the preview and detaches the callback before release. The field is nulled only after
     * release succeeds.
     */
    public void stop() {
        if(camera != null) {
            try {
                camera.stopPreview();
                camera.setPreviewCallback(null);
                camera.release();
                camera = null;
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void release() {
        if(camera != null) {
            camera.release();
        }
        camera = null;
    }
}
