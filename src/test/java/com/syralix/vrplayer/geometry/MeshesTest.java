/*
 * Builds every mesh class in each stereo mode, mirrored and not where the constructor takes that
 * flag, and checks its buffers with check(). A second test drives ShapeManager's shape and stereo
 * cycling and checks when it rebuilds its vertex buffer.
 */
package com.syralix.vrplayer.geometry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.syralix.vrplayer.HostMediaPlayer;
import com.syralix.vrplayer.core.metadata.MetadataLoader;
import com.syralix.vrplayer.preferences.AppSettings;
import com.syralix.vrplayer.util.ActivityResultDispatcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

/**
 * The meshes of the six shapes in the three layouts, and ShapeManager's rules.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostMediaPlayer.class, qualifiers = "w800dp-h450dp-land")
public class MeshesTest {

	/**
	 * Whole triangles, every index inside the vertices, one texture coordinate pair a vertex in
	 * [0, 1]; in the stereo layouts the copy at +x (the left eye's) samples the left or top half
	 * and the other copy the other half.
	 */
	static void check(String name, BaseMesh mesh, int mode) {
		ShortBuffer indices = mesh.getIndices();
		FloatBuffer vertices = mesh.getVertices(), uv = mesh.getTexCoords();
		// Vertices hold three floats each, so count is the vertex total; the index buffer must
		// match getVertexCount, form whole triangles and index only existing vertices.
		int count = vertices.capacity() / 3;
		assertEquals(name, mesh.getVertexCount(), indices.capacity());
		assertEquals(name, 0, indices.capacity() % 3);
		assertEquals(name, count * 2, uv.capacity());
		for (int i = 0; i < indices.capacity(); i++)
			assertTrue(name, (indices.get(i) & 0xffff) < count);
		for (int i = 0; i < count; i++) {
			// own is s in mode 1 and 1 - t in mode 2, so in both modes the +x copy must keep own
			// at or below 0.5: in mode 1, a vertex at x = 0.3 with s = 0.7 fails. e = 1e-5 lets
			// seam values sit on 0, 0.5 or 1, and a vertex with x exactly 0 is held to the other
			// copy's rule.
			float s = uv.get(2 * i), t = uv.get(2 * i + 1), own = mode == 1 ? s : 1 - t, e = 1e-5f;
			if (s < -e || s > 1 + e || t < -e || t > 1 + e
					|| mode != 0 && (vertices.get(3 * i) > 0 ? own > 0.5f + e : own < 0.5f - e))
				fail(name + " vertex " + i + " uv " + s + "," + t);
		}
	}

	@Test
	public void everyShapeBuildsSoundBuffersInEveryLayout() {
		// A 180-degree arc gives a half cylinder beside the default one, and "6x1" gives a strip
		// cube beside the default 3x2. The sphere and cube constructors take no mirrored flag, so
		// they run once per mode.
		SphereParams arc = new SphereParams();
		arc.angle = 180;
		LayoutConfig strip = new LayoutConfig();
		strip.layout = "6x1";
		for (int mode = 0; mode < 3; mode++) {
			for (boolean mirrored : new boolean[] { false, true }) {
				String name = " mode " + mode + (mirrored ? " mirrored" : "");
				check("plane" + name, new FrameMesh(mode, 1.78f, mirrored), mode);
				check("dome" + name, new SphereMesh2(mode, new SphereConfig(), mirrored), mode);
				check("full dome" + name, new SphereMesh3(mode, new SphereConfig2(), mirrored), mode);
				check("cylinder" + name, new SphereMesh(mode, new SphereParams(), mirrored), mode);
				check("half cylinder" + name, new SphereMesh(mode, arc, mirrored), mode);
			}
			check("sphere " + mode, new SphereMesh4(mode, new ShapeParams()), mode);
			check("cube 3x2 " + mode, new CubeMesh(mode, new LayoutConfig()), mode);
			check("cube 6x1 " + mode, new CubeMesh(mode, strip), mode);
		}
	}

	@Test
	public void shapeManagerWrapsAroundAndIgnoresMinusOneAndTheCurrentValue() {
		ShapeManager shapes = new ShapeManager(
				new AppSettings(RuntimeEnvironment.getApplication(), new ActivityResultDispatcher()), new MetadataLoader());
		// From the initial 0, previous wraps to 5 and next returns to 0; the stereo mode wraps
		// from 0 to 2 and back.
		shapes.previousShape();
		assertEquals(5, shapes.getShapeType());
		shapes.nextShape();
		assertEquals(0, shapes.getShapeType());
		shapes.previousStereoMode();
		assertEquals(2, shapes.getStereoMode());
		shapes.nextStereoMode();
		assertEquals(0, shapes.getStereoMode());

		// Setting -1 or the value already held must keep the same vertex buffer instance. A real
		// change to shape 3 and stereo 1, checked as 3*10+1 = 31, must build a new one.
		FloatBuffer built = shapes.getVertices();
		shapes.setShapeType(-1);
		shapes.setShapeType(0);
		shapes.setStereoMode(-1);
		shapes.setStereoMode(0);
		assertSame("no rebuild", built, shapes.getVertices());
		assertEquals(0, shapes.getShapeType() + shapes.getStereoMode());
		shapes.setShapeType(3);
		shapes.setStereoMode(1);
		assertEquals(31, shapes.getShapeType() * 10 + shapes.getStereoMode());
		assertNotSame(built, shapes.getVertices());
	}
}
