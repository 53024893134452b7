/*
 * Tests playback control through the PlayerControlsView buttons, seek bar touches, media keys,
 * activity pause and resume, and end-of-item handling. open calls HostMediaPlayer.serve with the
 * video length and then launches with a SEND_MULTIPLE playlist of new empty files whose names
 * decide their kind. Tests read state through player(), the app's BasePlayer, and host(), the
 * shadow of its underlying MediaPlayer. current() also asserts that the shadow's data source
 * matches the controller's current item.
 */
package com.syralix.vrplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.syralix.vrplayer.MainActivityTest.idle;
import static com.syralix.vrplayer.MainActivityTest.icon;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.VR.player.pro.free.R;
import com.syralix.vrplayer.playback.BasePlayer;
import com.syralix.vrplayer.playback.MediaFileInfo;
import com.syralix.vrplayer.playback.MediaPlayerProvider;
import com.syralix.vrplayer.ui.controls.PlayerControlsView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;

/**
 * Playback controls, progress, end of item and playlist navigation, and the rules they
 * rest on. Every video lasts 120 s unless a test serves another length.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostMediaPlayer.class, qualifiers = "w800dp-h450dp-land")
public class PlaybackTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * The controller is kept so tests can drive the activity's pause and resume.
	 */
	private ActivityController<MainActivity> started;
	private MainActivity activity;
	private PlayerControlsView controls;

	/** Starts the app with a playlist of new files (SEND_MULTIPLE). */
	private void open(int duration, String... names) throws Exception {
		// The length is given before launch so the first item opens with it; calling open again
		// starts a new activity.
		HostMediaPlayer.serve(duration);
		ArrayList<Uri> streams = new ArrayList<>();
		for (String name : names)
			streams.add(Uri.fromFile(folder.newFile(name)));
		started = MainActivityTest.launch(MainActivityTest.plainStart().setAction(Intent.ACTION_SEND_MULTIPLE)
				.putParcelableArrayListExtra(Intent.EXTRA_STREAM, streams));
		activity = started.get();
		controls = activity.playerControlsView;
	}

	private BasePlayer player() {
		return activity.playbackController.getPlayer();
	}

	private ShadowMediaPlayer host() {
		// Requires the player to be a MediaPlayerProvider, whose Android MediaPlayer the shadow
		// wraps.
		return shadowOf(((MediaPlayerProvider) player()).mediaPlayer);
	}

	/** The open item's index and name, after checking that the player has it open. */
	private String current() {
		MediaFileInfo item = activity.mainController.getCurrentItem();
		// Fails the test if the controller and the player disagree on the open item.
		assertEquals(DataSource.toDataSource(item.getPath()), host().getDataSource());
		return activity.mainController.getPlaylistIndex() + " " + item.getFileName();
	}

	private static void touch(View view, int action, float x) {
		long now = SystemClock.uptimeMillis();
		// Down time equals event time, and the event sits at the view's vertical middle with no
		// meta state.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, view.getHeight() / 2f, 0));
	}

	/** Presses the seek bar's thumb at its start and moves it to the given share of the bar. */
	private boolean drag(float share) {
		// Touching at x = 0 and then moving to share × width drags the thumb; the playing state is
		// sampled between MOVE and UP.
		touch(controls.seekBar, MotionEvent.ACTION_DOWN, 0);
		touch(controls.seekBar, MotionEvent.ACTION_MOVE, share * controls.seekBar.getWidth());
		boolean playingWhileDragging = player().isPlaying();
		touch(controls.seekBar, MotionEvent.ACTION_UP, share * controls.seekBar.getWidth());
		idle(50);
		return playingWhileDragging;
	}

	/** Play/pause, fast forward, seek bar, progress texts, stop, auto-hide and a tap. */
	@Test
	public void footerControlsPlaybackAndTheControlsHide() throws Exception {
		open(120000, "clip.mp4");
		host().setCurrentPosition(60000);
		idle(100);
		// 60000 ms shows as 01:00 and 120000 ms as 02:00, and the bar's maximum is the length in
		// milliseconds.
		assertEquals("01:00 02:00", controls.positionText.getText() + " " + controls.durationText.getText());
		assertEquals(120000, controls.seekBar.getMax());

		int before = player().getCurrentPosition();
		controls.fastForwardButton.performClick();
		idle(50);
		// One step is 10 % of 120000 = 12000 ms; the 100 ms margin allows for playback moving on
		// meanwhile.
		assertEquals(before + 12000, player().getCurrentPosition(), 100);

		controls.playPauseButton.performClick();
		assertFalse(player().isPlaying());
		assertEquals(R.drawable.ic_action_play, icon(controls.playPauseButton));
		controls.playPauseButton.performClick();
		assertTrue(player().isPlaying());
		assertEquals(R.drawable.ic_action_pause, icon(controls.playPauseButton));

		assertFalse("paused while dragging", drag(0.25f));
		// 0.25 × 120000 = 30000, with a margin of 1200 ms, 1 % of the length.
		assertEquals(30000, player().getCurrentPosition(), 1200);
		assertTrue("resumed", player().isPlaying());

		// Sleeps just past the 3 s named in the assertion and then idles, so the auto-hide has
		// fired before the check.
		Thread.sleep(3100);
		idle(200);
		assertFalse("hidden 3 s after showing", activity.mainController.isControlsVisible());
		touch(activity.viewportView, MotionEvent.ACTION_DOWN, 400);
		touch(activity.viewportView, MotionEvent.ACTION_UP, 400);
		idle(400);
		assertTrue("a tap shows them", activity.mainController.isControlsVisible());

		// The stop key leaves the player neither playing nor prepared and puts the play icon back.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_STOP));
		assertFalse(player().isPlaying() || player().isPrepared());
		assertEquals(R.drawable.ic_action_play, icon(controls.playPauseButton));
	}

	/** Next, previous, the playlist dialog; wrapping only behind the loop lock. */
	@Test
	public void playlistNavigationWrapsOnlyWithLoop() throws Exception {
		open(120000, "a.mp4", "b.mp4", "c.mp4");
		controls.nextButton.performClick();
		idle(100);
		assertEquals("1 b.mp4", current());
		assertTrue(player().isPlaying());
		controls.previousButton.performClick();
		idle(100);
		assertEquals("0 a.mp4", current());

		controls.playlistButton.performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(3, dialog.getListView().getCount());
		assertEquals("c.mp4", dialog.getListView().getItemAtPosition(2));
		shadowOf(dialog).clickOnItem(2);
		idle(100);
		assertEquals("2 c.mp4", current());

		controls.nextButton.performClick();
		idle(100);
		// Without loopPref, next on the last item stays on it.
		assertEquals("loop is locked off", "2 c.mp4", current());

		// With loopPref set, next from index 2 wraps to 0 and previous from 0 wraps to 2.
		PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("loopPref", true).commit();
		controls.nextButton.performClick();
		idle(100);
		assertEquals("0 a.mp4", current());
		controls.previousButton.performClick();
		idle(100);
		assertEquals("2 c.mp4", current());
	}

	/** Steps of skipTimePref (10) percent of the length, clamped at both ends; a paused drag stays paused. */
	@Test
	public void seekStepsClampAtTheEnds() throws Exception {
		open(120000, "clip.mp4");
		// Pausing first keeps the position still, so the checks below can be exact.
		controls.playPauseButton.performClick();
		// Each row is start, after fast forward, after rewind, with 12000 ms steps: 60000 gives
		// 72000 and 48000; 115000 clamps to 120000 and gives 103000; 5000 gives 17000 and clamps
		// to 0.
		int[][] cases = { { 60000, 72000, 48000 }, { 115000, 120000, 103000 }, { 5000, 17000, 0 } };
		for (int[] c : cases) {
			host().setCurrentPosition(c[0]);
			controls.fastForwardButton.performClick();
			idle(50);
			assertEquals(c[1], player().getCurrentPosition());
			host().setCurrentPosition(c[0]);
			controls.rewindButton.performClick();
			idle(50);
			assertEquals(c[2], player().getCurrentPosition());
		}
		// 0.75 × 120000 = 90000, and since playback was paused the drag leaves it paused.
		drag(0.75f);
		assertEquals(90000, player().getCurrentPosition(), 1200);
		assertFalse(player().isPlaying());
	}

	/** setPassthrough pauses playing media and resumes only what it paused. */
	@Test
	public void passthroughResumesOnlyWhatItPaused() throws Exception {
		open(120000, "clip.mp4");
		controls.passthroughButton.performClick();
		assertFalse(player().isPlaying());
		controls.passthroughButton.performClick();
		assertTrue(player().isPlaying());

		// After a user pause, two passthrough toggles do not start playback.
		controls.playPauseButton.performClick();
		controls.passthroughButton.performClick();
		controls.passthroughButton.performClick();
		assertFalse(player().isPlaying());
	}

	/** PlayerController: leaving the app pauses and coming back resumes only what was playing. */
	@Test
	public void leavingTheAppResumesOnlyWhatWasPlaying() throws Exception {
		open(120000, "clip.mp4");
		started.pause();
		assertFalse(player().isPlaying());
		started.resume();
		assertTrue(player().isPlaying());

		controls.playPauseButton.performClick();
		// Paused by the user before leaving, the player stays paused after resume.
		started.pause().resume();
		assertFalse(player().isPlaying());
	}

	/** The end of an item opens the next with several; a read error moves on too; one item rewinds and pauses. */
	@Test
	public void endOfItemOpensTheNextOrRewindsAndPauses() throws Exception {
		// Items last 2000 ms, so idling 2500 ms runs past the end of the first.
		open(2000, "a.mp4", "b.mp4", "c.mp4");
		idle(2500);
		assertEquals("1 b.mp4", current());
		assertTrue(player().isPlaying());

		// An IO error on b.mp4 shows the read-error toast and opens c.mp4.
		host().invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
		idle(100);
		assertEquals(activity.getString(R.string.toastMediaErrorRead), ShadowToast.getTextOfLatestToast());
		assertEquals("2 c.mp4", current());

		// With a single item, the end rewinds to 0, pauses and shows the play icon.
		open(2000, "solo.mp4");
		idle(2500);
		assertFalse(player().isPlaying());
		assertEquals(0, player().getCurrentPosition());
		assertEquals(R.drawable.ic_action_play, icon(controls.playPauseButton));
	}

	/** Seek controls only for a video, playlist controls only with more than one item. */
	@Test
	public void controlsEnabledByItemKindAndPlaylistSize() throws Exception {
		// The image comes first, so the seek buttons start disabled and the top footer row hidden,
		// while two items enable the playlist buttons.
		open(120000, "photo.jpg", "clip.mp4");
		View[] seek = { controls.rewindButton, controls.playPauseButton, controls.fastForwardButton };
		View[] list = { controls.playlistButton, controls.previousButton, controls.nextButton };
		for (View view : seek)
			assertFalse(view.isEnabled());
		for (View view : list)
			assertTrue(view.isEnabled());
		assertEquals(View.GONE, controls.footerTopLayout.getVisibility());

		controls.nextButton.performClick();
		idle(100);
		for (View view : seek)
			assertTrue(view.isEnabled());
		assertEquals(View.VISIBLE, controls.footerTopLayout.getVisibility());

		// A fresh one-item playlist disables all three playlist buttons.
		open(120000, "solo.mp4");
		for (View view : new View[] { controls.playlistButton, controls.previousButton, controls.nextButton })
			assertFalse(view.isEnabled());
	}
}
