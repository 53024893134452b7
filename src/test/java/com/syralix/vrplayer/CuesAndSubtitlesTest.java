/*
 * Checks, on Robolectric with every video lasting 20 s, two timed outputs that follow playback:
 * command cues read from a .json beside the video and written to a paired Bluetooth device, and
 * .srt or .smi subtitles shown in the subtitle view. Each test writes the side file, opens the
 * video through open, then moves the clock with sent or idle and checks what came out after seeks,
 * pauses, device changes and errors. pair must run before open when the device is to connect at
 * start, and before sent, because it sets the socket and sink fields that sent reads. The last
 * tests check the parsers and the subtitle layout directly.
 */
package com.syralix.vrplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.syralix.vrplayer.MainActivityTest.idle;
import static com.syralix.vrplayer.MainActivityTest.prefs;
import static com.syralix.vrplayer.MainActivityTest.settings;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageButton;
import android.widget.TextView;

import com.syralix.vrplayer.device.BluetoothManager;
import com.syralix.vrplayer.playback.MediaPlayerProvider;
import com.syralix.vrplayer.subtitle.SamiParser;
import com.syralix.vrplayer.subtitle.SrtParser;
import com.syralix.vrplayer.subtitle.SubtitleCue;
import com.syralix.vrplayer.subtitle.SubtitleManager;
import com.syralix.vrplayer.ui.controls.PlayerControlsView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * Bluetooth cues and subtitles, and the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostMediaPlayer.class, qualifiers = "w800dp-h450dp-land")
public class CuesAndSubtitlesTest {

	/**
	 * The one bonded device's address, which pair stores as bluetoothPref; settings changes
	 * compare other devices against it.
	 */
	static final String ADDRESS = "00:11:22:33:44:55";
	/**
	 * Two blocks, the second with no blank line after it. SrtParser gives four cues: 1000 "Hello",
	 * 2500 "", 4000 "Second" and 6000 "".
	 */
	static final String SRT = "1\n00:00:01,000 --> 00:00:02,500\nHello\n\n2\n00:00:04,000 --> 00:00:06,000\nSecond\n";

	/**
	 * A new folder for each test, so side files from one test never sit beside another test's
	 * video.
	 */
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Set by pair; sent and the connection asserts read them, so a test that calls sent without
	 * pair fails on a null sink.
	 */
	private BluetoothSocket socket;
	private InputStream sink;

	@Before
	public void serve() {
		// At 20000 ms, videos run long enough for the 9 s cue and for every seek these tests make.
		HostMediaPlayer.serve(20000);
	}

	/**
	 * Wraps params, which is a list of JSON members, in metadata with one Commands module; the
	 * same text goes to a .json side file or straight to metadataLoader.parseMetadata.
	 */
	static String commands(String params) {
		return "{\"Media\":{\"Modules\":[{\"Type\":\"VrPlayer.Modules.Commands\",\"Params\":{" + params + "}}]}}";
	}

	/** Opens name.mp4 with the file name.ext beside it, and returns once it plays from 0. */
	MainActivity open(String name, String ext, byte[] side) throws Exception {
		// The video file stays empty: HostMediaPlayer supplies its duration and size.
		File video = tmp.newFile(name + ".mp4");
		// Same base name as the video and in the same folder, so playing the video picks it up.
		Files.write(new File(tmp.getRoot(), name + ext).toPath(), side);
		MainActivity activity = MainActivityTest.launch(MainActivityTest.plainStart().setAction(Intent.ACTION_VIEW)
				.setData(Uri.fromFile(video))).get();
		// Waits at most 200 steps of 10 ms, which is 2 s, for playback to start; after that it
		// returns anyway and the test's own asserts fail.
		for (int i = 0; i < 200 && !activity.playbackController.getPlayer().isPlaying(); i++)
			idle(10);
		return activity;
	}

