/*
 * Pins MediaUtils' rules for classifying media strings and for looking up files on disk. It runs
 * under Robolectric with HostMediaPlayer registered as a shadow and a landscape screen
 * configuration.
 */
package com.syralix.vrplayer.util;

import static com.syralix.vrplayer.util.MediaUtils.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.syralix.vrplayer.HostMediaPlayer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostMediaPlayer.class, qualifiers = "w800dp-h450dp-land")
public class MediaUtilsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void kindsByExtensionAndUrlForm() {
		// Extensions match regardless of case, and a URL's query and fragment do not count. So
		// v.mkv is a video even though its query names a .jpg.
		assertTrue(isVideoFile("/a/B.MP4") && isVideoFile("http://h/v.mkv?x=p.jpg#t") && isVideoFile("c.webm"));
		// Only the final extension of the last path segment counts, so a folder named a.mp4, a
		// bare mp4 segment and a trailing .txt all fail.
		assertFalse(isVideoFile("/a.mp4/b") || isVideoFile("/a/mp4") || isVideoFile("/a/b.mp4.txt"));
		assertTrue(isImageFile("/a/p.JPEG") && isImageFile("https://h/p.png?s=1") && !isImageFile("/a/p.mp4"));
		assertTrue(isAudioFile("s.mp3") && !isAudioFile("s.mp4"));
		// .m3u8 is not treated as a playlist.
		assertTrue(isPlaylistFile("/a/L.M3U") && isPlaylistFile("http://h/l.m3u?x") && !isPlaylistFile("/a/l.m3u8"));
		// An explicit http or https scheme is required, in any case.
		assertTrue(isHttpUrl("HTTPS://h/a") && isHttpUrl("http://h") && !isHttpUrl("rtsp://h/a") && !isHttpUrl("www.h.com/a"));
		// rtsp counts as a network URL, but file URIs and plain paths do not.
		assertTrue(isNetworkUrl("rtsp://h/a") && isNetworkUrl("http://h/a") && !isNetworkUrl("file:///a") && !isNetworkUrl("/a"));
		assertTrue(isYouTubeUrl("http://www.youtube.com/watch?v=a") && isYouTubeUrl("https://youtu.be/a")
				&& isYouTubeUrl("HTTPS://M.YOUTUBE.COM/watch?v=a") && !isYouTubeUrl("http://h/youtube.mp4"));
		assertTrue(isPlayableMedia("/a.m3u") && isPlayableMedia("http://h/page") && isPlayableMedia("/a.png")
				&& isPlayableMedia("/a.mp4") && isPlayableMedia("https://youtu.be/a"));
		// An audio file alone is not playable, unlike playlists, images, videos, YouTube links and
		// any http URL without an extension.
		assertFalse(isPlayableMedia("/a.mp3") || isPlayableMedia("/a.txt") || isPlayableMedia(""));
	}

	@Test
	public void presenceAndSiblings() throws Exception {
		File clip = tmp.newFile("clip.mp4"), meta = tmp.newFile("clip.json");
		// A local path must exist on disk, while a network URL counts as available without being
		// checked.
		assertTrue(isMediaAvailable(clip.getPath()) && isMediaAvailable("rtsp://h/a.mp4"));
		assertFalse(isMediaAvailable(tmp.getRoot() + "/gone.mp4") || isMediaAvailable(null));
		// The sibling of clip.mp4 with the .json suffix is clip.json in the same folder, and the
		// lookup gives null when no such file exists.
		assertEquals(meta, findSiblingFile(Uri.fromFile(clip), ".json"));
		assertNull(findSiblingFile(Uri.fromFile(clip), ".srt"));
	}
}
