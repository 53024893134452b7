/*
 * Builds the player's modules in a fixed dependency order when the activity is created, places
 * four of them as stacked content views, and routes lifecycle, key and activity-result events to
 * them. Each module receives the earlier modules it uses, and nearly everything gets the shared
 * settings and the main controller. Lifecycle callbacks forward pause, resume and save calls to
 * individual modules. onDestroy releases the modules in the reverse order of construction,
 * skipping any that were never built.
 */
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

	/**
	 * Fields are declared in the same order initModules assigns them, and onDestroy walks them in
	 * reverse; keep the three orders matched when adding a module.
	 */
	protected ImmersiveModeHelper immersiveModeHelper;
	protected ActivityResultDispatcher resultHandler;
	protected AppSettings appSettings;
	protected MetadataLoader metadataLoader;
	protected ShapeManager shapeManager;
	protected PlayerController playbackController;
	protected ImageManager imageManager;
	protected CameraPreview cameraPreview;
	protected MainController mainController;
	protected HapticFeedback hapticFeedback;
	protected SubtitleManager subtitleManager;
	protected BluetoothManager bluetoothManager;
	protected StereoRenderer renderer;
	protected ViewportView viewportView;
	protected PlayerControlsView playerControlsView;
	protected VirtualMenu virtualMenu;
	protected SubtitleView subtitleView;
	protected SceneController sceneController;
	protected VrGestureHandler vrGestureHandler;
	protected KeyInputHandler keyInputHandler;
	protected DpadKeyHandler dpadKeyHandler;
	protected KeyboardHandler keyboardHandler;
	protected VoiceManager voiceManager;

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

			immersiveModeHelper = new ImmersiveModeHelper(this);
			resultHandler = new ActivityResultDispatcher();

			/* Cache, Shared preferences */
			appSettings = new AppSettings(this, resultHandler);

			metadataLoader = new MetadataLoader();

			// Takes the settings and the metadata loader, so it must be built after both.
			shapeManager = new ShapeManager(appSettings, metadataLoader);

			playbackController = new PlayerController(this);

			imageManager = new ImageManager(this);

			cameraPreview = new CameraPreview();

			// Each module built after this line receives mainController, so it has to come after
			// the six modules it is given and before all the rest.
			mainController = new MainController(this, appSettings,
					metadataLoader, shapeManager, playbackController,
					imageManager);

			hapticFeedback = new HapticFeedback(this, mainController,
					appSettings);

			subtitleManager = new SubtitleManager(mainController, appSettings);

			bluetoothManager = new BluetoothManager(this, mainController,
					metadataLoader, appSettings);

			/* Renderer */
			renderer = new StereoRenderer(mainController, appSettings);
			// Registered only after the renderer is built, because the callback reads the renderer
			// field each time a field-of-view value arrives and passes it on as is.
			metadataLoader.addFovListener(new MetadataLoader.FovListener() {
				@Override
				public void onFieldOfView(int fieldOfView) {
					renderer.setFov(fieldOfView);
				}
			});

			/* Viewport view */
			viewportView = new ViewportView(this, mainController, renderer,
					appSettings);

			// Apart from appSettings, this view is the only module given resultHandler, which
			// onActivityResult feeds.
			playerControlsView = new PlayerControlsView(this, resultHandler,
					mainController, appSettings);

			/* Menu */
			virtualMenu = new VirtualMenu(this, mainController, renderer, appSettings);

			/* Subtitle-view */
			subtitleView = new SubtitleView(this, mainController, subtitleManager,
					renderer, appSettings);

			// Receives the menu and subtitle views, so both must already exist when it is built.
			sceneController = new SceneController(this, renderer, mainController,
					shapeManager, playbackController, imageManager,
					cameraPreview, virtualMenu, subtitleView);

			/* Gesture manager */
			vrGestureHandler = new VrGestureHandler(this, mainController,
					appSettings, viewportView);

			/* Key input */
			keyInputHandler = new KeyInputHandler(mainController, appSettings);
			dpadKeyHandler = new DpadKeyHandler(mainController, appSettings);
			keyboardHandler = new KeyboardHandler(mainController, appSettings);

			voiceManager = new VoiceManager(this, mainController, appSettings);

		} catch (Exception e) {
			// The exception is only logged; onCreate still goes on to setupViews with whatever
			// fields were assigned.
			Log.e("VrPlayerActivity", "Error while initializing the app", e);
		}

	}

	/**
	 * Adds views to activity
	 */
	private void setupViews() {
		a(viewportView);

		// Views added later are stacked above earlier ones, so the menu is at the bottom and the
		// player controls are on top. The menu is sized from its own reported width and height,
		// while the other three fill the parent.
		addContentView(virtualMenu, new RelativeLayout.LayoutParams(
				virtualMenu.getViewWidth(), virtualMenu.getViewHeight()));
		addContentView(subtitleView, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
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
		// Every result goes to the dispatcher, and the superclass method is not called.
		resultHandler.dispatchActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// Ends the activity directly; subclasses can override this to keep it open.
		finish();
	}

	@Override
	public void onCreate(Bundle bundle) {
		// Superclass setup runs first, and initModules must finish before setupViews because
		// setupViews reads the view fields.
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
			// Input and voice handlers built last are released first, so nothing reaches a module
			// after it is released. The shared controller, loaders and settings are released near
			// the end.
			if (voiceManager != null) {
				voiceManager.release();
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
			if (sceneController != null) {
				sceneController.release();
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
			if (subtitleManager != null) {
				subtitleManager.release();
			}
			if (hapticFeedback != null) {
				hapticFeedback.stopVibration();
			}
			if (mainController != null) {
				mainController.clearListeners();
			}
			if (cameraPreview != null) {
				cameraPreview.release();
			}
			if (imageManager != null) {
				imageManager.clear();
			}
			if (playbackController != null) {
				playbackController.release();
			}
			if (shapeManager != null) {
				shapeManager.release();
			}
			if (metadataLoader != null) {
				metadataLoader.clearListeners();
			}
			if (appSettings != null) {
				appSettings.release();
			}
			// The analytics singleton is released last, mirroring its first use at the start of
			// initModules.
			AnalyticsTracker.getInstance(this).release();
		} catch (Exception e) {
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
	public boolean dispatchKeyEvent(KeyEvent event) {
		int keyCode = event.getKeyCode();
		// Key-up events always fall through to the superclass. For a key down, the four handlers
		// are tried in order and the first to return true stops both the rest and the superclass
		// call. For example, if only dpadKeyHandler accepts Enter, keyboardHandler never sees it.
		// If none accept it, super.dispatchKeyEvent decides the result.
		return event.getAction() == KeyEvent.ACTION_DOWN && (vrGestureHandler.onKey(keyCode, event)
				|| keyInputHandler.handleKey(keyCode, event)
				|| dpadKeyHandler.onKey(keyCode, event)
				|| keyboardHandler.onKey(keyCode, event))
				|| super.dispatchKeyEvent(event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		// Rendering, playback and the gesture sensor are paused together after the superclass
		// call; onResume resumes the same three in the same order.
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
		// VR mode, shape configuration and the current folder are saved before analytics ends and
		// before super.onStop runs.
		mainController.saveVrMode();

		shapeManager.saveConfig();

		playerControlsView.persistFolder();

		/* Ends analytics */
		AnalyticsTracker.getInstance(this).getAnalytics().c(this);

		super.onStop();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Runs on every focus change, whether focus is gained or lost, since hasFocus is not
		// checked.
		immersiveModeHelper.hideSystemUi();
	}
}