	/** The host offers one paired device; chosen puts it in the settings. */
	void pair(boolean chosen) throws Exception {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		// An adapter that is off would list no devices to connect to.
		shadowOf(adapter).setEnabled(true);
		BluetoothDevice device = ShadowBluetoothDevice.newInstance(ADDRESS);
		shadowOf(device).setName("Cue box");
		shadowOf(adapter).setBondedDevices(Collections.singleton(device));
		// Stored before the launch, so the app connects as playback starts; with false, the test
		// picks the device later through settings.
		if (chosen)
			prefs().edit().putString("bluetoothPref", ADDRESS).commit();
		// The tests rely on the app's connection going through this socket, which is why closing
		// it first makes the app's connect fail.
		socket = device.createRfcommSocketToServiceRecord(UUID.randomUUID());
		// Collects every byte the app writes to the socket.
		sink = shadowOf(socket).getOutputStreamSink();
	}

	/** What the device received while playback ran on for ms. */
	String sent(long ms) throws IOException {
		// Reads only what is available after the clock moves, so each call returns just the bytes
		// written since the previous call.
		idle(ms);
		byte[] bytes = new byte[sink.available()];
		sink.read(bytes);
		return new String(bytes);
	}

	/**
	 * cues alternates start times in ms and texts; sami(1000, "One") gives the line "<SYNC
	 * Start=1000><P Class=ENCC>One". The bytes are UTF-16LE with no byte order mark, so the parser
	 * has to find the encoding by itself.
	 */
	static byte[] sami(Object... cues) throws Exception {
		StringBuilder text = new StringBuilder("<SAMI><HEAD><TITLE>t</TITLE></HEAD><BODY>\n");
		for (int i = 0; i < cues.length; i += 2)
			text.append("<SYNC Start=").append(cues[i]).append("><P Class=ENCC>").append(cues[i + 1]).append('\n');
		// The closing tags sit on a line after the last sync, so they become part of that cue's
		// text.
		return text.append("</BODY></SAMI>").toString().getBytes("UTF-16LE");
	}

	/**
	 * The subtitle text view is the first child of subtitleView.
	 */
	static String shown(MainActivity activity) {
		return ((TextView) activity.subtitleView.getChildAt(0)).getText().toString();
	}

	@Test
	public void cuesGoToTheChosenDeviceInStepWithPlayback() throws Exception {
		pair(true);
		// The default separators are replaced by '=' and '|'. The line "no separator" has no '='
		// and is skipped, and "00:00:05=C=D" splits at its first '=' only, which gives the text
		// "C=D".
		MainActivity activity = open("cues", ".json", commands("\"Data\":\"00:00:01=A;00:00:03=B;no separator;00:00:05=C=D\","
				+ "\"TimeSeparatorChar\":\"=\",\"SuffixChar\":\"|\"").getBytes());
		assertEquals("Device 'Cue box' is connected", ShadowToast.getTextOfLatestToast());
		// Each cue goes out with the suffix '|' appended; by about 1.2 s only A has started.
		assertEquals("A|", sent(1200));
		assertEquals("B|", sent(2000));
		activity.playerControlsView.rewindButton.performClick();
		// A seek sends at once the last cue started at the new position, then carries on from
		// there.
		assertEquals("A|", sent(20));
		assertEquals("B|C=D|", sent(4000));
		activity.playerControlsView.rewindButton.performClick();
		assertEquals("again once all were sent", "B|", sent(20));

		BluetoothDevice other = ShadowBluetoothDevice.newInstance("00:11:22:33:44:66");
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(other));
		// Choosing another device must close the socket to the first one.
		settings(activity, "bluetoothPref", other.getAddress());
		assertFalse("the first device's socket is closed", socket.isConnected());

