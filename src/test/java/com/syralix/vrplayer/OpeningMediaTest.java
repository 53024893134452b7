/*
 * Tests every way MainActivity opens media: view and send intents, content URIs, the built-in
 * folder browser, the system chooser or picker, the URL dialog and m3u playlists. Each test
 * launches through start, drives menus and dialogs through Robolectric shadows, and then reads the
 * playlist paths, the data source of the host MediaPlayer, which render layer is ready, and the
 * latest toast. setUp runs a local HttpServer that answers from the pages map and can also act as
 * the HTTP proxy. tearDown stops that server and clears the proxy properties. All helpers read the
 * activity stored in a by the last start.
 */
package com.syralix.vrplayer;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.syralix.vrplayer.MainActivityTest.idle;
import static com.syralix.vrplayer.MainActivityTest.prefs;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.PopupMenu;

import com.VR.player.pro.free.R;
import com.sun.net.httpserver.HttpServer;
import com.syralix.vrplayer.playback.MediaFileInfo;
import com.syralix.vrplayer.playback.MediaPlayerProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Opening media from intents, the folder browser, the chooser and picker, the URL dialog;
 * images and videos; and the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostMediaPlayer.class, qualifiers = "w800dp-h450dp-land")
public class OpeningMediaTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * Request path to response body for the local server; tests fill it before anything requests
	 * that path.
	 */
	private final Map<String, String> pages = new HashMap<>();
	private HttpServer server;
	private String web;
	/**
	 * Activity from the latest start; every helper below reads it, so start must run first.
	 */
	private MainActivity a;

	@Before
	public void setUp() throws IOException {
		// Frames only when the clock moves: the loading spinner animates forever.
		ShadowChoreographer.setPaused(true);
		HostMediaPlayer.serve(60000);
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// The "/" context catches every path, including proxied requests, whose path is looked up
		// in pages.
		server.createContext("/", x -> {
			String page = pages.get(x.getRequestURI().getPath());
			byte[] body = page == null ? new byte[0] : page.getBytes("UTF-8");
			// A length of -1 makes HttpServer send no body, used for a 404 or an empty page;
			// otherwise the exact byte count is sent.
			x.sendResponseHeaders(page == null ? 404 : 200, body.length == 0 ? -1 : body.length);
			x.getResponseBody().write(body);
			x.close();
		});
		server.start();
		web = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void tearDown() {
		server.stop(0);
		// The URL dialog test routes HTTP through the local server with these properties; clearing
		// them keeps later tests on direct connections.
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	/**
	 * Launches, then runs the same idle(320) settle step that every helper runs after an action.
	 */
	private void start(Intent intent) {
		a = MainActivityTest.launch(intent).get();
		idle(320);
	}

	private static Intent intent(String action) {
		return MainActivityTest.plainStart().setAction(action);
	}

	/**
	 * Writes one byte, creating parent folders first so names like "Sub/a.mp4" work; only the name
	 * and the file's presence matter to the app.
	 */
	private String file(String name) throws IOException {
		File f = new File(tmp.getRoot(), name);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), new byte[1]);
		return f.getPath();
	}

	/**
	 * Overwrites the byte file with a real 64 × 32 PNG so the decoded bitmap width can be checked
	 * as 64.
	 */
	private String png(String name) throws IOException {
		String path = file(name);
		ImageIO.write(new BufferedImage(64, 32, BufferedImage.TYPE_INT_RGB), "png", new File(path));
		return path;
	}

	private static Uri uri(String path) {
		return Uri.fromFile(new File(path));
	}

	/** A content URI whose data column the host's content resolver gives as path. */
	private static Uri content(String path) {
		// The URI is keyed by the path's hash code, and the shadow resolver answers a query on it
		// with one row whose _data column holds the path.
		Uri uri = Uri.parse("content://com.example.files/" + path.hashCode());
		RoboCursor cursor = new RoboCursor();
		cursor.setColumnNames(asList("_data"));
		cursor.setResults(new Object[][] { { path } });
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).setCursor(uri, cursor);
		return uri;
	}

	private List<String> playlist() {
		List<String> paths = new ArrayList<>();
		for (MediaFileInfo item : a.mainController.getPlaylist())
			paths.add(item.getPath());
		return paths;
	}

	/** Layer 0 shows videos, layer 1 images. */
	private boolean shows(int layer) {
		// Index 0 is the video renderable and index 1 the image renderable in the renderer's list.
		return a.renderer.getRenderables().get(layer).isReady();
	}

	private DataSource source() {
		// Reaches the Android MediaPlayer inside the provider so the shadow can report which data
		// source was set; the cast requires a MediaPlayerProvider.
		return shadowOf(((MediaPlayerProvider) a.playbackController.getPlayer()).mediaPlayer).getDataSource();
	}

	private boolean playing() {
		return a.playbackController.getPlayer().isPlaying();
	}

	/**
	 * Calls the popup's click listener directly with the item found by id, instead of clicking
	 * inside the shown menu.
	 */
	private void menu(int id) {
		a.playerControlsView.menuButton.performClick();
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(id));
		idle(320);
	}

	/**
	 * Casts the latest dialog, so it fails if the latest dialog is not an AlertDialog.
	 */
	private static AlertDialog dialog() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private static void ok() {
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(320);
	}

	/** Opens the URL dialog and gives its text field. */
	private EditText urlField() {
		menu(R.id.openUrlMenu);
		return dialog().findViewById(R.id.edit_url);
	}

	private void openUrl(String url) {
		urlField().setText(url);
		ok();
	}

	/** Opens the file chooser (or picker) and returns uri from it; gives the intent it started. */
	private Intent pick(Uri uri) {
		menu(R.id.openFileMenu);
		ShadowActivity activity = shadowOf(a);
		Intent request = activity.getNextStartedActivityForResult().intent;
		activity.receiveResult(request, Activity.RESULT_OK, new Intent().setData(uri));
		return request;
	}

	private static List<String> rows() {
		List<String> rows = new ArrayList<>();
		ListAdapter adapter = dialog().getListView().getAdapter();
		for (int i = 0; i < adapter.getCount(); i++)
			rows.add(adapter.getItem(i).toString());
		return rows;
	}

	private static void row(String name) {
		// A name that is not listed gives index -1.
		shadowOf(dialog()).clickOnItem(rows().indexOf(name));
		idle(320);
	}

	private String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void j2ViewOfAContentUriPlaysTheVideo() throws Exception {
		// The _360_ token makes the file a sphere, so projection 1 is expected once the content
		// URI resolves to the path.
		String clip = file("clip_360_.mp4");
		start(intent(Intent.ACTION_VIEW).setData(content(clip)));
		assertEquals(asList(clip), playlist());
		assertEquals(DataSource.toDataSource(clip), source());
		assertTrue(shows(0) && !shows(1) && playing());
		assertEquals(1, a.mainController.getProjectionX());
	}

	@Test
	public void intentBranches() throws Exception {
		String clip = file("clip.mp4"), meta = file("m.json"), img = png("pic.png");
		// The metadata file asks for a cube, over-under, and is given by local path after "+" in
		// the vrplayer: URI.
		Files.write(new File(meta).toPath(), ("{\"Media\":{\"Projection\":{\"Type\":"
				+ "\"VrPlayer.Projections.Cube.CubeProjection\"},\"StereoMode\":\"OverUnder\"}}").getBytes());
		start(intent(Intent.ACTION_VIEW).setData(Uri.parse("vrplayer:" + clip + "+" + meta)));
		assertEquals(asList(clip), playlist());
		// 4 is the cube and 2 over-under, the same indices ProjectionTest uses.
		assertEquals(4, a.mainController.getProjectionX());
		assertEquals(2, a.mainController.getProjectionY());

		start(intent(Intent.ACTION_VIEW).setData(Uri.parse(web + "/my%20clip.mp4")));
		// The percent-encoded space is decoded in the playlist entry.
		assertEquals(asList(web + "/my clip.mp4"), playlist());

		start(intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, uri(img)));
		assertEquals(asList(img), playlist());
		assertEquals(64, a.imageManager.getBitmap().getWidth());

		// Video, audio, image, a missing file, a text file and a content URI with no cursor; only
		// the video and the image survive, in order, and exactly one toast is shown for the whole
		// batch.
		ArrayList<Uri> streams = new ArrayList<>(asList(uri(clip), uri(file("song.mp3")), uri(img),
				uri("/none/gone.mp4"), uri(file("notes.txt")), Uri.parse("content://nobody/1")));
		int toasts = ShadowToast.shownToastCount();
		start(intent(Intent.ACTION_SEND_MULTIPLE).putParcelableArrayListExtra(Intent.EXTRA_STREAM, streams));
		assertEquals(asList(clip, img), playlist());
		assertEquals(toasts + 1, ShadowToast.shownToastCount());

		// The title and preset extras arrive on a plain start; SideBySide in the preset gives
		// format 1.
		start(MainActivityTest.plainStart().putExtra("title", "Tour").putExtra("preset", "{\"Media\":{\"StereoMode\":\"SideBySide\"}}"));
		assertEquals("Tour", a.playerControlsView.titleView.getText().toString());
		assertEquals(1, a.mainController.getProjectionY());
	}

	@Test
	public void j3FolderBrowserListsOpensAndMakesPlaylists() throws Exception {
		// The root holds Sub, empty and c.mp4; Sub holds a video, an image and a text file that
		// the browser leaves out.
		String clip = file("Sub/a.mp4"), img = png("Sub/b.png"), lone = file("c.mp4");
		file("Sub/notes.txt");
		new File(tmp.getRoot(), "empty").mkdir();
		// lastDirPref is written before launch so the browser starts in the temporary root;
		// fileBrowserPref "0" then selects the built-in browser.
		prefs().edit().putString("lastDirPref", tmp.getRoot().getPath()).commit();
		start(MainActivityTest.plainStart());
		prefs().edit().putString("fileBrowserPref", "0").commit();

		menu(R.id.openFileMenu);
		// Folders come before files, and "empty" precedes "Sub", which a case-sensitive ordering
		// would reverse.
		assertEquals(asList("..", "empty", "Sub", "c.mp4"), rows());
		row("Sub");
		assertEquals(asList("..", "a.mp4", "b.png"), rows());
		// OK in a folder loads its media as the playlist; the comparison uses sets because the
		// order is not asserted.
		ok();
		assertEquals(new HashSet<>(asList(clip, img)), new HashSet<>(playlist()));

		menu(R.id.openFileMenu);
		row("..");
		row("empty");
		ok();
		assertEquals(a.getString(R.string.toastNoMediaInFolder), toast());

		menu(R.id.openFileMenu);
		row("..");
		// Tapping a file opens it at once as a one-item playlist and starts playback, with no OK
		// needed.
		row("c.mp4");
		assertEquals(asList(lone), playlist());
		assertTrue(playing());
	}

	@Test
	public void j4ChooserAndPickerOpenTheirResult() throws Exception {
		String clip = file("clip.mp4"), img = png("pic.png");
		start(MainActivityTest.plainStart());
		Intent chooser = pick(content(clip));
		// By default the request is a chooser that wraps ACTION_GET_CONTENT as its EXTRA_INTENT.
		assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
		assertEquals(asList(clip), playlist());

		// fileBrowserPref "2" makes the same menu item start ACTION_PICK directly.
		prefs().edit().putString("fileBrowserPref", "2").commit();
		assertEquals(Intent.ACTION_PICK, pick(uri(img)).getAction());
		assertEquals(asList(img), playlist());
		// A URI with no cursor gives the toast and leaves the previous playlist in place.
		pick(Uri.parse("content://nobody/2"));
		assertEquals("Could not open file", toast());
		assertEquals(asList(img), playlist());
	}

	@Test
	public void j5OpenUrlDialogPastesAndResolvesYouTube() throws Exception {
		// The watch page carries streamingData with one itag 18 format whose URL is JSON-escaped;
		// after unescaping it becomes the data source checked below.
		pages.put("/watch", "var r = {\"streamingData\":{\"formats\":[{\"itag\":18,"
				+ "\"url\":\"http:\\/\\/127.0.0.1:9\\/videoplayback?id=7\\u0026itag=18\"}]}};");
		start(MainActivityTest.plainStart());
		EditText field = urlField();
		AlertDialog form = dialog();
		assertEquals("", field.getText().toString());
		// Pasting an empty clipboard, then one holding a URI, gives two different toasts; only
		// plain text is copied into the field, unchanged.
		form.findViewById(R.id.paste_url).performClick();
		assertEquals(a.getString(R.string.toastEmptyClipboard), toast());
		ClipboardManager clipboard = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
		clipboard.setPrimaryClip(ClipData.newRawUri("", Uri.parse("content://x/1")));
		form.findViewById(R.id.paste_url).performClick();
		assertEquals(a.getString(R.string.toastInvalidClipboard), toast());
		clipboard.setPrimaryClip(ClipData.newPlainText("", "www.youtube.com/watch?v=abc"));
		form.findViewById(R.id.paste_url).performClick();
		assertEquals("www.youtube.com/watch?v=abc", field.getText().toString());

		// With these proxy properties the page request reaches the local server, which answers it
		// from pages by its "/watch" path.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		ok();
		assertEquals(DataSource.toDataSource("http://127.0.0.1:9/videoplayback?id=7&itag=18"), source());
		assertTrue(shows(0) && !shows(1) && playing());

		field = urlField();
		assertEquals("http://www.youtube.com/watch?v=abc", field.getText().toString());
		dialog().findViewById(R.id.clear_url).performClick();
		assertEquals("", field.getText().toString());
	}

	@Test
	public void playlistFileRules() throws Exception {
		String first = file("v/a.mp4"), second = file("v/sub/b.mp4"), list = file("v/list.m3u");
		// Blank lines and lines starting with "#" are skipped, relative entries resolve against
		// the list's folder, and the absolute URL is kept as is.
		Files.write(new File(list).toPath(), ("#EXTM3U\n\na.mp4\n#c.mp4\nsub/b.mp4\n" + web + "/c.mp4\n").getBytes());
		start(MainActivityTest.plainStart());
		pick(uri(list));
		assertEquals(asList(first, second, web + "/c.mp4"), playlist());
		// Opening a list plays its first entry.
		assertEquals(DataSource.toDataSource(first), source());

		String empty = file("v/empty.m3u");
		// A list holding only a comment and a blank line gives the empty-playlist toast.
		Files.write(new File(empty).toPath(), "# note\n\n".getBytes());
		pick(uri(empty));
		assertEquals(a.getString(R.string.toastEmptyPlaylist), toast());
	}

	@Test
	public void j6ImagesShowAndVideosPlayOnTheirLayers() throws Exception {
		String img = png("pic.png"), clip = file("clip.mp4"), bad = file("bad.mp4");
		// The shadow player throws on this data source, which is how the read error below is
		// produced.
		ShadowMediaPlayer.addException(DataSource.toDataSource(bad), new IOException("unreadable"));
		start(intent(Intent.ACTION_VIEW).setData(uri(img)));
		assertTrue(shows(1) && !shows(0));
		assertEquals(64, a.imageManager.getBitmap().getWidth());

		pick(uri(clip));
		// Right after the pick a ProgressDialog shows and playback has not begun; the paused
		// choreographer keeps its spinner from running without end.
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading instanceof ProgressDialog && loading.isShowing() && !playing());
		idle(320);
		assertFalse(loading.isShowing());
		assertTrue(shows(0) && !shows(1) && playing());

		// After the failed open the loading dialog is gone and the read-error toast is shown.
		pick(uri(bad));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(a.getString(R.string.toastMediaErrorRead), toast());
	}

	@Test
	public void openChecksFormatAndPresenceWithToasts() throws Exception {
		String first = file("a.mp4"), second = file("b.mp4");
		start(intent(Intent.ACTION_SEND_MULTIPLE).putParcelableArrayListExtra(Intent.EXTRA_STREAM,
				new ArrayList<>(asList(uri(first), uri(second)))));
		// An empty URL counts as an unknown format, not as missing media.
		openUrl("");
		assertEquals("File format is not recognized", toast());
		// Deleting the second file before moving to it gives the not-found toast and keeps the
		// first item open.
		new File(second).delete();
		a.playerControlsView.nextButton.performClick();
		assertEquals("Media could not be found", toast());
		assertEquals(DataSource.toDataSource(first), source());

		pick(uri(file("notes.txt")));
		assertEquals("File format is not recognized", toast());
		pick(uri("/none/c.mp4"));
		assertEquals("Media could not be found", toast());
		// Neither failed pick changed the playlist.
		assertEquals(asList(first, second), playlist());
	}
}
