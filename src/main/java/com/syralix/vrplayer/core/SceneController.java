/*
 * Builds the 3D scene's layers (video, image, camera passthrough, menu, subtitles and cursor) and
 * switches which of them draw in response to the main controller's events. Nothing is built until
 * the renderer reports ready. After that, show and hide calls toggle each layer's ready flag, and
 * showImage, showVideo and showCamera first clear the flag on every renderable. Layer fields are
 * null before the scene exists and again after release, so the show and hide methods check them
 * first. Frame listeners are told once the whole scene is built.
 */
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

    private ShiftedVideoRenderer videoLayer;
    private ShiftedBitmapRenderer imageLayer;
    private ViewRenderer subtitleSurface;
    private ViewRenderer menuSurface;
    private BitmapRenderer cursorLayer;

    private VideoRenderer cameraLayer;
    private CameraPreview passthroughManager;

    private VirtualMenu virtualMenu;
    private SubtitleView virtualSubtitles;

    private List<FrameListener> frameListeners = new ArrayList<FrameListener>();

    /**
     * Rejects any null collaborator and registers its listeners; no layer is created until the
     * renderer's ready event.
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
     * Moves the camera layer along z: -8 when flatten is true, +8 otherwise. Before
     * initCameraLayer and after release there is no layer to move; initCameraLayer applies the
     * depth itself.
     */
    private void setDepth(boolean flatten) {
        if (cameraLayer == null)
            return;

        // A fresh identity matrix each time, so the transform is replaced rather than stacked;
        // repeated calls always leave the layer at -8 or +8.
        float[] m = new float[16];
        Matrix.setIdentityM(m, 0);
        Matrix.translateM(m, 0, 0, 0, flatten ? -8f : 8f);
        cameraLayer.setTransform(m);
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
            public void onPassthroughChanged(boolean visible) {
                // Showing the camera hides the other layers. Hiding it brings back the video
                // layer for a current item that is no image, or the image layer otherwise.
                if (visible) {
                    showCamera();
                    hideSubtitles();
                } else {
                    hideCamera();

                    if (controller.getCurrentItem() != null && !controller.getCurrentItem().isImage()) {
                        showVideo();
                    } else {
                        showImage();
                    }
                    showSubtitles();
                }
            }

            @Override
            public void onMenuChanged(boolean value) {
                // The menu and the subtitles never show together; closing the menu shows the
                // subtitles whatever the current item is.
                if (value) {
                    showMenu();
                    hideSubtitles();
                } else {
                    hideMenu();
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
            public void onVrModeChanged(boolean value) {
                // VR mode on puts the camera layer at z -8, off at +8.
                setDepth(value);
            }
            
            @Override
            public void onMediaReady() {
            }

            @Override
            public void onMediaPathChanged(String path) {
            }

            @Override
            public void onControlsVisibilityChanged(boolean value) {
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
                // A video item shows the video layer; an image or a null item shows the image layer.
                if (currentItem != null && !currentItem.isImage()) {
                    showVideo();
                    showSubtitles();
                } else {
                    showImage();
                    hideSubtitles();
                }
            }

            @Override
            public void onError() {
                // The main controller also fires this before opening an item, so the camera
                // preview stops and every renderable is cleared; the following item event then
                // shows the right layer.
                hideCamera();
                hideAllObjects();
            }
        });

        controller.addViewportListener(new MainController.ViewportListener() {

            // Any zoom, reset or pan closes an open menu.
            @Override
            public void onViewportZoom(float scale) {
                if (controller.isMenuVisible())
                    controller.toggleMenu();
            }

            @Override
            public void onViewportReset() {
                if (controller.isMenuVisible())
                    controller.toggleMenu();
            }

            @Override
            public void onViewportPan(float x, float y) {
                if (controller.isMenuVisible())
                    controller.toggleMenu();
            }
        });
    }

    private void initScene() {
        // The video layer is created first so the player has an output surface. The image layer
        // is shown before frame listeners are told the scene exists.
        initVideoLayer();
        initImageLayer();
        initCameraLayer();
        initMenuSurface();
        initSubtitleSurface();
        initCursor();

        showImage();

        notifyFrame();
    }

    private void initVideoLayer() {
        // The layer draws with the shared shape manager, so projection changes reach it without an
        // explicit event.
        videoLayer = new ShiftedVideoRenderer(projectionManager);
        videoLayer.createProgram();

        // Video frames from the player are drawn by the video layer.
        playerManager.getPlayer().setSurface(videoLayer.getSurface());

        renderer.addRenderable(videoLayer);
    }

    private void initImageLayer() {
        imageLayer = new ShiftedBitmapRenderer(projectionManager, imageManager);
        imageLayer.createProgram();

        imageManager.addListener(new ImageManager.BitmapListener() {

            @Override
            public void onBitmapChanged() {
                // Marks the image layer for update whenever the shared image changes.
                imageLayer.setUpdatePending(true);
            }
        });

        renderer.addRenderable(imageLayer);
    }

    private void initCameraLayer() {
        // The ratio is the long side over the short side whatever the orientation, so a 1080x1920
        // window also gives 1.777...
        float width = activity.getWindow().getDecorView().getWidth();
        float height = activity.getWindow().getDecorView().getHeight();
        float ratio = (width > height) ? (width / height) : (height / width);

        FrameMesh frameMesh = new FrameMesh(0, ratio, false);
        cameraLayer = new VideoRenderer(frameMesh);
        // Flipped and enabled here; whether it draws is still set by setReady in showCamera and
        // hideCamera.
        cameraLayer.setFlipped(true);
        cameraLayer.setEnabled(true);
        cameraLayer.createProgram();

        // The camera preview writes its frames into this layer's texture.
        passthroughManager.setPreviewTexture(cameraLayer.getSurfaceTexture());

        renderer.addRenderable(cameraLayer);

        // Applies the current VR mode depth, since an earlier VR mode event could not reach a
        // layer that did not exist yet.
        setDepth(controller.isVrMode());
    }

    public void initMenuSurface() {
        // Square mesh with a transparent texture sized by the menu's view; it is not set enabled
        // here, unlike the camera, subtitle and cursor layers.
        FrameMesh frameMesh = new FrameMesh(0, 1f, false);
        menuSurface = new ViewRenderer(activity, frameMesh, virtualMenu.getViewWidth(), virtualMenu.getViewHeight());
        menuSurface.setFlipped(true);
        menuSurface.setTransparent(true);
        menuSurface.createProgram();

        virtualMenu.setSurface(menuSurface.getSurface());

        renderer.addRenderable(menuSurface);
    }

    public void addFrameListener(FrameListener frameListener) {
        frameListeners.add(frameListener);
    }

    public void initSubtitleSurface() {

        float width = activity.getWindow().getDecorView().getWidth();
        float height = activity.getWindow().getDecorView().getHeight();

        // The box is the window size divided by 85 at depth 16: a 1920x1080 window gives about
        // 22.6 by 12.7. The texture stays at the full window pixel size.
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

        // A separate image manager holds the cursor bitmap, apart from the media image.
        ImageManager cursorImageManager = new ImageManager(activity);
        cursorImageManager.loadFromResource(R.drawable.cursor);

        cursorLayer = new BitmapRenderer(boxMesh, cursorImageManager, true);
        cursorLayer.setFlipped(true);
        cursorLayer.setEnabled(true);
        cursorLayer.createProgram();

        renderer.addRenderable(cursorLayer);
    }

    public void hideAllObjects() {
        // Covers every renderable the renderer holds, including menu, subtitles and cursor.
        for (FrameSource layer : renderer.getRenderables()) {
            layer.setReady(false);
        }
    }

    public void showImage() {
        hideAllObjects();

        if (imageLayer != null)
            imageLayer.setReady(true);
    }

    public void showVideo() {
        hideAllObjects();

        if (videoLayer != null)
            videoLayer.setReady(true);
    }

    public void showCamera() {
        hideAllObjects();

        // The camera preview starts even if the camera layer has not been created yet.
        passthroughManager.start();

        if (cameraLayer != null) {
            cameraLayer.setReady(true);
        }
    }

    public void hideCamera() {
        passthroughManager.stop();

        if (cameraLayer != null) {
            cameraLayer.setReady(false);
        }
    }

    public void showMenu() {
        if (menuSurface != null) {
            // Locks the frame and places the menu with the inverse of the current view-projection,
            // so the menu appears where the view points. The virtual menu gets the same matrix for
            // its gaze metrics.
            renderer.setFrameLocked(true);

            float matrix[] = renderer.getViewProjection().clone();
            Matrix.invertM(matrix, 0, matrix, 0);

            menuSurface.setTransform(matrix);

            virtualMenu.setTransform(matrix);
            virtualMenu.initMetrics();
            menuSurface.setReady(true);
        }

        // The cursor shows with the menu, even when the menu surface does not exist yet.
        if (cursorLayer != null) {
            cursorLayer.setReady(true);

        }
    }

    public void hideMenu() {

        if (menuSurface != null) {

            // Unlocks the frame and updates the menu's gaze point as it hides.
            renderer.setFrameLocked(false);
            menuSurface.setReady(false);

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

    /**
     * Called once, at the end of initScene.
     */
    protected void notifyFrame() {
        for (FrameListener listener : frameListeners)
            listener.onFrame();
    }

    /**
     * Releases each layer and nulls its field, so later show and hide calls skip it. The
     * renderer's list of renderables is not changed here.
     */
    public void release() {
        frameListeners.clear();

        if (videoLayer != null)
            videoLayer.release();
        videoLayer = null;

        if (imageLayer != null)
            imageLayer.release();
        imageLayer = null;

        if (cameraLayer != null)
            cameraLayer.release();
        cameraLayer = null;

        if (menuSurface != null)
            menuSurface.release();
        menuSurface = null;

        if (subtitleSurface != null)
            subtitleSurface.release();
        subtitleSurface = null;

        if (cursorLayer != null)
            cursorLayer.release();
        cursorLayer = null;
    }

}
