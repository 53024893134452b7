/*
 * Shows subtitle text in a full-size TextView, which the inherited surface drawing paints into the
 * overlay surface. Text comes from the subtitle manager, size and vertical position from the
 * settings, and visibility and layout mode from the controller's player events. Each listener
 * updates fields and then relayouts or redraws. Layout depends on textSize, textPosition,
 * sideBySide and the display size captured once at construction.
 */
package com.syralix.vrplayer.ui.virtual;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.text.Html;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syralix.vrplayer.core.MainController;
import com.syralix.vrplayer.preferences.AppSettings;
import com.syralix.vrplayer.renderer.BaseRenderer;
import com.syralix.vrplayer.subtitle.SubtitleManager;

@SuppressWarnings("deprecation")
public class SubtitleView extends SurfaceOverlayView {
    private MainController controller;
    private SubtitleManager subtitlesManager;
    private Activity activity;
    private TextView subtitleView;
    /**
     * Fraction of the view height measured from the top; a setting of 0 to 100 maps to 0 to 1.
     */
    private float textPosition;
    private int textSize, viewWidth, viewHeight;
    /**
     * Starts false, so the text uses the narrower non-side-by-side layout until the first VR mode
     * event.
     */
    private boolean sideBySide;
    private AppSettings config;

    public SubtitleView(Activity activity, MainController controller, SubtitleManager subtitlesManager, BaseRenderer renderer, AppSettings config) {
        super(activity, renderer);

        if(subtitlesManager == null)
            throw new IllegalArgumentException("subtitlesManager parameter cannot be null");

        if(controller == null)
            throw new IllegalArgumentException("controller parameter cannot be null");

        if(renderer == null)
            throw new IllegalArgumentException("renderer parameter cannot be null");

        if(config == null)
            throw new IllegalArgumentException("config parameter cannot be null");

        this.activity = activity;
        this.controller = controller;
        this.subtitlesManager = subtitlesManager;
        this.config = config;

        // The text view must exist before the listeners and applySettings, which lay it out.
        createTextView();
        bindListeners();
        applySettings();
    }


    /**
     * Creates the subtitle text view.
     */
    private void createTextView() {
        // Size is read once from the default display in pixels; later display changes do not
        // update viewWidth or viewHeight.
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        viewWidth = size.x;
        viewHeight = size.y;

        subtitleView = new TextView(getContext());
        subtitleView.setTypeface(subtitleView.getTypeface(), Typeface.BOLD);
        subtitleView.setTextColor(Color.WHITE);
        subtitleView.setShadowLayer(1, 1, 1, Color.BLACK);

        subtitleView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(subtitleView);

        // Applies the controller's current menu and passthrough state right away, because the
        // listeners react only to later events.
        updateVisibility();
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

        // onHide empties the text instead of hiding the view, so visibility stays under
        // updateVisibility alone.
        subtitlesManager.addListener(new SubtitleManager.SubtitleListener() {
            @Override
            public void onText(String text) {
                setText(text);
            }

            @Override
            public void onHide() {
                clearText();
            }
        });

        controller.addPlayerListener(new MainController.PlayerListener() {

            @Override
            public void onVrModeChanged(boolean vrMode) {
                // sideBySide is true exactly when VR mode is off.
                sideBySide = !vrMode;
                updateLayout();
            }

            @Override
            public void onMenuChanged(boolean visible) {
            }

            @Override
            public void onMediaPathChanged(String path) {
            }

            @Override
            public void onProjectionYChanged(int stereoMode) {
            }

            @Override
            public void onProjectionXChanged(int shapeType) {
            }

            // Visibility is re-read from the controller only here, on controls-visibility events
            // and at creation; onMenuChanged above takes no action.
            @Override
            public void onPassthroughChanged(boolean passthrough) {
                updateVisibility();
            }

            @Override
            public void onControlsVisibilityChanged(boolean visible) {
                updateVisibility();
            }

            @Override
            public void onMediaReady() {
            }
        });
    }

    @Override
    public void release() {
    }

    /**
     * Update layout.
     */
    private void updateLayout() {
        int topPadding = 0;
        int bottomPadding = 0;
        int sidePadding = 0;

        if (sideBySide) {
            // Side-by-side text is 1.5 times larger, truncated to int, so a size of 15 becomes 22.
            // It spans the full width with no side padding.
            subtitleView.setTextSize((int) (textSize * 1.5f));
            sidePadding = 0;
        } else {
            subtitleView.setTextSize(textSize);
            // Otherwise a quarter of the width is padded on each side, so on a 1920-pixel display
            // the text is confined to the middle 960 pixels.
            sidePadding = (int) (viewWidth / 4.0f);
        }

        if (textPosition > 0.5f) {
            subtitleView.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            // Bottom padding is the distance from the position down to the bottom edge: height
            // 1080 and position 0.9 give 1080 - 972 = 108 pixels.
            bottomPadding = (int) (viewHeight - viewHeight * textPosition);
        } else if (textPosition < 0.5f) {
            subtitleView.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            // Top padding is the distance from the top edge, for example 1080 * 0.2 = 216 pixels.
            topPadding = (int) (viewHeight * textPosition);
        } else {
            // Exactly 0.5 leaves both vertical paddings at zero and centres the text.
            subtitleView.setGravity(Gravity.CENTER);
        }

        subtitleView.setPadding(sidePadding, topPadding, sidePadding, bottomPadding);
        invalidate();
    }

    /**
     * Update visibility.
     */
    private void updateVisibility() {

        // INVISIBLE rather than GONE keeps the view's layout size while the menu or passthrough is
        // showing.
        if (controller.isMenuVisible() || controller.isPassthrough()) {
            subtitleView.setVisibility(View.INVISIBLE);
        } else {
            subtitleView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reads the subtitle position and size from the settings and updates the layout.
     */
    private void applySettings() {
        // The setting is a percentage, so 90 becomes 0.9 and places the text near the bottom.
        this.textPosition = config.getSubtitlesPosition() / 100.0f;
        this.textSize = config.getSubtitlesSize();

        updateLayout();
    }

    /**
     * Clear text.
     */
    private void clearText() {
        setText("");
    }

    /**
     * Sets the text.
     *
     * @param text the new text
     */
    private void setText(String text) {

        // Text is parsed as HTML, so tags in subtitle lines become styling; invalidate then
        // repaints it into the surface.
        subtitleView.setText(Html.fromHtml(text));
        invalidate();
    }
}
