/*
 * Hosts a WebView menu page from the app assets whose drawing goes to the overlay surface and
 * which is steered by gaze. While the menu is open, the inherited gaze updates feed each point to
 * the page's gaze function. The controller's menu events open or close the menu, and playlist
 * changes push updatePlayback. The page calls back into the controller through the bridge
 * registered as Android. Bridge methods that act are posted to this view's thread, and the getters
 * answer directly.
 */
package com.syralix.vrplayer.ui.virtual;

import android.app.Activity;
import android.graphics.Color;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.syralix.vrplayer.core.MainController;
import com.syralix.vrplayer.playback.MediaFileInfo;
import com.syralix.vrplayer.preferences.AppSettings;
import com.syralix.vrplayer.renderer.BaseRenderer;

@SuppressWarnings("deprecation")
public class VirtualMenu extends GazeOverlayView {
    protected MainController controller;
    private WebView webView;
    private int viewWidth, viewHeight;
    private AppSettings config;

    /**
     * JavaScript calls into this object arrive on a WebView background thread, which is why each
     * action wraps its controller calls in post to run them on this view's UI thread.
     */
    public class WebAppInterface {
        MainController controller;

        WebAppInterface(MainController controller) {
            this.controller = controller;
        }

        @JavascriptInterface
        public void calibrate() {
            // Every action ends with setMenuVisible(false). The onMenuChanged handler in
            // bindListeners closes the menu when it receives false.
            post(new Runnable() {
                public void run() {
                    controller.notifyViewportReset();
                    controller.setMenuVisible(false);
                }
            });
        }

        @JavascriptInterface
        public String getTitle() {
            // Getters run directly on the bridge thread, because a posted task could not return
            // its value to the page.
            return controller.getCurrentItem() != null ? controller.getCurrentItem().getFileName() : "";
        }

        @JavascriptInterface
        public double getMediaPosition() {
            // Position as a percentage of the duration, returned to the page as a double.
            return controller.getCurrentPosition() / controller.getDuration() * 100.0;
        }

        @JavascriptInterface
        public boolean hasQueue() {
            return controller.hasMultipleItems();
        }

        @JavascriptInterface
        public boolean isImage() {
            return (controller.getCurrentItem() == null) ? true : controller.getCurrentItem().isImage();
        }

        @JavascriptInterface
        public void openUrl(final String url) {
            post(new Runnable() {
                public void run() {
                    // The page-supplied string is wrapped as a MediaFileInfo and opened through
                    // openItemChecked.
                    controller.openItemChecked(new MediaFileInfo(url));
                    controller.setMenuVisible(false);
                }
            });
        }

        @JavascriptInterface
        public void voice() {
            post(new Runnable() {
                public void run() {
                    controller.refresh();
                    controller.setMenuVisible(false);
                }
            });
        }

        @JavascriptInterface
        public void playPause() {
            post(new Runnable() {
                public void run() {
                    controller.togglePlayPause();
                    controller.setMenuVisible(false);
                }
            });
        }

        @JavascriptInterface
        public void rewind() {
            post(new Runnable() {
                public void run() {
                    controller.seekBackward();
                    controller.setMenuVisible(false);
                }
            });
        }

        @JavascriptInterface
        public void fastforward() {
            post(new Runnable() {
                public void run() {
                    controller.seekForward();
                    controller.setMenuVisible(false);
                }
            });
        }

        @JavascriptInterface
        public void passthrough() {
            post(new Runnable() {
                public void run() {
                    controller.togglePassthrough();
                    controller.setMenuVisible(false);
                }
            });
        }

        @JavascriptInterface
        public void previous() {
            post(new Runnable() {
                public void run() {
                    controller.previousItem();
                    controller.setMenuVisible(false);
                }
            });
        }

        @JavascriptInterface
        public void next() {
            post(new Runnable() {
                public void run() {
                    controller.nextItem();
                    controller.setMenuVisible(false);
                }
            });
        }

        @JavascriptInterface
        public void cancel() {
            post(new Runnable() {
                public void run() {
                    // Closes the menu without any other action.
                    controller.setMenuVisible(false);
                }
            });
        }

    }

    /**
     * Instantiates a new virtual menu.
     *
     * @param activity the activity
     * @param controller the controller
     * @param renderer the renderer
     * @param config the config
     */
    public VirtualMenu(Activity activity, MainController controller, BaseRenderer renderer, AppSettings config) {
        super(activity, renderer);

        if(controller == null)
            throw new IllegalArgumentException("controller parameter cannot be null");

        if(renderer == null)
            throw new IllegalArgumentException("renderer parameter cannot be null");

        if(config == null)
            throw new IllegalArgumentException("config parameter cannot be null");

        this.controller = controller;
        this.config = config;

        // Order matters: webView must exist before bindListeners and applySettings use it.
        createWebView();
        bindListeners();
        applySettings();
    }

    @Override
    protected void onGazePoint(final int gazeX, final int gazeY) {

        webView.post(new Runnable() {
            @Override
            public void run() {
                // Coordinates are concatenated as integer literals, so the point (128, 64) becomes
                // gaze(128,64).
                webView.loadUrl("javascript:gaze(" + gazeX + "," + gazeY + ")");
            }
        });
    }

