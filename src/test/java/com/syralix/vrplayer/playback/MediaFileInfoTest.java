/*
 * Builds MediaFileInfo from paths and checks the projection and stereo mode it presets; projection
 * -1 and stereo 0 mean no token matched.
 */
package com.syralix.vrplayer.playback;

import static org.junit.Assert.assertEquals;

import com.syralix.vrplayer.HostMediaPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * File name tokens preset projection and stereo mode; checks run in a fixed order, the last match wins.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostMediaPlayer.class, qualifiers = "w800dp-h450dp-land")
public class MediaFileInfoTest {

	private static void is(String path, int projection, int stereo) {
		MediaFileInfo info = new MediaFileInfo(path);
		assertEquals(path, projection, info.getProjection());
		assertEquals(path, stereo, info.getStereoMode());
	}

	@Test
	public void projectionTokens() {
		is("/m/clip.mp4", -1, 0);
		// Only the file name counts, not a "360" folder. In these cases tokens are bounded by '_',
		// '-', a space or the extension dot, and later checks win: sphere over 180, cylinder over
		// dome, cube over 360.
		is("/m/360/clip.mp4", -1, 0);
		is("/m/a_180_.mp4", 3, 0);
		is("/m/a-360 b.mp4", 1, 0);
		is("/m/a_plane_.jpg", 0, 0);
		is("/m/a_sphere_180_.mp4", 1, 0);
		is("/m/a_dome_.mp4", 2, 0);
		is("/m/a_fulldome.mp4", 3, 0);
		is("/m/a_cylinder_dome_.mp4", 5, 0);
		is("/m/a_cube_360_.mp4", 4, 0);
	}

	@Test
	public void stereoTokens() {
		// Stereo tokens match regardless of case, as "HSBS" shows. "sbs" beats "3dv", "tab_lr"
		// gives side by side, and "lr" alone presets nothing.
		is("/m/a_3dv_.mp4", -1, 2);
		is("/m/a_sbs_3dv_.mp4", -1, 1);
		is("/m/a_3dh_tab_.mp4", -1, 2);
		is("/m/a_HSBS_.mp4", -1, 1);
		is("/m/a_htab_.mp4", -1, 2);
		is("/m/movie_3dh_tb.mp4", -1, 2);
		is("/m/movie_tab_lr.mp4", -1, 1);
		is("/m/movie_lr_.mp4", -1, 0);
	}
}