		// The value "0" means no device, and choosing it disconnects.
		settings(activity, "bluetoothPref", "0");
		assertEquals("Bluetooth device is disconnected", ShadowToast.getTextOfLatestToast());
		assertFalse(socket.isConnected());
	}

	@Test
	public void aPauseAndResumeSendNothingThatWasSentAlready() throws Exception {
		pair(true);
		// The default separators ';' and ',' are used, with no suffix.
		MainActivity activity = open("cues", ".json", commands("\"Data\":\"00:00:01,A;00:00:03,B;00:00:05,C\"").getBytes());
		assertEquals("AB", sent(3500));
		activity.playerControlsView.playPauseButton.performClick();
		activity.playerControlsView.playPauseButton.performClick();
		// Unlike a seek, resuming does not send the current cue again.
		assertEquals("", sent(20));
		assertEquals("C", sent(5500));
		activity.playerControlsView.playPauseButton.performClick();
		activity.playerControlsView.playPauseButton.performClick();
		assertEquals("once every cue was sent", "", sent(20));
	}

	@Test
	public void aCueLineWithAnUnreadableTimeIsSkipped() throws Exception {
		pair(true);
		// "1:xx" cannot be read as a time, so only that line is dropped; parsing and playback go
		// on.
		MainActivity activity = open("cues", ".json", commands("\"Data\":\"00:00:01,A;1:xx,bad;00:00:03,B\"").getBytes());
		assertTrue(activity.playbackController.getPlayer().isPlaying());
		assertEquals("AB", sent(3500));
	}

	@Test
	public void aDeviceThatFailsToConnectGetsNothing() throws Exception {
		pair(true);
		// Closing the socket before the launch makes the app's connect fail.
		socket.close(); // the host's socket then refuses to connect
		open("cues", ".json", commands("\"Data\":\"00:00:01,A;00:00:02,B\"").getBytes());
		assertEquals("Unable to connect device 'Cue box'", ShadowToast.getTextOfLatestToast());
		assertEquals("", sent(2000));
	}

	@Test
	public void aDeviceChosenDuringPlaybackGetsTheCuesAndAPlayerErrorDisconnects() throws Exception {
		pair(false);
		MainActivity activity = open("cues", ".json", commands("\"Data\":\"00:00:01,A;00:00:03,B;00:00:09,C\"").getBytes());
		// No device is chosen yet, so the cue at 1 s goes nowhere.
		assertEquals("", sent(1200));
		settings(activity, "bluetoothPref", ADDRESS);
		assertEquals("Device 'Cue box' is connected", ShadowToast.getTextOfLatestToast());
		// The device connects at about 1.2 s and gets the current cue A at once, then B at 3 s.
		assertEquals("AB", sent(2000));

		MediaPlayerProvider player = (MediaPlayerProvider) activity.playbackController.getPlayer();
		// Error code 1, as a player would report it; the app must close the device when it gets
		// it.
		shadowOf(player.mediaPlayer).invokeErrorListener(1, 0);
		idle(20);
		assertEquals("Bluetooth device is disconnected", ShadowToast.getTextOfLatestToast());
		assertFalse(socket.isConnected());
	}

	@Test
	public void parseCuesSplitsAtLiteralSeparatorsAndTheFirstTimeSeparator() throws Exception {
		pair(true);
		MainActivity activity = open("cues", ".json", commands("\"Data\":\"00:00:01,P;00:00:02,Q,R\"").getBytes());
		// The data "00:00:02,Q,R" splits at its first ',', so the text is "Q,R".
		assertEquals("defaults ; and , without terminator", "PQ,R", sent(2500));
		// Parsing new metadata during playback replaces the separators. The item "oops" has no '*'
		// and is dropped, "00:00:04.5" shows that a fraction of a second is read, and the suffix
		// is a newline.
		activity.metadataLoader.parseMetadata(commands("\"Data\":\"00:00:03*X*Y|oops|00:00:04.5*Z\","
				+ "\"CommandSeparatorChar\":\"|\",\"TimeSeparatorChar\":\"*\",\"SuffixChar\":\"\\n\""));
		assertEquals("X*Y\nZ\n", sent(2500));
		// With TimeFirst set to false, the text comes before the separator and the time follows
		// it.
		activity.metadataLoader.parseMetadata(commands("\"Data\":\"M,00:00:06;N,00:00:07\",\"TimeFirst\":false"));
		assertEquals("the time after the text", "MN", sent(2500));
	}

	@Test
	public void findCueIndexGivesTheLastCueStartedInBothClasses() throws Exception {
		Files.write(tmp.newFile("index.srt").toPath(), SRT.getBytes());
		MainActivity activity = open("index", ".smi", sami(1000, "One", 3000, "Two", 5000, "Three"));
		assertFalse("no subtitle file", activity.subtitleManager.loadSubtitles(tmp.newFile("none.mp4").getPath()));
		// With both side files present the .smi wins; its three cues start at the same times as
		// the three Bluetooth cues, so one table of expected indices fits both classes.
		assertTrue("the .smi (3 cues), not the .srt (4)", activity.subtitleManager.loadSubtitles(tmp.getRoot() + "/index.mp4"));
		activity.metadataLoader.parseMetadata(commands("\"Data\":\"00:00:01,A;00:00:03,B;00:00:05,C\""));
		// findCueIndex is private in both classes, so it is reached through reflection.
		Method cues = BluetoothManager.class.getDeclaredMethod("findCueIndex", long.class);
		Method subtitles = SubtitleManager.class.getDeclaredMethod("findCueIndex", long.class);
		cues.setAccessible(true);
		subtitles.setAccessible(true);
		long[] times = { 0, 1000, 2999, 3000, 5000, 9000 };
		// Before the first cue the answer is 0, not -1. Exactly at a start time it is that cue:
		// 3000 gives 1. After the last start it stays at the last cue: 9000 gives 2.
		int[] expected = { 0, 0, 0, 1, 2, 2 };
		for (int i = 0; i < times.length; i++) {
			assertEquals("cue at " + times[i], expected[i], cues.invoke(activity.bluetoothManager, times[i]));
			assertEquals("subtitle at " + times[i], expected[i], subtitles.invoke(activity.subtitleManager, times[i]));
		}
	}

	@Test
	public void subtitlesShowInStepWithPlaybackBehindTheLock() throws Exception {
		MainActivity activity = open("clip", ".srt", SRT.getBytes());
		// The free build stores subtitles as off, so nothing shows at 1.2 s even though "Hello"
		// has started.
		assertFalse("the free build's lock", prefs().getBoolean("subtitlesPref", true));
		idle(1200);
		assertEquals("", shown(activity));

		settings(activity, "subtitlesPref", true);
		// Turning subtitles on shows the cue that has already started, with no wait for the next
		// one.
		assertEquals("Hello", shown(activity));
		// Renderable 4 is the layer that draws the subtitles into the scene.
		assertTrue("the subtitle layer", activity.renderer.getRenderables().get(4).isReady());
		idle(1500);
		// At about 2.7 s the empty cue at 2500 has cleared the text, and at about 4.2 s "Second"
		// has started.
		assertEquals("", shown(activity));
		idle(1500);
		assertEquals("Second", shown(activity));
	}

	@Test
	public void subtitlesFollowPlaybackAndSeeksBothWays() throws Exception {
		// The last cue is "&nbsp;", which the HTML rendering shows as a no-break space.
		MainActivity activity = open("seek", ".smi", sami(1000, "One", 3000, "Two", 5000, "Three", 7000, "&nbsp;"));
		settings(activity, "subtitlesPref", true);
		assertEquals("before the first cue", "", shown(activity));
		idle(1200);
		assertEquals("One", shown(activity));
		PlayerControlsView controls = activity.playerControlsView;
		String seen = "";
		for (ImageButton button : new ImageButton[] { controls.fastForwardButton, controls.fastForwardButton,
				controls.fastForwardButton, controls.rewindButton, controls.rewindButton, controls.playPauseButton,
				controls.playPauseButton }) {
			button.performClick();
			idle(20);
			seen += shown(activity) + "|";
		}
		// Three fast-forwards reach the last cue, two rewinds go back, a pause clears the text and
		// play shows the current cue again.
		assertEquals("seeks, the last cue, a seek back, pause and play", "Two|Three|\u00a0|Three|Two||Two|", seen);
	}

	@Test
	public void parsersReadTheirFormats() throws Exception {
		File srt = tmp.newFile("a.srt");
		// The file starts with a byte order mark and uses CRLF line ends, and its last block has
		// no blank line after it. The parser strips the mark, trims the line ends and keeps the
		// tags.
		Files.write(srt.toPath(), ("\uFEFF1\r\n00:00:01,000 --> 00:00:02,500\r\nHello\r\n<i>world</i>\r\n\r\n"
				+ "2\n00:01:04,250 --> 00:01:06,000\nSecond").getBytes("UTF-8"));
		// 00:01:04,250 is 64 s plus 250 ms, which gives 64250.
		assertEquals("1000 Hello<br><i>world</i>|2500 |64250 Second|66000 |", list(SrtParser.parseFile(srt.getPath())));
		File smi = tmp.newFile("a.smi");
		Files.write(smi.toPath(), sami(1000, "One", 3500, "&nbsp;"));
		// The closing tags join the last cue, because the lines after a sync belong to its text.
		assertEquals("1000 One|3500 &nbsp;</BODY></SAMI>|", list(SamiParser.parseFile(smi.getPath())));
		Files.write(smi.toPath(), "<SAMI><BODY>\n<SYNC Start=20><P>a\n<br>b\n".getBytes("UTF-16LE"));
		assertEquals("lines after a sync join its text", "20 a<br>b|", list(SamiParser.parseFile(smi.getPath())));
		Files.write(smi.toPath(), "<SAMI><BODY>\n<SYNC Start=30><P>caf\u00e9\n".getBytes("UTF-8"));
		assertEquals("a file in UTF-8", "30 caf\u00e9|", list(SamiParser.parseFile(smi.getPath())));
	}

	/**
	 * One "time text|" entry for each cue, in list order.
	 */
	static String list(List<SubtitleCue> cues) {
		StringBuilder text = new StringBuilder();
		for (SubtitleCue cue : cues)
			text.append(cue.getTimeMs()).append(' ').append(cue.getText()).append('|');
		return text.toString();
	}

	@Test
	public void subtitleLayoutFollowsTheSettingsAndVrMode() {
		MainActivity activity = MainActivityTest.launch(MainActivityTest.plainStart()).get();
		TextView text = (TextView) activity.subtitleView.getChildAt(0);
		Point size = new Point();
		activity.getWindowManager().getDefaultDisplay().getSize(size);
		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();

		// The size is a string setting and the position an integer one; position 90 puts the text
		// at the bottom.
		settings(activity, "subtitlesSizePref", "20");
		settings(activity, "subtitlesPositionPref", 90);
		assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, text.getGravity());
		// A position of 90 leaves a tenth of the height below the text, and a position of 20
		// leaves a fifth above it.
		assertEquals(size.y / 10f, text.getPaddingBottom(), 1);
		// The test expects the launch to be in VR mode, where a quarter of the width is padded on
		// each side.
		assertEquals("VR mode: the middle half", size.x / 4, text.getPaddingLeft());
		assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20, metrics), text.getTextSize(), 0.5);

		activity.playerControlsView.vrModeButton.performClick();
		assertEquals("phone view: full width, 1.5 times", 0, text.getPaddingLeft());
		// Leaving VR mode draws the text 1.5 times the setting: 20 sp becomes 30 sp.
		assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 30, metrics), text.getTextSize(), 0.5);

		settings(activity, "subtitlesPositionPref", 20);
		assertEquals(Gravity.TOP | Gravity.CENTER_HORIZONTAL, text.getGravity());
		assertEquals(size.y / 5f, text.getPaddingTop(), 1);
		settings(activity, "subtitlesPositionPref", 50);
		assertEquals(Gravity.CENTER, text.getGravity());
		// A position of 50 centres the text and removes both vertical paddings.
		assertEquals(0, text.getPaddingTop() + text.getPaddingBottom());
	}
}
