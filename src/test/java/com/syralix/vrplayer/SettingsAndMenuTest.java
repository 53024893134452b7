/*
 * Drives MainActivity under Robolectric, with the HostMediaPlayer shadow and a fixed landscape
 * size, using launch helpers from MainActivityTest and preference helpers from PreferencesTest.
 * The tests cover four areas: the settings screen round trip, routing of activity results by
 * request code, the popup menu items and the about dialog's buttons, and switching to the second
 * player type while a video plays. The menu helper opens the popup through the controls' menu
 * button, fires its item listener directly, then drains the main looper so posted work has run
 * before any assertion. Each test builds its own activity, and the temporary folder gives the
 * video tests real files to open.
 */
package com.syralix.vrplayer;

import static com.syralix.vrplayer.MainActivityTest.launch;
import static com.syralix.vrplayer.MainActivityTest.plainStart;
import static com.syralix.vrplayer.ui.prefs.PreferencesTest.click;
import static com.syralix.vrplayer.ui.prefs.PreferencesTest.pick;
import static com.syralix.vrplayer.ui.prefs.PreferencesTest.screen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.syralix.vrplayer.MainActivityTest.icon;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceFragment;
import android.view.KeyEvent;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.VR.player.pro.free.R;
import com.google.android.gms.ads.AdView;
import com.syralix.vrplayer.playback.BasePlayer;
import com.syralix.vrplayer.playback.ExoPlayerProvider;
import com.syralix.vrplayer.playback.MediaFileInfo;
import com.syralix.vrplayer.playback.MediaPlayerProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.Calendar;

