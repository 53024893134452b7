/*
 * Runs MainActivity once with an intent built from system properties, lets the main looper run in
 * 100 ms steps, then prints a text summary of what is shown and writes a PNG. intent() turns the
 * action, data, streams, title and preset properties into the launch intent. describe() reads the
 * controller, the renderer's layers, the player and the toast and dialog shadows. save() draws the
 * viewport and then the controls onto a black bitmap sized to the window. Pausing the
 * choreographer makes frame callbacks wait for the looper clock, so frames are drawn during the
 * timed idle steps.
 */
package com.syralix.vrplayer;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.syralix.vrplayer.playback.MediaFileInfo;
import com.syralix.vrplayer.render.FrameSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

/**
 * The program's start: MainActivity run by its host, Robolectric, with an intent made from the
 * command line (see README). It prints what the screen shows and saves a PNG of the window.
 * Surefire's default includes leave it out of the test run; -Dtest=Start runs it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostMediaPlayer.class, qualifiers = "w800dp-h450dp-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	/** Layers in the order SceneController adds them to the renderer. */
	private static final String[] LAYERS = { "video", "image", "camera", "menu", "subtitles", "cursor" };

	@Test
	public void start() throws Exception {
		// The duration property sets the served clip length in ms and defaults to 60000.
		HostMediaPlayer.serve(Integer.getInteger("duration", 60000));
		// With the choreographer paused, frame callbacks only run as the looper clock advances
		// below.
		ShadowChoreographer.setPaused(true);
		// setup() runs create, start, postCreate, resume and visible in order.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent()).setup().get();
		// Ten 100 ms steps per second: the default of 1 second gives 10 steps, and seconds=3 gives
		// 30 steps and 3 s of looper time.
		for (int i = 0; i < 10 * Integer.getInteger("seconds", 1); i++)
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		System.out.println(describe(activity));
		// The png property names the output file and defaults to target/screen.png.
		save(activity, new File(System.getProperty("png", "target/screen.png")));
	}

	/**
	 * Action VIEW, SEND or SEND_MULTIPLE (none for a plain start); data a path or URI; streams a
	 * comma-separated list; title and preset the extras of a plain start.
	 */
	static Intent intent() {
		// The explicit component means the intent always reaches MainActivity, whatever its
		// action.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
		String action = System.getProperty("action", "");
		String data = System.getProperty("data", "");
		// A short name is expanded by prefix, so VIEW becomes android.intent.action.VIEW; an empty
		// action sets none and leaves a plain start.
		if (!action.isEmpty())
			intent.setAction("android.intent.action." + action);
		// Data is used only by VIEW, while SEND puts the same property into a single stream extra.
		if (action.equals("VIEW"))
			intent.setData(Uri.parse(data));
		if (action.equals("SEND"))
			intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(data));
		if (action.equals("SEND_MULTIPLE")) {
			ArrayList<Uri> streams = new ArrayList<>();
			// Each comma-separated entry becomes one URI in the multiple-stream extra.
			for (String stream : System.getProperty("streams", "").split(","))
				streams.add(Uri.parse(stream));
			intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, streams);
		}
		// Title and preset extras are added only when their property is set.
		if (System.getProperty("title") != null)
			intent.putExtra("title", System.getProperty("title"));
		if (System.getProperty("preset") != null)
			intent.putExtra("preset", System.getProperty("preset"));
		return intent;
	}

	static String describe(MainActivity activity) {
		StringBuilder out = new StringBuilder();
		// The projection and format indexes are shown through the names in these resource arrays.
		String[] projections = activity.getResources().getStringArray(com.VR.player.pro.free.R.array.projections_array);
		String[] formats = activity.getResources().getStringArray(com.VR.player.pro.free.R.array.formats_array);
		out.append("title: ").append(activity.playerControlsView.titleView.getText()).append('\n');
		out.append("projection: ").append(projections[activity.mainController.getProjectionX()])
				.append(", format: ").append(formats[activity.mainController.getProjectionY()]).append('\n');
		out.append("VR mode: ").append(activity.mainController.isVrMode())
				.append(", controls shown: ").append(activity.mainController.isControlsVisible()).append('\n');
		ArrayList<MediaFileInfo> playlist = activity.mainController.getPlaylist();
		out.append("playlist (").append(playlist.size()).append("):\n");
		// The entry at the playlist index is marked with ">", and the others are indented to line
		// up.
		for (int i = 0; i < playlist.size(); i++)
			out.append(i == activity.mainController.getPlaylistIndex() ? "  > " : "    ")
					.append(playlist.get(i).getPath()).append('\n');
		out.append("layers shown:");
		ArrayList<FrameSource> layers = activity.renderer.getRenderables();
		// Layers are named by position in LAYERS, so the names are only right while the renderer
		// keeps that order.
		for (int i = 0; i < layers.size(); i++)
			if (layers.get(i).isReady())
				out.append(' ').append(LAYERS[i]);
		out.append('\n');
		out.append("playing: ").append(activity.playbackController.getPlayer().isPlaying()).append('\n');
		// Toasts are reported by count and latest text, and only when at least one was shown.
		if (ShadowToast.shownToastCount() > 0)
			out.append("toasts: ").append(ShadowToast.shownToastCount()).append(", latest: ")
					.append(ShadowToast.getTextOfLatestToast()).append('\n');
		// The shadow lists every dialog ever shown, so isShowing keeps only the open ones; alert
		// dialogs are named by their title, others by class.
		for (Dialog dialog : ShadowDialog.getShownDialogs())
			if (dialog.isShowing())
				out.append("dialog: ").append(dialog instanceof AlertDialog
						? shadowOf((AlertDialog) dialog).getTitle() : dialog.getClass().getSimpleName()).append('\n');
		return out.toString();
	}

	static void save(MainActivity activity, File file) throws Exception {
		// The menu and subtitle views draw into the scene's surfaces, not the window, so the
		// window shows the viewport under the controls.
		View view = activity.getWindow().getDecorView();
		// The decor view must already be laid out, because a width or height of 0 makes
		// createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// Black fills the areas neither view draws over.
		canvas.drawColor(Color.BLACK);
		// The viewport is drawn first so the controls end up on top of it.
		activity.viewportView.draw(canvas);
		activity.playerControlsView.draw(canvas);
		// getAbsoluteFile gives a bare file name a parent directory, which is created if missing.
		file.getAbsoluteFile().getParentFile().mkdirs();
		try (FileOutputStream stream = new FileOutputStream(file)) {
			// PNG is lossless, so the quality value 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		}
		System.out.println("window saved as " + file.getAbsolutePath());
	}
}
