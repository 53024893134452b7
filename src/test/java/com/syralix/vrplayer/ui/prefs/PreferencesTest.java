/*
 * Launches SettingsActivity under Robolectric and drives its PreferenceFragment through taps, list
 * picks and dialog buttons, checking stored SharedPreferences values, summaries and toasts. The
 * public static helpers chain together: click returns the dialog a tap opened, and pick and press
 * act on it. Each helper ends by settling the main looper, so dismissals and saves have run before
 * the next assertion.
 */
package com.syralix.vrplayer.ui.prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.widget.SeekBar;
import android.widget.TextView;

import com.VR.player.pro.free.R;
import com.google.c.a.n;
import com.syralix.vrplayer.HostMediaPlayer;
import com.syralix.vrplayer.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * The rules of the settings screen: locks, the slider, the Bluetooth and action lists, the headset.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostMediaPlayer.class, qualifiers = "w800dp-h450dp-land")
public class PreferencesTest {

	/** The settings screen's fragment, started by intent (null: a plain start). */
	public static PreferenceFragment screen(Intent intent) {
		// setup() runs the lifecycle through resume and visible, so the fragment is attached under
		// android.R.id.content when it is looked up.
		SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
		return (PreferenceFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
	}

	/** Runs the main looper through a few frames (a list dialog closes from its window). */
	public static void settle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** Taps a preference; returns the dialog it opened, or null. */
	public static AlertDialog click(PreferenceFragment f, String key) {
		// Clearing the shadow's dialog record first makes getLatestDialog return null when the tap
		// opens nothing, instead of a dialog from an earlier step.
		ShadowDialog.reset();
		f.findPreference(key).performClick(f.getPreferenceScreen());
		settle();
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/** Taps item i of a list dialog. */
	public static void pick(AlertDialog dialog, int i) {
		// clickOnItem acts through the shadow, the way a user's tap on row i would.
		shadowOf(dialog).clickOnItem(i);
		settle();
	}

	/**
	 * Clicks one of the dialog's buttons, such as DialogInterface.BUTTON_POSITIVE, then settles.
	 */
	public static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		settle();
	}

	private static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	@Test
	public void lockedKeysAreDisabledWithTheLockIcon() {
		PreferenceFragment f = screen(null);
		// Each locked key must be disabled and carry an icon, while fovPref is enabled with no
		// icon; tapping a locked slider opens no dialog.
		for (String key : new String[] { "ambilightPref", "orientationPref", "bgColorPref", "loopPref", "skipTimePref",
				"subtitlesPref", "subtitlesSizePref", "subtitlesPositionPref", "volumeUpPref", "volumeDownPref",
				"shakeGesturePref", "planeAutoRatio", "planeRatio" }) {
			Preference p = f.findPreference(key);
			assertFalse(key, p.isEnabled());
			assertNotNull(key, p.getIcon());
		}
		assertTrue(f.findPreference("fovPref").isEnabled());
		assertNull(f.findPreference("fovPref").getIcon());
		assertNull("a locked slider opens nothing", click(f, "skipTimePref"));
	}

	@Test
	public void sliderWorksOnTheOffsetFromMinWithDefaultAndCancel() {
		// The bar works on the offset from the minimum of 40: its max is 120 - 40 = 80, and the
		// stored 100 shows as progress 60.
		prefs().edit().putInt("fovPref", 100).commit();
		PreferenceFragment f = screen(null);
		AlertDialog d = click(f, "fovPref");
		SeekBar bar = d.findViewById(R.id.seek_bar);
		assertEquals("40", ((TextView) d.findViewById(R.id.min_value)).getText().toString());
		assertEquals("120", ((TextView) d.findViewById(R.id.max_value)).getText().toString());
		assertEquals(80, bar.getMax());
		assertEquals(60, bar.getProgress());
		// The neutral button restores the default without closing the dialog: progress 40 is 80
		// degrees. Progress 5 then saves 40 + 5 = 45 and updates the summary.
		press(d, DialogInterface.BUTTON_NEUTRAL);
		assertTrue("Default keeps the dialog open", d.isShowing());
		assertEquals(40, bar.getProgress());
		assertEquals("80 °", ((TextView) d.findViewById(R.id.current_value)).getText().toString());
		bar.setProgress(5);
		press(d, DialogInterface.BUTTON_POSITIVE);
		assertEquals(45, prefs().getInt("fovPref", 0));
		assertEquals("45°", f.findPreference("fovPref").getSummary().toString());

		// Cancelling after moving the bar to 70 must leave the stored 45.
		d = click(f, "fovPref");
		((SeekBar) d.findViewById(R.id.seek_bar)).setProgress(70);
		press(d, DialogInterface.BUTTON_NEGATIVE);
		assertEquals("cancel keeps the old value", 45, prefs().getInt("fovPref", 0));
	}

	@Test
	public void bluetoothListsThePairedDevicesNamesBesideTheirAddresses() {
		PreferenceFragment f = screen(null);
		ListPreference pref = (ListPreference) f.findPreference("bluetoothPref");
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		// A disabled adapter and an enabled one with no paired devices each show their own toast;
		// while disabled, the list has no entries.
		shadowOf(adapter).setEnabled(false);
		press(click(f, "bluetoothPref"), DialogInterface.BUTTON_NEGATIVE);
		assertEquals("Bluetooth is currently disabled", ShadowToast.getTextOfLatestToast());
		assertEquals(0, pref.getEntries().length);

		shadowOf(adapter).setEnabled(true);
		shadowOf(adapter).setBondedDevices(new HashSet<>());
		press(click(f, "bluetoothPref"), DialogInterface.BUTTON_NEGATIVE);
		assertEquals("No bluetooth device paired", ShadowToast.getTextOfLatestToast());

		Set<BluetoothDevice> paired = new HashSet<>();
		// Each address ends in its name's length ("Fan" gives :03, "Cue box" :07), so the loop can
		// check each row against its own name without relying on the set's order.
		for (String name : new String[] { "Cue box", "Fan", "Lamp" }) {
			BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:0" + name.length());
			shadowOf(device).setName(name);
			paired.add(device);
		}
		shadowOf(adapter).setBondedDevices(paired);
		AlertDialog d = click(f, "bluetoothPref");
		CharSequence[] names = pref.getEntries(), addresses = pref.getEntryValues();
		// Row 0 is the disconnect choice with value "0", followed by the three paired devices.
		assertEquals("None (Disconnect)", names[0]);
		assertEquals("0", addresses[0]);
		assertEquals(4, addresses.length);
		for (int i = 1; i < names.length; i++)
			assertEquals("00:11:22:33:44:0" + names[i].length(), addresses[i]);
		// Picking row 2 stores that row's address.
		pick(d, 2);
		assertEquals(addresses[2], prefs().getString("bluetoothPref", null));
	}

	@Test
	public void actionListSummaryIsBlankForNone() {
		ListPreference p = (ListPreference) screen(null).findPreference("doubleTapPref");
		// The summary shows the chosen entry's label, and "0" gives a blank summary.
		assertEquals("Calibrate", p.getSummary());
		p.setValue("0");
		assertEquals("", p.getSummary());
		p.setValue("30");
		assertEquals("Over/under", p.getSummary());
	}

	@Test
	public void headsetProfileScanAndReset() {
		PreferenceFragment f = screen(null);
		// Picking the second of three built-in entries closes the list; the stored profile's name
		// and its inter-lens distance of 0.064 are then checked.
		AlertDialog d = click(f, "hmdPref");
		assertEquals(Arrays.asList("Cardboard 2014", "Cardboard 2015", "Plastic headset 100°"),
				Arrays.asList(((ListPreference) f.findPreference("hmdPref")).getEntries()));
		pick(d, 1);
		assertFalse(d.isShowing());
		n stored = new n(RuntimeEnvironment.getApplication());
		assertEquals("Cardboard 2015", stored.a().name);
		assertEquals(0.064f, stored.a().interLensDistance, 1e-6);

		// Tapping scan must start an activity with the scan action.
		click(f, "scanHmdPref");
		assertEquals("com.google.zxing.client.android.SCAN",
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());

		// Declining the reset dialog keeps the chosen headset; confirming it replaces the headset
		// with the default viewer.
		press(click(f, "resetHmdPref"), DialogInterface.BUTTON_NEGATIVE);
		assertEquals("Cardboard 2015", stored.a().name);
		press(click(f, "resetHmdPref"), DialogInterface.BUTTON_POSITIVE);
		assertEquals("Default viewer", stored.a().name);
	}
}