/**
 * The settings screen, the popup menu and about dialog, the banner and the second player.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostMediaPlayer.class, qualifiers = "w800dp-h450dp-land")
public class SettingsAndMenuTest {

	/**
	 * A fresh folder for each test, removed afterwards, so the clips the video tests open exist on
	 * disk.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Runs every task already due on the paused main looper without moving its clock forward.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Only a down event is sent; the key tests below show the handlers act on it without a
	 * matching up event.
	 */
	private static void key(MainActivity main, int code) {
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
	}

	/** Runs a popup menu item as a tap on it would. */
	private static void menu(MainActivity main, int id) {
		// The click is what creates the popup, so getLatestPopupMenu returns this one and not a
		// popup from an earlier call.
		main.playerControlsView.menuButton.performClick();
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		// Calling the listener directly skips the popup's own views; findItem returns null if the
		// id is not in this menu.
		shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(id));
		idle();
	}

	@Test
	public void settingsChangedOnTheScreenReachTheModulesOnReturn() {
		ActivityController<MainActivity> c = launch(plainStart());
		MainActivity main = c.get();
		assertTrue(main.mainController.isVrMode());
		main.playerControlsView.configButton.performClick();
		// Settings open for a result, and the returned request code is what the return step
		// replays below.
		IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(SettingsActivity.class.getName(), started.intent.getComponent().getClassName());
		// Stopping main mirrors the settings screen covering it, so the edits below happen while
		// main is in the background.
		c.pause().stop();

		// The fragment is built from the started intent, and each click or pick writes the stored
		// preference straight away.
		PreferenceFragment f = screen(started.intent);
		click(f, "vrModePref");
		pick(click(f, "projectionPref"), 4);
		pick(click(f, "formatPref"), 1);
		pick(click(f, "headSetHookPref"), 24);
		pick(click(f, "mediaPlayPausePref"), 18);
		// Projection X still 0 shows that edits are not applied while main is stopped.
		assertEquals("nothing reloads before the return", 0, main.mainController.getProjectionX());

		c.restart().start();
		// The result code is RESULT_CANCELED and the settings still reach the modules, so the
		// reload depends on the request code, not on OK.
		shadowOf(main).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
		c.resume();
		idle();
		// Each message names the module that must pick up the change, one assertion per setting
		// edited above.
		assertFalse("ViewportView", main.mainController.isVrMode());
		assertEquals("ShapeManager", 4, main.mainController.getProjectionX());
		assertEquals("header icons", R.drawable.vrp_projection_cube, icon(main.playerControlsView.projectionButton));
		assertEquals(R.drawable.vrp_format_side_by_side, icon(main.playerControlsView.formatButton));
		// The pick of 24 for headSetHookPref is observed here as format index 2; the pick of 18
		// for media play/pause is observed next as projection 5.
		key(main, KeyEvent.KEYCODE_HEADSETHOOK);
		assertEquals("VrGestureHandler: over/under", 2, main.mainController.getProjectionY());
		key(main, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
		assertEquals("KeyInputHandler: cylinder", 5, main.mainController.getProjectionX());
	}

	@Test
	public void activityResultsReachOnlyTheirOwnHandler() {
		MainActivity main = launch(plainStart()).get();
		// A one-element array lets the lambda count the change notifications.
		int[] changes = { 0 };
		main.appSettings.addChangeListener(() -> changes[0]++);
		menu(main, R.id.SettingsMenu);
		IntentForResult settings = shadowOf(main).getNextStartedActivityForResult();
		menu(main, R.id.openFileMenu);
		IntentForResult chooser = shadowOf(main).getNextStartedActivityForResult();
		// Neither the chooser's request code nor the unknown code 99 may notify settings
		// listeners, whatever the result code.
		main.onActivityResult(chooser.requestCode, Activity.RESULT_CANCELED, null);
		main.onActivityResult(99, Activity.RESULT_OK, null);
		assertEquals(0, changes[0]);
		// Only the settings request code triggers a reload, giving exactly one change.
		main.onActivityResult(settings.requestCode, Activity.RESULT_OK, null);
		assertEquals(1, changes[0]);

		// Made anew while the settings screen was open: the result comes before the scene exists.
		ActivityController<MainActivity> early = Robolectric.buildActivity(MainActivity.class, plainStart()).create();
		// The result arrives after create but before start and postCreate, which is the order when
		// main is recreated behind the settings screen.
		early.get().playerControlsView.configButton.performClick();
		early.get().onActivityResult(shadowOf(early.get()).getNextStartedActivityForResult().requestCode, Activity.RESULT_OK, null);
		early.start().postCreate(null).resume().visible();
		MainActivityTest.idle(500);
		// Six renderables, one per layer, shows that the early result neither built the scene
		// early nor added a second set.
		assertEquals("the scene is built after it", 6, early.get().renderer.getRenderables().size());
	}

	@Test
	public void popupMenuAndAbout() throws Exception {
		MainActivity main = launch(plainStart()).get();
		ShadowActivity host = shadowOf(main);
		menu(main, R.id.UpgradeMenu);
		// The upgrade item starts an activity whose data is a fixed URL.
		assertEquals("https://example.com/upgrade", host.getNextStartedActivity().getDataString());

		menu(main, R.id.AboutMenu);
		AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog title is the app name followed by the versionName the package manager
		// reports.
		String version = main.getPackageManager().getPackageInfo(main.getPackageName(), 0).versionName;
		assertEquals(main.getString(R.string.app_name) + " " + version, shadowOf(about).getTitle());
		assertTrue(((TextView) about.findViewById(R.id.copyrightsText)).getText().toString()
				.contains(" " + Calendar.getInstance().get(Calendar.YEAR) + " "));
		about.findViewById(R.id.shareText).performClick();
		Intent share = host.getNextStartedActivity();
		// Share wraps an ACTION_SEND intent in a chooser, and its text contains the store id of
		// this package.
		assertEquals(Intent.ACTION_CHOOSER, share.getAction());
		Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("id=" + main.getPackageName()));
		about.findViewById(R.id.webSiteButton).performClick();
		assertEquals(Uri.parse("http://www.sample-studio.example"), host.getNextStartedActivity().getData());
		about.findViewById(R.id.likeText).performClick();
		assertEquals(Intent.ACTION_VIEW, host.getNextStartedActivity().getAction());
	}

	@Test
	public void bannerShowsAndTheSecondPlayerPlaysAVideo() throws Exception {
		// The shadow serves clips with a 60000 ms length, which the duration check below expects.
		HostMediaPlayer.serve(60000);
		File clip = tmp.newFile("clip.mp4");
		// Only create runs here, so the player type can be switched before playback starts.
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class,
				plainStart().setAction(Intent.ACTION_VIEW).setData(Uri.fromFile(clip))).create();
		MediaPlayer first = ((MediaPlayerProvider) c.get().playbackController.getPlayer()).mediaPlayer;
		// Type 1 replaces the MediaPlayer-based provider; the ExoPlayerProvider check below shows
		// it is the one in use.
		c.get().playbackController.setPlayerType(1);
		assertEquals("the player it replaces is released", ShadowMediaPlayer.State.END, shadowOf(first).getState());
		c.start().postCreate(null).resume().visible();
		// Two seconds of looper time let playback start and its position move past 0.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		MainActivity main = c.get();

		AdView ad = main.findViewById(R.id.adView);
		assertTrue(ad.isShown());
		assertEquals("Ad", ad.getText().toString());

		BasePlayer player = main.playbackController.getPlayer();
		assertTrue(player instanceof ExoPlayerProvider);
		assertTrue(player.isPlaying());
		assertEquals("length", 60000, player.getDuration());
		assertTrue("elapsed", player.getCurrentPosition() > 0);

		// The provider's library object is read by reflection; its "media" field holds the
		// MediaPlayer used for the first clip.
		Object library = ReflectionHelpers.getField(player, "player");
		main.mainController.openSingleItem(new MediaFileInfo(tmp.newFile("next.mp4").getPath()));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(player.isPlaying());
		MediaPlayer earlier = ReflectionHelpers.getField(library, "media");
		// After the next file opens, the same provider keeps playing while the MediaPlayer of the
		// first clip has reached END.
		assertEquals("the first video's player is released", ShadowMediaPlayer.State.END, shadowOf(earlier).getState());
	}
}
