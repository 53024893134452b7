package com.syralix.vrplayer;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.google.c.a.a_2;
import com.google.c.a.n;
import com.syralix.vrplayer.core.MainController;
import com.syralix.vrplayer.core.SceneController;
import com.syralix.vrplayer.core.camera.CameraPreview;
import com.syralix.vrplayer.device.BluetoothManager;
import com.syralix.vrplayer.device.HapticFeedback;
import com.syralix.vrplayer.geometry.ShapeManager;
import com.syralix.vrplayer.core.metadata.MetadataLoader;
import com.syralix.vrplayer.playback.ImageManager;
import com.syralix.vrplayer.playback.PlayerController;
import com.syralix.vrplayer.preferences.AppSettings;
import com.syralix.vrplayer.renderer.StereoRenderer;
import com.syralix.vrplayer.subtitle.SubtitleManager;
import com.syralix.vrplayer.ui.controls.PlayerControlsView;
import com.syralix.vrplayer.ui.controls.ViewportView;
import com.syralix.vrplayer.ui.input.DpadKeyHandler;
import com.syralix.vrplayer.ui.input.KeyInputHandler;
import com.syralix.vrplayer.ui.input.KeyboardHandler;
import com.syralix.vrplayer.ui.input.VoiceManager;
import com.syralix.vrplayer.ui.input.VrGestureHandler;
import com.syralix.vrplayer.ui.virtual.SubtitleView;
import com.syralix.vrplayer.ui.virtual.VirtualMenu;
import com.syralix.vrplayer.util.ActivityResultDispatcher;
import com.syralix.vrplayer.util.AnalyticsTracker;
import com.syralix.vrplayer.util.ImmersiveModeHelper;

/**
 * Base activity that creates, wires and releases the player's modules.
 */
public abstract class BaseVrActivity extends a_2 {

	protected ImmersiveModeHelper windowFocusHandler;
	protected ActivityResultDispatcher resultHandler;
	protected AppSettings cacheManager;
	protected MetadataLoader analyticsTracker;
	protected ShapeManager sessionManager;
	protected PlayerController playbackController;
	protected ImageManager mediaLoader;
	protected CameraPreview textureHelper;
	protected MainController deviceController;
	protected HapticFeedback playerController;
	protected SubtitleManager sensorController;
	protected BluetoothManager bluetoothManager;
	protected StereoRenderer renderer;
	protected ViewportView viewportView;
	protected PlayerControlsView playerControlsView;
	protected VirtualMenu virtualMenu;
	protected SubtitleView subtitleView;
	protected SceneController uiController;
	protected VrGestureHandler vrGestureHandler;
	protected KeyInputHandler keyInputHandler;
	protected DpadKeyHandler dpadKeyHandler;
	protected KeyboardHandler keyboardHandler;
	protected VoiceManager overlayView;

	/**
	 * Order matters: each module is constructed with modules built above it. An exception aborts
	 * the rest and leaves later fields null. onDestroy checks for null, but onPause, onResume,
	 * dispatchKeyEvent, onStop and onWindowFocusChanged dereference the fields directly.
	 */
	private void initModules() {
		try {
			/* Just init analytics */
			AnalyticsTracker.getInstance(this);

			/* Analytics */
			AnalyticsTracker.sendHmdEvent(new n(this));

			windowFocusHandler = new ImmersiveModeHelper(this);
			resultHandler = new ActivityResultDispatcher();

			/* Cache, Shared preferences */
			cacheManager = new AppSettings(this, resultHandler);

			analyticsTracker = new MetadataLoader();

			sessionManager = new ShapeManager(cacheManager, analyticsTracker);

			playbackController = new PlayerController(this);

			mediaLoader = new ImageManager(this);

			textureHelper = new CameraPreview();

			deviceController = new MainController(this, cacheManager,
					analyticsTracker, sessionManager, playbackController,
					mediaLoader);

			playerController = new HapticFeedback(this, deviceController,
					cacheManager);

			sensorController = new SubtitleManager(deviceController, cacheManager);

			bluetoothManager = new BluetoothManager(this, deviceController,
					analyticsTracker, cacheManager);

			/* Renderer */
			renderer = new StereoRenderer(deviceController, cacheManager);
			analyticsTracker.addFovListener(new MetadataLoader.FovListener() {
				@Override
				public void onFieldOfView(int fieldOfView) {
					renderer.setFov(fieldOfView);
				}
			});

			/* Viewport view */
			viewportView = new ViewportView(this, deviceController, renderer,
					cacheManager);

			playerControlsView = new PlayerControlsView(this, resultHandler,
					deviceController, cacheManager);

			/* Menu */
			virtualMenu = new VirtualMenu(this, deviceController, renderer, cacheManager);

			/* Subtitle-view */
			subtitleView = new SubtitleView(this, deviceController, sensorController,
					renderer, cacheManager);

			// Built after the renderer, menu and subtitle view it receives.
			uiController = new SceneController(this, renderer, deviceController,
					sessionManager, playbackController, mediaLoader,
					textureHelper, virtualMenu, subtitleView);

			/* Gesture manager */
			vrGestureHandler = new VrGestureHandler(this, deviceController,
					cacheManager, viewportView);

			/* Key input */
			keyInputHandler = new KeyInputHandler(deviceController, cacheManager);
			dpadKeyHandler = new DpadKeyHandler(deviceController, cacheManager);
			keyboardHandler = new KeyboardHandler(deviceController, cacheManager);

			overlayView = new VoiceManager(this, deviceController, cacheManager);

		} catch (Exception e) {
			Log.e("VrPlayerActivity", "Error while initializing the app", e);
		}

	}

