/*
 * Shows a FolderBrowser over a directory and reads the rows of the latest AlertDialog's list, to
 * check which entries it offers and in what order.
 */
package com.syralix.vrplayer.ui.picker;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Activity;
import android.widget.ListAdapter;

import com.syralix.vrplayer.HostMediaPlayer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostMediaPlayer.class, qualifiers = "w800dp-h450dp-land")
public class FolderBrowserTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static List<String> rows(Activity activity, File dir) {
		// Each call opens a new dialog, getLatestAlertDialog picks it up, and each row is read
		// with toString.
		new FolderBrowser(activity, dir).show();
		ListAdapter adapter = ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter();
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++)
			rows.add(adapter.getItem(i).toString());
		return rows;
	}

	@Test
	public void listsParentFoldersThenMediaSortedWithoutCase() throws Exception {
		for (String name : asList("beta", "Alpha", "Dir.mp4"))
			tmp.newFolder(name);
		for (String name : asList("Zed.MP4", "clip.jpg", "b.m3u", "notes.txt", "plain", "song.mp3"))
			tmp.newFile(name);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Folders come first, sorted without regard to case, and a folder named Dir.mp4 stays
		// among them. Media files follow, also sorted without case, with "MP4" matching. The text,
		// extensionless and mp3 files are left out.
		assertEquals(asList("..", "Alpha", "beta", "Dir.mp4", "b.m3u", "clip.jpg", "Zed.MP4"), rows(activity, tmp.getRoot()));
		// The filesystem root gets no ".." row.
		assertNotEquals("..", rows(activity, new File("/")).get(0));
		// A regular file cannot be listed, so only ".." is offered.
		assertEquals("a path that exists but cannot be listed", asList(".."), rows(activity, tmp.newFile("listed.mp4")));
	}
}
