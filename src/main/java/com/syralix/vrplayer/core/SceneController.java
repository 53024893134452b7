package com.syralix.vrplayer.core;

import android.app.Activity;
import android.opengl.Matrix;

import com.VR.player.pro.free.R;
import com.syralix.vrplayer.core.camera.CameraPreview;
import com.syralix.vrplayer.geometry.BoxMesh;
import com.syralix.vrplayer.geometry.FrameMesh;
import com.syralix.vrplayer.geometry.ShapeManager;
import com.syralix.vrplayer.playback.ImageManager;
import com.syralix.vrplayer.playback.MediaFileInfo;
import com.syralix.vrplayer.playback.PlayerController;
import com.syralix.vrplayer.render.BitmapRenderer;
import com.syralix.vrplayer.render.FrameSource;
import com.syralix.vrplayer.render.ShiftedBitmapRenderer;
import com.syralix.vrplayer.render.ShiftedVideoRenderer;
import com.syralix.vrplayer.render.VideoRenderer;
import com.syralix.vrplayer.render.ViewRenderer;
import com.syralix.vrplayer.renderer.BaseRenderer;
import com.syralix.vrplayer.ui.virtual.SubtitleView;
import com.syralix.vrplayer.ui.virtual.VirtualMenu;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the render layers once the renderer is ready, then chooses which layers are shown based
 * on MainController events.
 */
public class SceneController {

    public interface FrameListener {
        void onFrame();
    }

    private Activity activity;
    private BaseRenderer renderer;
    private MainController controller;

    private ShapeManager projectionManager;
    private PlayerController playerManager;
    private ImageManager imageManager;

    private ShiftedVideoRenderer headTracker;
    private ShiftedBitmapRenderer controlsLayer;
    private ViewRenderer subtitleSurface;
    private ViewRenderer videoSurface;
    private BitmapRenderer cursorLayer;

    private VideoRenderer screenLayer;
    private CameraPreview passthroughManager;

    private VirtualMenu virtualMenu;
    private SubtitleView virtualSubtitles;

    private List<FrameListener> frameListeners = new ArrayList<FrameListener>();

    /**
     * Listeners are registered right away, but the layers stay null until the renderer's onReady.
     * The show and hide methods therefore null-check them.
     */
    public SceneController(Activity activity, BaseRenderer renderer, MainController controller,
            ShapeManager projectionManager, PlayerController playerManager, ImageManager imageManager,
            CameraPreview passthroughManager, VirtualMenu virtualMenu, SubtitleView virtualSubtitles) {
        if (activity == null)
            throw new IllegalArgumentException("activity parameter cannot be null");

        if (renderer == null)
            throw new IllegalArgumentException("renderer parameter cannot be null");

        if (controller == null)
            throw new IllegalArgumentException("controller parameter cannot be null");

        if (projectionManager == null)
            throw new IllegalArgumentException("projectionManager parameter cannot be null");

        if (playerManager == null)
            throw new IllegalArgumentException("playerManager parameter cannot be null");

        if (imageManager == null)
            throw new IllegalArgumentException("imageManager parameter cannot be null");

        if (passthroughManager == null)
            throw new IllegalArgumentException("passthroughManager parameter cannot be null");

        if (virtualMenu == null)
            throw new IllegalArgumentException("virtualMenu parameter cannot be null");

        if (virtualSubtitles == null)
            throw new IllegalArgumentException("virtualSubtitles parameter cannot be null");

        this.activity = activity;
        this.renderer = renderer;
        this.controller = controller;
        this.projectionManager = projectionManager;
        this.playerManager = playerManager;
        this.imageManager = imageManager;
        this.passthroughManager = passthroughManager;
        this.virtualMenu = virtualMenu;
        this.virtualSubtitles = virtualSubtitles;

        initListeners();
    }

    /**
     * Moves the camera screen along z: -8 when flatten is true, +8 otherwise. Before initScreen
     * and after release there is no layer to move; initScreen applies the depth itself.
     */
    private void setDepth(boolean flatten) {
        if (screenLayer == null)
            return;

        float[] m = new float[16];
        Matrix.setIdentityM(m, 0);
        Matrix.translateM(m, 0, 0, 0, flatten ? -8f : 8f);
        screenLayer.setTransform(m);
    }

