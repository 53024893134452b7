/*
 * Tests that JSON metadata sets the projection, the stereo format, the mesh parameters and the
 * field of view of an opened clip. It first reads the metadata from a side file that shares the
 * clip's name with a .json extension. It then fetches it from the URL after "+" in a vrplayer:
 * URI, served by a local HttpServer. Launching and checking go through the static helpers of
 * MainActivityTest and ProjectionTest.
 */
package com.syralix.vrplayer;

import static com.syralix.vrplayer.MainActivityTest.launch;
import static com.syralix.vrplayer.ProjectionTest.assertShown;
import static com.syralix.vrplayer.ProjectionTest.field;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.net.Uri;

import com.sun.net.httpserver.HttpServer;
import com.syralix.vrplayer.renderer.BaseRenderer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/**
 * Metadata beside the media and from the metadata part of a vrplayer: URI.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostMediaPlayer.class, qualifiers = "w800dp-h450dp-land")
public class MetadataTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Builds an explicit ACTION_VIEW intent for MainActivity from the raw data string, so a plain
	 * path or a vrplayer: URI both pass through, and returns the launched activity.
	 */
	static MainActivity view(String data) {
		return launch(new Intent(Intent.ACTION_VIEW, Uri.parse(data), RuntimeEnvironment.getApplication(),
				MainActivity.class)).get();
	}

	@Test
	public void metadataSetsProjectionParamsFormatAndFov() throws Exception {
		HostMediaPlayer.serve(60000);
		File clip = tmp.newFile("clip.mp4");
		// The side file sits next to clip.mp4 with the same base name and asks for a cylinder of
		// 24 slices and 8 stacks, over-under, with a field of view of 100.
		Files.writeString(tmp.getRoot().toPath().resolve("clip.json"), "{\"Media\":{\"Projection\":{\"Type\":"
				+ "\"VrPlayer.Projections.Cylinder.CylinderProjection\",\"Params\":{\"Slices\":24,\"Stacks\":8}},"
				+ "\"StereoMode\":\"OverUnder\"},\"Device\":{\"FieldOfView\":100}}");
		MainActivity activity = view(clip.getPath());
		assertShown(activity, 5, 2);
		// 12 × (24 + 1) × (8 + 1) = 2700 vertices, so the Params slices and stacks reached the
		// mesh.
		assertEquals(12 * 25 * 9, activity.shapeManager.getVertexCount());
		assertEquals(100f, field(activity.renderer, BaseRenderer.class, "fov"));

		// Port 0 lets the system choose a free port, which is read back from the server address
		// when building the URI.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/meta.json", exchange -> {
			byte[] body = ("{\"Media\":{\"Projection\":{\"Type\":\"VrPlayer.Projections.Dome.DomeProjection\","
					+ "\"Params\":{\"Slices\":10,\"Stacks\":6}},\"StereoMode\":\"SideBySide\"},"
					+ "\"Device\":{\"FieldOfView\":70}}").getBytes("UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		try {
			activity = view("vrplayer:" + tmp.newFile("other.mp4").getPath() + "+http://127.0.0.1:"
					+ server.getAddress().getPort() + "/meta.json");
		} finally {
			// The server stops as soon as launch returns, so the assertions below pass only if the
			// metadata was fetched during the launch.
			server.stop(0);
		}
		assertShown(activity, 2, 1);
		// Dome with Slices 10 and Stacks 6 gives 12 × 11 × 7 = 924 vertices.
		assertEquals(12 * 11 * 7, activity.shapeManager.getVertexCount());
		assertEquals(70f, field(activity.renderer, BaseRenderer.class, "fov"));
	}
}