    /**
     * Init webview.
     */
    private void createWebView() {
        // 256 density-independent pixels converted to pixels, square, so density 2 gives a 512 by
        // 512 WebView. displayMetrics is already set because the GazeOverlayView constructor ran
        // initMetrics.
        viewWidth = (int) (256 * displayMetrics.density);
        viewHeight = viewWidth;

        webView = new WebView(getContext());
        WebSettings settings = webView.getSettings();

        settings.setJavaScriptEnabled(true);
        // Each load reads the page fresh instead of from the WebView cache.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // Page scripts reach WebAppInterface as Android, for example Android.playPause().
        webView.addJavascriptInterface(new WebAppInterface(controller), "Android");

        // Transparent so areas the page leaves empty stay clear in the surface.
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Any load error replaces the page with the bundled error page.
                webView.loadUrl("file:///android_asset/www/error.html");
            }
        });

        webView.setLayoutParams(new ViewGroup.LayoutParams(viewWidth, viewHeight));
        addView(webView);
    }

    @Override
    public void release() {
        // GazeOverlayView.release runs first and removes pending gaze updates; the WebView is
        // destroyed after that.
        super.release();

        if(webView != null) {
            webView.destroy();
        }

        webView = null;
    }

    /**
     * Loads the menu page chosen in the settings.
     */
    private void applySettings() {
        // Folder and file share the preference value, so a value of dark loads www/dark/dark.html.
        // This runs directly, not posted, from the constructor and on each settings change;
        // clearSurface then removes the previous frame.
        webView.loadUrl("file:///android_asset/www/" + config.getVirtualMenuPref() + "/" + config.getVirtualMenuPref() + ".html");
        clearSurface();
    }

    /**
     * Bind listeners.
     */
    private void bindListeners() {

        config.addChangeListener(new AppSettings.ChangeListener() {
            @Override
            public void onChanged() {
                applySettings();
            }
        });

        controller.addPlayerListener(new MainController.PlayerListener() {
            @Override
            public void onMediaPathChanged(String path) {
            }

            @Override
            public void onMenuChanged(boolean visible) {

                // Both branches only post work to the WebView's thread, so this handler returns at
                // once.
                if (visible) {
                    openMenu();
                } else {
                    closeMenu();
                }
            }

            @Override
            public void onVrModeChanged(boolean vrMode) {
            }

            @Override
            public void onProjectionYChanged(int stereoMode) {
            }

            @Override
            public void onProjectionXChanged(int shapeType) {
            }

            @Override
            public void onPassthroughChanged(boolean passthrough) {
            }

            @Override
            public void onControlsVisibilityChanged(boolean visible) {
            }

            @Override
            public void onMediaReady() {
            }
        });

        controller.addPlaylistListener(new MainController.PlaylistListener() {
            @Override
            public void onError() {
            }

            @Override
            public void onItemChanged(MediaFileInfo item) {
                // hasQueue is true when the playlist holds at least two items.
                final boolean hasQueue = controller.getPlaylist().size() > 1;
                // A null item counts as an image, matching isImage.
                final boolean image = (item == null ? true : item.isImage());

                updatePlaybackState(image, hasQueue);
            }

            @Override
            public void onPositionChanged() {
            }

            @Override
            public void onPlayStateChanged(boolean isPlaying) {
            }
        });
    }

    protected void updatePlaybackState(final boolean image, final boolean hasQueue) {

        webView.post(new Runnable() {
            @Override
            public void run() {
                // Booleans become JavaScript literals, so a video in a three-item playlist sends
                // updatePlayback(false,true).
                webView.loadUrl("javascript:updatePlayback(" + image + "," + hasQueue + ")");
            };
        });
    }

    /**
     * Opens the menu and starts the gaze updates.
     */
    public void openMenu() {

        webView.post(new Runnable() {
            @Override
            public void run() {
                // Gaze updates start first, and the first one runs inside this task. The page is
                // then told to open, and the JavaScript timers paused by closeMenu are resumed;
                // resumeTimers affects every WebView in the process.
                startUpdates();
                webView.loadUrl("javascript:openMenu()");
                webView.resumeTimers();
            };
        });
    }

    /**
     * Closes the menu, stops the gaze updates and clears the surface.
     */
    public void closeMenu() {

        webView.post(new Runnable() {
            @Override
            public void run() {
                // Tells the page to close, stops gaze updates and pauses JavaScript timers
                // process-wide. clearSurface then removes the last menu frame from the surface.
                webView.loadUrl("javascript:closeMenu()");

                stopUpdates();
                webView.pauseTimers();

                clearSurface();
            }
        });
    }

    /**
     * Gets the view width.
     *
     * @return the view width
     */
    public int getViewWidth() {
        // Pixel size fixed in createWebView; width and height are equal.
        return viewWidth;
    }

    /**
     * Gets the view height.
     *
     * @return the view height
     */
    public int getViewHeight() {
        return viewHeight;
    }

}
