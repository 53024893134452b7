/*
 * Exercises MainActivity's VR view, sensors, touch input and key input. Before each test the
 * sensor manager shadow is given seven sensor types, so the activity finds them when it starts.
 * Helpers synthesise sensor events, magnet pulls, one- and two-finger touches and key presses.
 * They read back the renderer's view-projection matrix, a string of which layers are ready, and
 * the eye passed to each draw of an added Eyes layer. Settings are changed through
 * MainActivityTest.settings, and some tests pause or resume the activity around those changes to
 * check when sensor listeners are registered.
 */
package com.syralix.vrplayer;

import static android.hardware.Sensor.*;
import static android.view.KeyEvent.*;
import static android.view.MotionEvent.*;
import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_UP;
import static org.junit.Assert.*;
import static com.syralix.vrplayer.MainActivityTest.idle;
import static com.syralix.vrplayer.MainActivityTest.settings;
import static com.syralix.vrplayer.MainActivityTest.icon;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.opengl.Matrix;
import android.os.SystemClock;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.VR.player.pro.free.R;
import com.headset.sensors.trigger.TriggerSensor;
import com.syralix.vrplayer.core.MainController;
import com.syralix.vrplayer.playback.BasePlayer;
import com.syralix.vrplayer.render.FrameSource;
import com.syralix.vrplayer.ui.input.DpadKeyHandler;
import com.syralix.vrplayer.ui.input.KeyInputHandler;
import com.syralix.vrplayer.ui.input.KeyboardHandler;
import com.syralix.vrplayer.ui.input.VrGestureHandler;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiPredicate;

