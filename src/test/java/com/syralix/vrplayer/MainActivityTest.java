/*
 * Besides its own tests of the start, of state saved on stop and of leaving, supplies the helpers
 * that other test classes import: launch starts a MainActivity under a frozen frame clock, idle
 * moves that clock, prefs and settings change the stored preferences the way the settings screen
 * would, and plainStart builds the launching intent. Code that uses these helpers must move time
 * only through idle, because frames and posted tasks do not run on their own.
 */
package com.syralix.vrplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import com.syralix.vrplayer.render.FrameSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;

/**
 * The start, saving on stop, and leaving.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostMediaPlayer.class, qualifiers = "w800dp-h450dp-land")
public class MainActivityTest {

	public static ActivityController<MainActivity> launch(Intent intent) {
		ShadowChoreographer.setPaused(true);
		// setup takes the activity through create, start and resume.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
		// Choreographer frames come only as the clock moves, so idle() ends while views animate.
		idle(500);
		return controller;
	}

	/** Moves the clock ms milliseconds in 10 ms steps, so frames and posted tasks run in turn. */
	public static void idle(long ms) {
		// Rounds up to steps of 10 ms: idle(5) moves the clock 10 ms, and idle(1200) takes 120
		// steps.
		for (long step = 0; step < ms; step += 10)
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
	}

	public static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	/** The user opens the settings screen, stores each key and value pair there and closes it. */
	public static void settings(MainActivity activity, Object... pairs) {
		activity.playerControlsView.configButton.performClick();
		// The intent the settings button started; receiveResult needs it to answer that request.
		Intent screen = shadowOf(activity).getNextStartedActivity();
		SharedPreferences.Editor editor = prefs().edit();
		for (int i = 0; i < pairs.length; i += 2) {
			String key = (String) pairs[i];
			Object value = pairs[i + 1];
			if (value instanceof Boolean)
				editor.putBoolean(key, (Boolean) value);
			else if (value instanceof Integer)
				editor.putInt(key, (Integer) value);
			else
				editor.putString(key, (String) value);
		}
		// The values are committed before the result arrives, because the activity reads them when
		// it receives RESULT_OK.
		editor.commit();
		shadowOf(activity).receiveResult(screen, Activity.RESULT_OK, null);
		// Gives the activity time to apply the changed settings.
		idle(20);
	}

	/** The drawable resource a view shows as its background. */
	public static int icon(View view) {
		// Works only on backgrounds that Robolectric created from a resource id.
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	public static Intent plainStart() {
		return new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
	}

	@Test
	public void startBuildsTheSceneLoadsTheGridAndHandlesTheIntent() {
		MainActivity activity = launch(plainStart().putExtra("title", "Welcome")).get();

		assertNotNull("every module is built", activity.voiceManager);
		ArrayList<FrameSource> layers = activity.renderer.getRenderables();
		// The scene is expected to have six layers: layer 1 shows the image and the controls, and
		// layer 0 is not ready yet.
		assertEquals("the renderer's surface made the scene build its layers", 6, layers.size());
		assertTrue("the image layer with the controls shows", layers.get(1).isReady());
		assertFalse(layers.get(0).isReady());
		assertNotNull("the grid image is loaded", activity.imageManager.getBitmap());
		assertEquals("the intent was handled", "Welcome", activity.playerControlsView.titleView.getText().toString());
	}

	@Test
	public void stopSavesStateForTheNextStart() {
		ActivityController<MainActivity> first = launch(plainStart());
		boolean vrMode = first.get().mainController.isVrMode();
		first.get().mainController.toggleVrMode();
		first.get().mainController.setProjectionX(4);
		first.get().mainController.setProjectionY(2);
		// pause and stop run in that order, as on a real device, so the state is saved before the
		// next launch reads it.
		first.pause().stop();

		MainActivity next = launch(plainStart()).get();
		// VR mode is compared with the flipped start value, so the test passes whichever mode the
		// app starts in.
		assertEquals(!vrMode, next.mainController.isVrMode());
		assertEquals(4, next.mainController.getProjectionX());
		assertEquals(2, next.mainController.getProjectionY());
	}

	@Test
	public void backAsksToExitAndYesCloses() {
		MainActivity activity = launch(plainStart()).get();
		activity.onBackPressed();
		// Runs the posted work that shows the dialog.
		shadowOf(Looper.getMainLooper()).idle();

		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertFalse(activity.isFinishing());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// Yes finishes the activity within 100 ms.
		assertTrue(activity.isFinishing());
	}

	@Test
	public void headerBackButtonCloses() {
		MainActivity activity = launch(plainStart()).get();
		activity.playerControlsView.backButton.performClick();
		// The header's back button finishes at once, with no dialog.
		assertTrue(activity.isFinishing());
	}
}