    private void initListeners() {
        renderer.addListener(new BaseRenderer.ReadyListener() {

            @Override
            public void onReady() {
                initScene();
            }
        });

        controller.addPlayerListener(new MainController.PlayerListener() {

            @Override
            public void onVisibilityChanged(boolean visible) {
                // Showing the screen hides the other layers. Hiding it brings back the head
                // tracker for an invalid current item, or the controls otherwise.
                if (visible) {
                    showScreen();
                    hideSubtitles();
                } else {
                    hideScreen();

                    if (controller.getCurrentItem() != null && !controller.getCurrentItem().isValid()) {
                        showHeadTracker();
                    } else {
                        showControls();
                    }
                    showSubtitles();
                }
            }

            @Override
            public void onSubtitlesChanged(boolean value) {
                // The menu surface and the subtitle box are never shown together.
                if (value) {
                    showVideo();
                    hideSubtitles();
                } else {
                    hideVideo();
                    showSubtitles();
                }
            }

            @Override
            public void onProjectionYChanged(int value) {
            }

            @Override
            public void onProjectionXChanged(int value) {
            }

            @Override
            public void onPlayingChanged(boolean value) {
                setDepth(value);
            }
            
            @Override
            public void onMediaReady() {
            }

            @Override
            public void onMediaPathChanged(String path) {
            }

            @Override
            public void onInteractiveChanged(boolean value) {
            }
        });

        controller.addPlaylistListener(new MainController.PlaylistListener() {

            @Override
            public void onPositionChanged() {
            }

            @Override
            public void onPlayStateChanged(boolean value) {
            }

            @Override
            public void onItemChanged(MediaFileInfo currentItem) {
                // An invalid item shows the head tracker; a valid or null item shows the controls.
                if (currentItem != null && !currentItem.isValid()) {
                    showHeadTracker();
                    showSubtitles();
                } else {
                    showControls();
                    hideSubtitles();
                }
            }

            @Override
            public void onError() {
                // MainController raises onError before every image or video load, so each open
                // clears the scene first.
                hideScreen();
                hideAllObjects();
            }
        });

        controller.addViewportListener(new MainController.ViewportListener() {

            // Any zoom, pan or reset closes the menu if it is open.
            @Override
            public void onViewportZoom(float scale) {
                if (controller.isSubtitlesVisible())
                    controller.toggleSubtitles();
            }

            @Override
            public void onViewportReset() {
                if (controller.isSubtitlesVisible())
                    controller.toggleSubtitles();
            }

            @Override
            public void onViewportPan(float x, float y) {
                if (controller.isSubtitlesVisible())
                    controller.toggleSubtitles();
            }
        });
    }

    private void initScene() {
        // The head tracker is created first so the player has an output surface. Controls are
        // shown before frame listeners are told the scene exists.
        initHeadTracker();
        initControls();
        initScreen();
        initVideoSurface();
        initSubtitleSurface();
        initCursor();

        showControls();

        notifyFrame();
    }

    private void initHeadTracker() {
        headTracker = new ShiftedVideoRenderer(projectionManager);
        headTracker.createProgram();

        // Video frames from the player are drawn by the head tracker layer.
        playerManager.getPlayer().setSurface(headTracker.getSurface());

        renderer.addRenderable(headTracker);
    }

    private void initControls() {
        controlsLayer = new ShiftedBitmapRenderer(projectionManager, imageManager);
        controlsLayer.createProgram();

        imageManager.addListener(new ImageManager.BitmapListener() {

            @Override
            public void onBitmapChanged() {
                // Marks the controls layer for update whenever the shared image changes.
                controlsLayer.setUpdatePending(true);
            }
        });

        renderer.addRenderable(controlsLayer);
    }

    private void initScreen() {
        float width = activity.getWindow().getDecorView().getWidth();
        float height = activity.getWindow().getDecorView().getHeight();
        // Long side over short side, so the ratio is at least 1; 1080x1920 gives 1.777. Float
        // division means a zero size gives Infinity or NaN, not an exception.
        float ratio = (width > height) ? ((float) width / (float) height) : ((float) height / (float) width);

        FrameMesh frameMesh = new FrameMesh(0, ratio, false);
        screenLayer = new VideoRenderer(frameMesh);
        screenLayer.setFlipped(true);
        screenLayer.setEnabled(true);
        screenLayer.createProgram();

        // The camera preview is drawn into this layer's texture.
        passthroughManager.setPreviewTexture(screenLayer.getSurfaceTexture());

        renderer.addRenderable(screenLayer);

        // Applies the current interactive depth, since an earlier playing event could not reach a
        // layer that did not exist yet.
        setDepth(controller.isInteractive());
    }