/**
 * VR mode and view, passthrough, gestures and triggers, keys.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostMediaPlayer.class, qualifiers = "w800dp-h450dp-land")
public class ViewAndInputTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * The application's sensor manager, whose shadow both holds the added sensors and delivers the
	 * synthetic events.
	 */
	private SensorManager sensors;
	private ActivityController<MainActivity> controller;
	private MainActivity a;

	/** Draws nothing; records the eye of each draw. */
	static class Eyes extends FrameSource {
		final List<Integer> seen = new ArrayList<>();

		@Override
		public void draw(float[] matrix, int eye) {
			seen.add(eye);
		}
	}

	@Before
	public void hostSensors() {
		// Runs before start(), so the activity finds these sensors when it registers its
		// listeners.
		sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		for (int type : new int[] { TYPE_MAGNETIC_FIELD, TYPE_ROTATION_VECTOR, TYPE_GAME_ROTATION_VECTOR,
				TYPE_GEOMAGNETIC_ROTATION_VECTOR, TYPE_ACCELEROMETER, TYPE_GRAVITY, TYPE_GYROSCOPE })
			shadowOf(sensors).addSensor(ShadowSensor.newInstance(type));
	}

	private void start(Intent intent) {
		controller = MainActivityTest.launch(intent);
		a = controller.get();
	}

	private void send(int type, long time, float... values) {
		// The event goes to every listener registered on the default sensor of that type, with the
		// given timestamp in ns.
		Sensor sensor = sensors.getDefaultSensor(type);
		shadowOf(sensors).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values).setTimestamp(time).build(), sensor);
	}

	/** Pulls the headset's magnet once and lets it go. */
	private void pull() {
		// The field's z value rises from 40 to 100 and falls back to 40, all with timestamp 1; the
		// 50 ms idle lets the resulting action run.
		for (float z : new float[] { 40, 100, 40 })
			send(TYPE_MAGNETIC_FIELD, 1, 0, 0, z);
		idle(50);
	}

	/** A touch at the screen's centre row with one pointer per x. */
	private void touch(int action, float... xs) {
		// Pointer i gets id i at x xs[i]; y 225 is the middle of the 450dp-high screen.
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[xs.length];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
		for (int i = 0; i < xs.length; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xs[i];
			coords[i].y = 225;
		}
		long now = SystemClock.uptimeMillis();
		a.dispatchTouchEvent(MotionEvent.obtain(now, now, action, xs.length, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	/** Two fingers around x 400 spreading from one span to another. */
	private void pinch(float from, float to) {
		// Worked case pinch(200, 600): fingers go down at 300 and 500, move in ten steps with
		// spans 240, 280 up to 600, and lift at 200 and 600.
		touch(ACTION_DOWN, 400 - from / 2);
		// Shifting 1 into the pointer index marks pointer 1 as the one that went down or up.
		touch(ACTION_POINTER_DOWN | 1 << ACTION_POINTER_INDEX_SHIFT, 400 - from / 2, 400 + from / 2);
		for (int i = 1; i <= 10; i++) {
			float span = from + (to - from) * i / 10;
			touch(ACTION_MOVE, 400 - span / 2, 400 + span / 2);
		}
		touch(ACTION_POINTER_UP | 1 << ACTION_POINTER_INDEX_SHIFT, 400 - to / 2, 400 + to / 2);
		touch(ACTION_UP, 400 - to / 2);
		idle(400);
	}

	private void tap() {
		touch(ACTION_DOWN, 400);
		touch(ACTION_UP, 400);
	}

	/**
	 * A repeat count above 0 marks a held key's repeat, which the handlers refuse.
	 */
	private boolean key(int code, int repeat) {
		return a.dispatchKeyEvent(new KeyEvent(0, 0, ACTION_DOWN, code, repeat));
	}

	private float[] view() {
		// 40 ms lets a frame run; the clone keeps the returned values fixed after later frames.
		idle(40);
		return a.renderer.getViewProjection().clone();
	}

	/** The scene's layers shown, in the renderer's order: video, image, camera, menu, subtitles, cursor. */
	private String layers() {
		String shown = "";
		for (FrameSource layer : a.renderer.getRenderables())
			shown += layer.isReady() ? "1" : "0";
		return shown;
	}

	private Eyes eyes() {
		Eyes eyes = new Eyes();
		// Marked ready so the renderer draws it; it is added after the six scene layers, and the
		// first two recorded eyes come from one frame.
		eyes.setReady(true);
		a.renderer.getRenderables().add(eyes);
		idle(100);
		return eyes;
	}

	private long pulse() {
		// The length in ms of the last vibration, which stays 0 until a pulse happens.
		return shadowOf((Vibrator) a.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds();
	}

	@Test
	public void vrModeButtonPinchDragCalibrateAndImmersiveMode() {
		start(MainActivityTest.plainStart());
		// VR mode draws the left and right eyes; after the toggle both draws use eye 0 and the
		// button icon changes.
		assertEquals(List.of(1, 2), eyes().seen.subList(0, 2));
		a.playerControlsView.vrModeButton.performClick();
		assertEquals(List.of(0, 0), eyes().seen.subList(0, 2));
		assertEquals(R.drawable.ic_action_phone_rot, icon(a.playerControlsView.vrModeButton));

		pinch(200, 600);
		// view[14] is the z translation, which grows as the pinch zooms in.
		float zoomed = view()[14];
		assertTrue(zoomed > 1);
		touch(ACTION_DOWN, 300);
		touch(ACTION_MOVE, 350);
		touch(ACTION_MOVE, 400);
		touch(ACTION_UP, 400);
		// A 100 px horizontal drag rotates the view, so view[0] drops below 1.
		assertTrue(view()[0] < 0.99f);
		a.playerControlsView.calibrateButton.performClick();
		float[] view = view();
		// Calibrate clears the rotation back to view[0] == 1, keeps the zoom and gives a 40 ms
		// pulse.
		assertEquals(1, view[0], 1e-5);
		assertEquals(zoomed, view[14], 1e-5);
		assertEquals(40, pulse());

		// After the flags are cleared, regaining window focus must set the immersive, fullscreen
		// and hidden-navigation flags again.
		a.getWindow().getDecorView().setSystemUiVisibility(0);
		controller.windowFocusChanged(true);
		int flags = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
		assertEquals(flags, a.getWindow().getDecorView().getSystemUiVisibility() & flags);
	}

	@Test
	public void passthroughShowsTheCameraAndPausesPlayback() throws Exception {
		HostMediaPlayer.serve(60000);
		start(MainActivityTest.plainStart().setAction(Intent.ACTION_VIEW).setData(Uri.fromFile(tmp.newFile("clip.mp4"))));
		BasePlayer player = a.playbackController.getPlayer();
		assertTrue(player.isPlaying());
		a.playerControlsView.passthroughButton.performClick();
		// The camera is read by reflection from the preview so its shadow can report previewing
		// and release.
		Camera camera = ReflectionHelpers.getField(a.cameraPreview, "camera");
		assertTrue(shadowOf(camera).isPreviewing());
		assertEquals("001000", layers());
		assertFalse(player.isPlaying());
		assertEquals(R.drawable.ic_action_video, icon(a.playerControlsView.passthroughButton));
		a.playerControlsView.passthroughButton.performClick();
		assertTrue(shadowOf(camera).isReleased());
		// Leaving passthrough releases the camera, brings back the video and subtitle layers and
		// resumes playback.
		assertEquals("video and subtitles", "100010", layers());
		assertTrue(player.isPlaying());

		// A pause made by the user before passthrough is not undone when passthrough ends.
		a.playerControlsView.playPauseButton.performClick();
		a.playerControlsView.passthroughButton.performClick();
		a.playerControlsView.passthroughButton.performClick();
		assertFalse("playback paused by the user stays paused", player.isPlaying());
	}

	@Test
	public void tapsLongPressTriggersAndHapticPulse() {
		start(MainActivityTest.plainStart());
		// The two values are stored actions; their effects are observed below as projection
		// changes.
		settings(a, "magnetTriggerPref", "17", "doubleTapPref", "18");
		// Shown controls hide after 3 s of wall time: each toggle is recorded.
		final List<Boolean> toggles = new ArrayList<>();
		a.mainController.addPlayerListener(new MainController.PlayerListener() {
			public void onPassthroughChanged(boolean value) {}
			public void onControlsVisibilityChanged(boolean value) { toggles.add(value); }
			public void onVrModeChanged(boolean value) {}
			public void onProjectionXChanged(int value) {}
			public void onProjectionYChanged(int value) {}
			public void onMenuChanged(boolean value) {}
			public void onMediaReady() {}
			public void onMediaPathChanged(String path) {}
		});
		// Hiding first and then clearing the list means only the toggles caused by the taps are
		// recorded.
		a.mainController.setControlsVisible(false);
		toggles.clear();
		tap();
		idle(100);
		// A second tap 100 ms after the first counts as a double tap, runs the doubleTapPref
		// action (projection X 5) and leaves the controls alone.
		tap();
		idle(400);
		assertTrue("a double tap does not toggle the controls", toggles.isEmpty());
		assertEquals("turned left", 5, a.mainController.getProjectionX());
		// A lone tap, with 400 ms to settle, toggles the controls once and gives no pulse.
		tap();
		idle(400);
		assertEquals(List.of(true), toggles);
		assertEquals(0, pulse());
		// Holding for 1000 ms is a long press: it opens the menu and gives a 40 ms pulse.
		touch(ACTION_DOWN, 400);
		idle(1000);
		touch(ACTION_UP, 400);
		assertTrue("the menu opened", a.mainController.isMenuVisible());
		assertEquals(40, pulse());

		// The pull runs the magnetTriggerPref action, taking projection X from 5 back to 0.
		pull();
		assertEquals("the headset trigger turned right", 0, a.mainController.getProjectionX());
		// The free build locks the magnet sensor's setting: tried behind the lock.
		controller.pause();
		settings(a, "shakeGesturePref", "5");
		controller.resume();
		pull();
		// With shakeGesturePref set, one pull both advances the projection to 1 and opens
		// passthrough.
		assertEquals(1, a.mainController.getProjectionX());
		assertEquals("the magnet sensor opened passthrough", "001000", layers());
	}

	@Test
	public void keysRunTheActionsTheirSettingsName() {
		start(MainActivityTest.plainStart());
		// Three key settings, checked one by one below as projection X moves 4, 3, 2.
		settings(a, "mediaNextPref", "23", "gamepadButtonR2Pref", "22", "keyboardAPref", "21");
		assertTrue(key(KEYCODE_MEDIA_NEXT, 0));
		assertEquals(4, a.mainController.getProjectionX());
		// The R2 repeat returns false and the projection stays at 4; the following fresh press is
		// what moves it.
		assertFalse("a held key's repeat", key(KEYCODE_BUTTON_R2, 1));
		assertEquals(4, a.mainController.getProjectionX());
		assertTrue(key(KEYCODE_BUTTON_R2, 0));
		assertEquals(3, a.mainController.getProjectionX());
		assertTrue(key(KEYCODE_A, 0));
		assertEquals(2, a.mainController.getProjectionX());
		// The headset hook is not set in this test and opens the menu.
		assertTrue(key(KEYCODE_HEADSETHOOK, 0));
		assertTrue(a.mainController.isMenuVisible());

		KeyEvent volumeUp = new KeyEvent(ACTION_DOWN, KEYCODE_VOLUME_UP);
		// An unassigned volume key returns false so the system keeps handling it.
		assertFalse("left to the system", a.dispatchKeyEvent(volumeUp));
		// Volume keys are locked in the free build: tried behind the lock.
		settings(a, "volumeUpPref", "19");
		assertTrue(a.dispatchKeyEvent(volumeUp));
		assertEquals(0, a.mainController.getProjectionX());
	}

	@Test
	public void spaceThroughTheWindowTogglesPlayPause() throws Exception {
		HostMediaPlayer.serve(60000);
		start(MainActivityTest.plainStart().setAction(Intent.ACTION_VIEW).setData(Uri.fromFile(tmp.newFile("clip.mp4"))));
		BasePlayer player = a.playbackController.getPlayer();
		// Dispatched through the decor view, so space travels the normal window path; each press
		// flips play and pause.
		assertTrue(a.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(ACTION_DOWN, KEYCODE_SPACE)));
		assertFalse(player.isPlaying());
		assertTrue(a.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(ACTION_DOWN, KEYCODE_SPACE)));
		assertTrue(player.isPlaying());
	}

	/** Records the actions the key handlers run. */
	static class Recorder extends MainController {
		final List<Integer> actions = new ArrayList<>();

		Recorder(BaseVrActivity a) {
			super(a, a.appSettings, a.metadataLoader, a.shapeManager, a.playbackController, a.imageManager);
		}

		@Override
		public void handleAction(int id) {
			actions.add(id);
		}
	}

	/**
	 * Maps codes[i] to prefix + the i-th word + "Pref", so "media" with PlayPause gives
	 * mediaPlayPausePref; insertion order is kept for numbering.
	 */
	private static Map<Integer, String> table(String prefix, String names, int... codes) {
		Map<Integer, String> table = new LinkedHashMap<>();
		for (int i = 0; i < codes.length; i++)
			table.put(codes[i], prefix + names.split(" ")[i] + "Pref");
		return table;
	}

	@Test
	public void eachKeyHandlerRunsItsTableOnceAndLeavesVolumeAtZero() {
		start(MainActivityTest.plainStart());
		Map<Integer, String> keyboard = table("keyboard", "Escape Enter ShiftLeft ShiftRight AltLeft AltRight CtrlLeft CtrlRight "
				+ "Tab Space PageUp PageDown Insert Del", KEYCODE_ESCAPE, KEYCODE_ENTER, KEYCODE_SHIFT_LEFT, KEYCODE_SHIFT_RIGHT,
				KEYCODE_ALT_LEFT, KEYCODE_ALT_RIGHT, KEYCODE_CTRL_LEFT, KEYCODE_CTRL_RIGHT, KEYCODE_TAB, KEYCODE_SPACE,
				KEYCODE_PAGE_UP, KEYCODE_PAGE_DOWN, KEYCODE_INSERT, KEYCODE_DEL);
		// Letter, digit and F-key codes are consecutive, so A to Z, 0 to 9 and F1 to F12 are added
		// in loops.
		for (int i = 0; i < 26; i++)
			keyboard.put(KEYCODE_A + i, "keyboard" + (char) ('A' + i) + "Pref");
		for (int i = 0; i < 10; i++)
			keyboard.put(KEYCODE_0 + i, "keyboard" + i + "Pref");
		for (int i = 0; i < 12; i++)
			keyboard.put(KEYCODE_F1 + i, "keyboardF" + (i + 1) + "Pref");
		List<Map<Integer, String>> tables = List.of(
				table("", "headSetHook volumeUp volumeDown", KEYCODE_HEADSETHOOK, KEYCODE_VOLUME_UP, KEYCODE_VOLUME_DOWN),
				table("media", "PlayPause Play Pause Stop Rewind Fastforward Previous Next Record Close Eject AudioTrack",
						KEYCODE_MEDIA_PLAY_PAUSE, KEYCODE_MEDIA_PLAY, KEYCODE_MEDIA_PAUSE, KEYCODE_MEDIA_STOP,
						KEYCODE_MEDIA_REWIND, KEYCODE_MEDIA_FAST_FORWARD, KEYCODE_MEDIA_PREVIOUS, KEYCODE_MEDIA_NEXT,
						KEYCODE_MEDIA_RECORD, KEYCODE_MEDIA_CLOSE, KEYCODE_MEDIA_EJECT, KEYCODE_MEDIA_AUDIO_TRACK),
				table("gamepad", "DpadUp DpadDown DpadLeft DpadRight ButtonX ButtonA ButtonB ButtonY ButtonStart ButtonSelect "
						+ "ButtonL1 ButtonR1 ButtonL2 ButtonR2 ButtonThumbL ButtonThumbR", KEYCODE_DPAD_UP, KEYCODE_DPAD_DOWN,
						KEYCODE_DPAD_LEFT, KEYCODE_DPAD_RIGHT, KEYCODE_BUTTON_X, KEYCODE_BUTTON_A, KEYCODE_BUTTON_B,
						KEYCODE_BUTTON_Y, KEYCODE_BUTTON_START, KEYCODE_BUTTON_SELECT, KEYCODE_BUTTON_L1, KEYCODE_BUTTON_R1,
						KEYCODE_BUTTON_L2, KEYCODE_BUTTON_R2, KEYCODE_BUTTON_THUMBL, KEYCODE_BUTTON_THUMBR),
				keyboard);
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(a).edit();
		// Every preference gets its own action number, counting from 100 across the tables in list
		// order.
		int action = 100;
		for (Map<Integer, String> table : tables)
			for (String pref : table.values())
				editor.putString(pref, "" + action++);
		// Setting volume down to 0 overrides its number, and the single commit stores all the
		// values.
		editor.putString("volumeDownPref", "0").commit();
		Recorder recorder = new Recorder(a);
		VrGestureHandler gestures = new VrGestureHandler(a, recorder, a.appSettings, new View(a));
		KeyInputHandler media = new KeyInputHandler(recorder, a.appSettings);
		DpadKeyHandler gamepad = new DpadKeyHandler(recorder, a.appSettings);
		KeyboardHandler keys = new KeyboardHandler(recorder, a.appSettings);
		// The four handlers match the four tables by position.
		List<BiPredicate<Integer, KeyEvent>> handlers = List.of(gestures::onKey, media::handleKey, gamepad::onKey, keys::onKey);
		// The numbering restarts at 100 and walks the same order, so each key expects the number
		// written for it above.
		action = 100;
		for (int h = 0; h < 4; h++) {
			for (int code : tables.get(h).keySet()) {
				boolean system = code == KEYCODE_VOLUME_DOWN;
				recorder.actions.clear();
				// The repeated press must return false; because the list then holds only one
				// action, it also ran none.
				assertFalse(handlers.get(h).test(code, new KeyEvent(0, 0, ACTION_DOWN, code, 1)));
				assertEquals(!system, handlers.get(h).test(code, new KeyEvent(ACTION_DOWN, code)));
				// Volume down, set to 0, returns false and runs nothing; every other key runs
				// exactly its own number once.
				assertEquals(KeyEvent.keyCodeToString(code), system ? List.of() : List.of(action), recorder.actions);
				action++;
			}
			// BUTTON_16 is in no table, and every handler returns false for it.
			assertFalse(handlers.get(h).test(KEYCODE_BUTTON_16, new KeyEvent(ACTION_DOWN, KEYCODE_BUTTON_16)));
		}
	}

	@Test
	public void zoomIsClampedFromOneToTen() {
		start(MainActivityTest.plainStart());
		// Two large spreads saturate the zoom; view[14] is zoom minus the 0.1 offset, so a maximum
		// of 10 reads 9.9.
		pinch(200, 2000);
		pinch(200, 2000);
		assertEquals(10 - 0.1f, view()[14], 1e-4);
		// Two large squeezes reach the minimum of 1, which reads 0.9.
		pinch(780, 78);
		pinch(780, 78);
		assertEquals(1 - 0.1f, view()[14], 1e-4);
	}

	@Test
	public void magnetSensorStaysOnInModeZeroElseFollowsTheActivityAndStopsOnRelease() {
		start(MainActivityTest.plainStart());
		// The handler's magnet sensor object is read by reflection so its listener registration
		// can be checked.
		TriggerSensor sensor = ReflectionHelpers.getField(a.vrGestureHandler, "orientationSensor");
		controller.pause();
		// In the default mode 0 the magnet listener stays registered while the activity is paused.
		assertTrue(shadowOf(sensors).hasListener(sensor));
		// Another mode set while paused removes the listener, so the next pull leaves projection X
		// at 0.
		settings(a, "shakeGesturePref", "17");
		assertFalse(shadowOf(sensors).hasListener(sensor));
		pull();
		assertEquals(0, a.mainController.getProjectionX());
		// Resuming registers the listener again, and the pull moves the projection to 1.
		controller.resume();
		pull();
		assertEquals(1, a.mainController.getProjectionX());
		controller.pause();
		assertFalse(shadowOf(sensors).hasListener(sensor));
		controller.resume();
		settings(a, "shakeGesturePref", "0");
		controller.pause();
		assertTrue(shadowOf(sensors).hasListener(sensor));
		// After stop and destroy no sensor listener of any kind remains.
		controller.stop().destroy();
		assertEquals(List.of(), shadowOf(sensors).getListeners());
	}

	@Test
	public void eachHeadTrackingProviderDrivesThePoseAndCalibrateCancelsIt() {
		start(MainActivityTest.plainStart());
		// The quaternion (0, 0, sin 22.5°, cos 22.5°) is a 45° turn about z, and a field with
		// equal x and y of 30·cos 45° points 45° off the y axis.
		float sin = (float) Math.sin(Math.PI / 8), cos = (float) Math.cos(Math.PI / 8), north = 30 * 0.70710677f;
		float[] turned = new float[16];
		Matrix.setRotateM(turned, 0, 45, 0, 0, 1);
		// The expected pose is that 45° turn with the -0.1 z offset the view always carries.
		turned[14] = -0.1f;
		// Index i holds the sensors provider i reads; provider 0 reads none.
		int[][] providers = { {}, { TYPE_ROTATION_VECTOR }, { TYPE_GAME_ROTATION_VECTOR }, { TYPE_GEOMAGNETIC_ROTATION_VECTOR },
				{ TYPE_ACCELEROMETER, TYPE_MAGNETIC_FIELD }, { TYPE_GRAVITY, TYPE_MAGNETIC_FIELD }, { TYPE_GYROSCOPE } };
		for (int provider = 1; provider <= 6; provider++) {
			settings(a, "orientationProviderPref", "" + provider);
			for (int type : providers[provider]) {
				if (type == TYPE_MAGNETIC_FIELD)
					send(type, 1, north, north, -20);
				else if (type == TYPE_ACCELEROMETER || type == TYPE_GRAVITY)
					send(type, 1, 0, 0, 9.8f);
				else if (type == TYPE_GYROSCOPE)
					for (long second = 1; second <= 2; second++)
						send(type, second * 1000000000L, 0, 0, (float) Math.PI / 4);
				else
					send(type, 1, 0, 0, sin, cos);
			}
			assertArrayEquals("provider " + provider, turned, view(), 1e-5f);
		}
		settings(a, "orientationProviderPref", "0");
		for (Object listener : shadowOf(sensors).getListeners())
			assertFalse(listener instanceof org.b.a.a.f);
		assertEquals("the headset's own head view", 1, view()[0], 1e-6);

		settings(a, "orientationProviderPref", "1");
		send(TYPE_ROTATION_VECTOR, 1, 0, 0, sin, cos);
		view();
		// Calibrating at the 45° pose makes it the new zero, so view[0] returns to 1.
		a.playerControlsView.calibrateButton.performClick();
		assertEquals(1, view()[0], 1e-6);
		// A 90° quaternion is then 45° past the calibrated pose, which puts -sin 45° in view[1].
		send(TYPE_ROTATION_VECTOR, 1, 0, 0, 0.70710677f, 0.70710677f);
		assertEquals("turned 45 degrees on from the calibrated pose", -0.70710677f, view()[1], 1e-5);
	}

	@Test
	public void panIsTakenOnceAndTheMenuLocksBothEyesToTheLeftView() {
		start(MainActivityTest.plainStart());
		// The pans add up to 30°, and taking two views shows they are applied once: view[0] is cos
		// 30° and view[8] is sin 30°.
		a.mainController.notifyViewportPan(20, 0);
		a.mainController.notifyViewportPan(10, 0);
		view();
		float[] view = view();
		assertEquals(Math.cos(Math.PI / 6), view[0], 1e-5);
		assertEquals(0.5, view[8], 1e-5);
		a.playerControlsView.calibrateButton.performClick();
		assertEquals(1, view()[0], 1e-6);

		// With action 3 both eyes draw with eye 1, and running it again restores the 1 then 2
		// order.
		a.mainController.handleAction(3);
		assertEquals(List.of(1, 1), eyes().seen.subList(0, 2));
		a.mainController.handleAction(3);
		assertEquals(List.of(1, 2), eyes().seen.subList(0, 2));
	}
}