	/**
	 * Adds views to activity
	 */
	private void setupViews() {
		a(viewportView);

		// Sized by the menu's own reported width and height, not by MATCH_PARENT.
		addContentView(virtualMenu, new RelativeLayout.LayoutParams(
				virtualMenu.getViewWidth(), virtualMenu.getViewHeight()));
		addContentView(subtitleView, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
		// Views added later are drawn above earlier ones. From bottom to top this gives menu,
		// subtitles, viewport, controls.
		addContentView(viewportView, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
		addContentView(playerControlsView, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
	}

	@Override
	public void c() {
		vrGestureHandler.onSelect();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result goes to the dispatcher; super is not called.
		resultHandler.dispatchActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// Subclasses may override this; MainActivity does.
		finish();
	}

	@Override
	public void onCreate(Bundle bundle) {
		// super first, then modules, then views, because setupViews adds views created in
		// initModules.
		super.onCreate(bundle);

		/* Initializes modules. */
		initModules();

		/* Sets up activity's views */
		setupViews();
	}

	@Override
	protected void onDestroy() {
		/* Releases the modules in reverse order of creation */
		try {
			// Each field is checked because initModules may have stopped partway.
			if (overlayView != null) {
				overlayView.release();
			}
			if (keyboardHandler != null) {
				keyboardHandler.clear();
			}
			if (dpadKeyHandler != null) {
				dpadKeyHandler.clear();
			}
			if (keyInputHandler != null) {
				keyInputHandler.clearKeyCodes();
			}
			if (vrGestureHandler != null) {
				vrGestureHandler.release();
			}
			if (uiController != null) {
				uiController.release();
			}
			if (subtitleView != null) {
				subtitleView.release();
			}
			if (virtualMenu != null) {
				virtualMenu.release();
			}
			if (playerControlsView != null) {
				playerControlsView.release();
			}
			if (viewportView != null) {
				viewportView.release();
			}
			if (renderer != null) {
				renderer.release();
			}
			if (bluetoothManager != null) {
				bluetoothManager.release();
			}
			if (sensorController != null) {
				sensorController.release();
			}
			if (playerController != null) {
				playerController.stopVibration();
			}
			if (deviceController != null) {
				deviceController.clearListeners();
			}
			if (textureHelper != null) {
				textureHelper.release();
			}
			if (mediaLoader != null) {
				mediaLoader.clear();
			}
			if (playbackController != null) {
				playbackController.release();
			}
			if (sessionManager != null) {
				sessionManager.release();
			}
			if (analyticsTracker != null) {
				analyticsTracker.clearListeners();
			}
			if (cacheManager != null) {
				cacheManager.release();
			}
			// Released last, since it was initialized first.
			AnalyticsTracker.getInstance(this).release();
		} catch (Exception e) {
			// One failing release skips all later ones, but super.onDestroy still runs.
			Log.e("VrPlayerActivity", "Error while destroying the app", e);
		}

		/* Finally calls super method */
		super.onDestroy();
	}

	/**
	 * Passes key downs to the input handlers before the view hierarchy and the default handling,
	 * so a focused clickable view cannot take the confirm keys (Space, Enter) first.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent paramKeyEvent) {
		int paramInt = paramKeyEvent.getKeyCode();
		// Short-circuit order sets priority. The first handler returning true consumes the key,
		// and the later handlers and super never see it.
		return paramKeyEvent.getAction() == KeyEvent.ACTION_DOWN && (vrGestureHandler.onKey(paramInt, paramKeyEvent)
				|| keyInputHandler.handleKey(paramInt, paramKeyEvent)
				|| dpadKeyHandler.onKey(paramInt, paramKeyEvent)
				|| keyboardHandler.onKey(paramInt, paramKeyEvent))
				|| super.dispatchKeyEvent(paramKeyEvent);
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		viewportView.onPause();

		playbackController.pause();

		vrGestureHandler.pauseSensor();
	}

	@Override
	protected void onResume() {
		super.onResume();
		viewportView.onResume();

		/* Resumes media player playback */
		playbackController.resume();

		vrGestureHandler.resumeSensor();
	}

	@Override
	protected void onStart() {
		super.onStart();

		/* Starts analytics */
		AnalyticsTracker.getInstance(this).getAnalytics().a(this);
	}

	/**
	 * Saves the current state and stops analytics.
	 */
	@Override
	protected void onStop() {
		// State is saved before analytics ends and before super.onStop.
		deviceController.applyInteractiveState();

		sessionManager.saveConfig();

		playerControlsView.openDefault();

		/* Ends analytics */
		AnalyticsTracker.getInstance(this).getAnalytics().c(this);

		super.onStop();
	}

	@Override
	public void onWindowFocusChanged(boolean paramBoolean) {
		super.onWindowFocusChanged(paramBoolean);
		// Called whether focus was gained or lost.
		windowFocusHandler.hideSystemUi();
	}
}
