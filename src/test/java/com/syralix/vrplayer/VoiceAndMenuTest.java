/*
 * Drives MainActivity under Robolectric with a three-file playlist to check voice commands and the
 * web-page gaze menu. A recognizer is registered for the speech intent before each test. hear()
 * feeds phrases to the latest recognizer and reads back what text-to-speech said, while key() and
 * idle() push input and advance the main looper clock so posted work runs. The menu tests reach
 * the page through the WebView's JavaScript interface named "Android", and they read the gaze from
 * the last "javascript:gaze(x,y)" URL it loaded. Each test sets act before using any helper that
 * reads it.
 */
package com.syralix.vrplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.syralix.vrplayer.ui.virtual.VirtualMenu;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Voice commands and the gaze menu.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostMediaPlayer.class, qualifiers = "w800dp-h450dp-land")
public class VoiceAndMenuTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private MainActivity act;

	@Before
	public void hostOffersARecognizer() {
		// A ResolveInfo registered for ACTION_RECOGNIZE_SPEECH makes the shadow package manager
		// answer queries for that intent with one activity, so the host appears to offer speech
		// recognition.
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new android.content.pm.ActivityInfo();
		info.activityInfo.packageName = "host.speech";
		info.activityInfo.name = "host.speech.Recognizer";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.addResolveInfoForIntent(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), info);
		HostMediaPlayer.serve(60000);
	}

	/**
	 * Three empty temporary files become file URIs in an ACTION_SEND_MULTIPLE intent's
	 * EXTRA_STREAM list, giving a three-item playlist, so next() in the menu test has an item to
	 * move to.
	 */
	private Intent playlist() throws Exception {
		ArrayList<Uri> streams = new ArrayList<>();
		for (String name : new String[] { "a.mp4", "b.mp4", "c.mp4" })
			streams.add(Uri.fromFile(folder.newFile(name)));
		return MainActivityTest.plainStart().setAction(Intent.ACTION_SEND_MULTIPLE)
				.putParcelableArrayListExtra(Intent.EXTRA_STREAM, streams);
	}

	/**
	 * Advances the paused main looper's clock by ms and runs every task that falls due, which is
	 * how posted and delayed work in the activity gets to execute here.
	 */
	private static void idle(int ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/**
	 * Only the ACTION_DOWN event is sent; the 200 ms idle afterwards lets work posted by the key
	 * handler run before the test asserts.
	 */
	private void key(int code) {
		act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		idle(200);
	}

	private boolean playing() {
		return act.playbackController.getPlayer().isPlaying();
	}

	/** The recognizer hears the phrases (none for an empty result) and the reply is returned. */
	private String hear(String... phrases) {
		// An empty varargs call yields an empty RESULTS_RECOGNITION list, which is the no-result
		// case. The results go to the most recently created recognizer, so a listening session
		// must have started first. The reply is whatever the last TextToSpeech instance spoke
		// after 200 ms of idling.
		Bundle results = new Bundle();
		results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList(phrases)));
		shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(results);
		idle(200);
		return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText();
	}

	private WebView web() {
		return (WebView) act.virtualMenu.getChildAt(0);
	}

	private VirtualMenu.WebAppInterface page() {
		return (VirtualMenu.WebAppInterface) shadowOf(web()).getJavascriptInterface("Android");
	}

	private int[] gazePoint() {
		// The regex keeps only the text between "gaze(" and ")", so "javascript:gaze(128,130)"
		// yields {128, 130}; if the last URL is not a gaze call, parseInt throws.
		String[] xy = shadowOf(web()).getLastLoadedUrl().replaceAll("javascript:gaze\\((.*)\\)", "$1").split(",");
		return new int[] { Integer.parseInt(xy[0]), Integer.parseInt(xy[1]) };
	}

	private boolean menuShown() {
		// Both the controller's menu flag and renderable 3 being ready must hold; if only one
		// holds, the menu counts as closed.
		return act.mainController.isMenuVisible() && act.renderer.getRenderables().get(3).isReady();
	}

	@Test
	public void voiceKeyListensAndTheSpokenCommandRuns() throws Exception {
		act = MainActivityTest.launch(playlist()).get();
		idle(2000);
		assertTrue(playing());

		// F3 starts listening: the recognizer intent must ask for the free-form language model,
		// and playback must pause for the session.
		key(KeyEvent.KEYCODE_F3);
		Intent listening = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).getLastRecognizerIntent();
		assertEquals(RecognizerIntent.LANGUAGE_MODEL_FREE_FORM, listening.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL));
		assertFalse("paused while listening", playing());

		// Checking first that projection X is not already 2 makes the later equality prove that
		// the spoken "Dome" changed it; the reply echoes the phrase.
		assertNotEquals(2, act.mainController.getProjectionX());
		assertEquals("Dome", hear("Dome"));
		assertEquals(2, act.mainController.getProjectionX());
		assertTrue("resumed", playing());
	}

	@Test
	public void menuKeyOpensTheGazeMenuWhoseButtonsAct() throws Exception {
		// The activity is only created here, so the menu page URL can be checked before the
		// lifecycle continues.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, playlist()).create();
		act = controller.get();
		String url = shadowOf(web()).getLastLoadedUrl();
		assertEquals("file:///android_asset/www/elastic_menu/elastic_menu.html", url);
		act.getAssets().open(url.substring(22)).close();
		controller.start().postCreate(null).resume().visible();
		idle(2000);

		key(KeyEvent.KEYCODE_M);
		assertTrue(menuShown());
		assertTrue("cursor", act.renderer.getRenderables().get(5).isReady());
		assertEquals("the gaze reaches the page", "javascript:gaze(128,128)", shadowOf(web()).getLastLoadedUrl());

		// Calling next() from the page must raise the playlist index by one and close both the
		// menu and the cursor renderable 5.
		int item = act.mainController.getPlaylistIndex();
		assertEquals(act.mainController.getCurrentItem().getFileName(), page().getTitle());
		page().next();
		idle(200);
		assertEquals(item + 1, act.mainController.getPlaylistIndex());
		assertFalse(menuShown());
		assertFalse(act.renderer.getRenderables().get(5).isReady());
	}

	@Test
	public void phraseTable() throws Exception {
		act = MainActivityTest.launch(playlist()).get();
		idle(2000);
		// Each round calls handleAction(6) before results are fed. "CuBe" matches despite its case
		// and sets projection X to 4. The help reply answers only the first phrase, so "sphere"
		// leaves the projection at 4.
		act.mainController.handleAction(6);
		assertEquals("CuBe", hear("CuBe"));
		assertEquals(4, act.mainController.getProjectionX());

		act.mainController.handleAction(6);
		String help = hear("HELP", "sphere");
		assertTrue(help, help.startsWith("HELP.Valids commands are: calibrate, play, pause, rewind, fast forward, previous,"));
		assertTrue(help, help.endsWith("mono, side by side, over under, pass through."));
		assertEquals(4, act.mainController.getProjectionX());

		// No phrase, an unknown phrase and a recognizer error each end with playback running
		// again.
		act.mainController.handleAction(6);
		assertEquals("No command was recognized.", hear());
		assertTrue(playing());
		act.mainController.handleAction(6);
		assertEquals("hello is not a valid command.", hear("hello"));
		assertTrue(playing());
		act.mainController.handleAction(6);
		shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
		assertTrue("an error resumes", playing());

		// After "pause", playback stays stopped even after a second of idling. "over under" sets
		// projection Y to 2 but does not restart playback, since nothing was playing when
		// listening began; "play" then starts it.
		act.mainController.handleAction(6);
		assertEquals("pause", hear("pause"));
		idle(1000);
		assertFalse("pause does not resume", playing());
		act.mainController.handleAction(6);
		hear("over under");
		assertEquals(2, act.mainController.getProjectionY());
		assertFalse("only what was playing resumes", playing());
		act.mainController.handleAction(6);
		hear("play");
		assertTrue(playing());
	}

	@Test
	public void passThroughByVoicePausesAndASecondOneResumes() throws Exception {
		act = MainActivityTest.launch(playlist()).get();
		idle(2000);
		// The first "pass through" readies renderable 2, the camera, and pauses; the second hides
		// it and resumes.
		act.mainController.handleAction(6);
		hear("pass through");
		assertTrue("camera", act.renderer.getRenderables().get(2).isReady());
		assertFalse(playing());
		act.mainController.handleAction(6);
		hear("pass through");
		assertFalse(act.renderer.getRenderables().get(2).isReady());
		assertTrue(playing());
	}

	@Test
	public void everyActionZoomPanAndResetCloseTheMenu() throws Exception {
		act = MainActivityTest.launch(playlist()).get();
		// Each name is a no-argument method of the page interface, called by reflection; openUrl
		// takes a string, so it is called directly with "". Every call must close the menu that
		// handleAction(3) opened.
		for (String action : "calibrate playPause rewind fastforward passthrough previous next voice cancel openUrl".split(" ")) {
			act.mainController.handleAction(3);
			idle(200);
			assertTrue(action, menuShown());
			if (action.equals("openUrl"))
				page().openUrl("");
			else
				VirtualMenu.WebAppInterface.class.getMethod(action).invoke(page());
			idle(200);
			assertFalse(action, menuShown());
		}
		// After the loop, the latest toast must be the format message, and the voice action must
		// have left a recognizer intent.
		assertEquals("File format is not recognized", ShadowToast.getTextOfLatestToast());
		assertTrue("voice listens", shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).getLastRecognizerIntent() != null);

		// Zooming, panning and the calibrate button must each close an open menu too.
		for (Runnable change : new Runnable[] { () -> act.mainController.notifyViewportZoom(2),
				() -> act.mainController.notifyViewportPan(5, 0), act.playerControlsView.calibrateButton::performClick }) {
			act.mainController.handleAction(3);
			idle(200);
			assertTrue(menuShown());
			change.run();
			idle(200);
			assertFalse(menuShown());
		}
	}

	@Test
	public void gettersWithAndWithoutAnItem() throws Exception {
		// With no item, the page reports an empty title, an image and no queue; after a two-file
		// playlist it reports the current file's name, a video and a queue.
		act = MainActivityTest.launch(MainActivityTest.plainStart()).get();
		assertEquals("", page().getTitle());
		assertTrue(page().isImage());
		assertFalse(page().hasQueue());

		act.mainController.setPlaylist(new ArrayList<>(Arrays.asList(
				new com.syralix.vrplayer.playback.MediaFileInfo(folder.newFile("x.mp4").getPath()),
				new com.syralix.vrplayer.playback.MediaFileInfo(folder.newFile("y.mp4").getPath()))));
		idle(1000);
		assertEquals(act.mainController.getCurrentItem().getFileName(), page().getTitle());
		assertFalse(page().isImage());
		assertTrue(page().hasQueue());
		// The expected value divides the player's position in ms by 600, so 30000 ms gives 50.0,
		// compared within 1e-9.
		assertEquals("elapsed over length", act.playbackController.getPlayer().getCurrentPosition() / 600.0, page().getMediaPosition(), 1e-9);
	}

	@Test
	public void theGazeFollowsTheHead() throws Exception {
		// The orientation preference and a rotation-vector sensor are set up before launch, so
		// both are in place when the activity starts.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("orientationProviderPref", "1").commit();
		Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR);
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.SENSOR_SERVICE);
		shadowOf(sensors).addSensor(sensor);
		act = MainActivityTest.launch(MainActivityTest.plainStart()).get();

		// A rotation vector's x value is sin(θ/2) for a turn about the x axis, so sin(15°)
		// describes a 30° head turn. A menu opened then must put the gaze within one unit of
		// 128,128.
		float s = (float) Math.sin(Math.toRadians(15));
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, new float[] { s, 0, 0 }).build());
		idle(200);
		key(KeyEvent.KEYCODE_M);
		int[] gaze = gazePoint();
		assertTrue("the menu opens in front of the eyes", Math.abs(gaze[0] - 128) <= 1 && Math.abs(gaze[1] - 128) <= 1);

		// Sending the zero vector turns the head back by 30°; the gaze point must then move more
		// than 40 units summed over both axes.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, new float[] { 0, 0, 0 }).build());
		idle(300);
		gaze = gazePoint();
		assertTrue("turning the head moves the gaze", Math.abs(gaze[0] - 128) + Math.abs(gaze[1] - 128) > 40);
	}
}