    public void initVideoSurface() {
        FrameMesh frameMesh = new FrameMesh(0, 1f, false);
        // Sized to the menu view so the menu can draw into this surface pixel for pixel.
        videoSurface = new ViewRenderer(activity, frameMesh, virtualMenu.getViewWidth(), virtualMenu.getViewHeight());
        videoSurface.setFlipped(true);
        videoSurface.setTransparent(true);
        videoSurface.createProgram();

        virtualMenu.setSurface(videoSurface.getSurface());

        renderer.addRenderable(videoSurface);
    }

    public void addFrameListener(FrameListener frameListener) {
        frameListeners.add(frameListener);
    }

    public void initSubtitleSurface() {

        float width = activity.getWindow().getDecorView().getWidth();
        float height = activity.getWindow().getDecorView().getHeight();

        // Scales the window size down by 85; a 1920x1080 window gives a box about 22.6 by 12.7 at
        // depth 16.
        BoxMesh boxMesh = new BoxMesh(width/85f, height/85f, 16f);
        subtitleSurface = new ViewRenderer(activity, boxMesh, (int) width, (int) height);
        subtitleSurface.setFlipped(true);
        subtitleSurface.setEnabled(true);
        subtitleSurface.createProgram();

        virtualSubtitles.setSurface(subtitleSurface.getSurface());

        renderer.addRenderable(subtitleSurface);
    }

    public void initCursor() {
        BoxMesh boxMesh = new BoxMesh(0.25f, 0.25f, 16f);

        // Uses its own ImageManager so the cursor bitmap does not replace the media bitmap in the
        // shared one.
        ImageManager imageManager = new ImageManager(activity);
        imageManager.loadFromResource(R.drawable.cursor);

        cursorLayer = new BitmapRenderer(boxMesh, imageManager, true);
        cursorLayer.setFlipped(true);
        cursorLayer.setEnabled(true);
        cursorLayer.createProgram();

        renderer.addRenderable(cursorLayer);
    }

    /**
     * Clears ready on every renderable, including cursor and subtitles.
     */
    public void hideAllObjects() {
        for (FrameSource layer : renderer.getRenderables()) {
            layer.setReady(false);
        }
    }

    public void showControls() {
        // Each show method hides everything first, so only one main layer is visible.
        hideAllObjects();

        if (controlsLayer != null)
            controlsLayer.setReady(true);
    }

    public void showHeadTracker() {
        hideAllObjects();

        if (headTracker != null)
            headTracker.setReady(true);
    }

    public void showScreen() {
        hideAllObjects();

        // The camera preview starts even if the screen layer has not been created yet.
        passthroughManager.start();

        if (screenLayer != null) {
            screenLayer.setReady(true);
        }
    }

    public void hideScreen() {
        passthroughManager.stop();

        if (screenLayer != null) {
            screenLayer.setReady(false);
        }
    }

    public void showVideo() {
        if (videoSurface != null) {
            // Locks the frame and uses the inverse view-projection so the menu stays fixed in
            // view. The menu gets the same matrix for its hit tests.
            renderer.setFrameLocked(true);

            float matrix[] = renderer.getViewProjection().clone();
            Matrix.invertM(matrix, 0, matrix, 0);

            videoSurface.setTransform(matrix);

            virtualMenu.setTransform(matrix);
            virtualMenu.initMetrics();
            videoSurface.setReady(true);
        }

        if (cursorLayer != null) {
            cursorLayer.setReady(true);

        }
    }

    public void hideVideo() {

        if (videoSurface != null) {

            renderer.setFrameLocked(false);
            videoSurface.setReady(false);

            virtualMenu.updateGazePoint();
        }

        if (cursorLayer != null) {
            cursorLayer.setReady(false);
        }

    }

    public void showSubtitles() {

        if (subtitleSurface != null) {
            subtitleSurface.setReady(true);
        }

    }

    public void hideSubtitles() {

        if (subtitleSurface != null) {
            subtitleSurface.setReady(false);
        }

    }

    protected void notifyFrame() {
        for (FrameListener listener : frameListeners)
            listener.onFrame();
    }

    /**
     * The released layers are set to null, so later show and hide calls skip them.
     */
    public void release() {
        frameListeners.clear();

        if (headTracker != null)
            headTracker.release();
        headTracker = null;

        if (controlsLayer != null)
            controlsLayer.release();
        controlsLayer = null;

        if (screenLayer != null)
            screenLayer.release();
        screenLayer = null;

        if (videoSurface != null)
            videoSurface.release();
        videoSurface = null;

        if (subtitleSurface != null)
            subtitleSurface.release();
        subtitleSurface = null;

        if (cursorLayer != null)
            cursorLayer.release();
        cursorLayer = null;
    }

}
