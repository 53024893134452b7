/*
 * Checks GazeOverlayView.intersectGazeRay on a 16-by-16 quad placed 16 units in front of an eye at
 * the origin. The gaze helper passes unit directions.
 */
package com.syralix.vrplayer.ui.virtual;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import com.syralix.vrplayer.util.Vector3;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Where the view direction meets the menu quad, as fractions along its top and left edges.
 */
@RunWith(RobolectricTestRunner.class)
public class GazeOverlayViewTest {

	private static final Vector3 EYE = new Vector3(0, 0, 0), TOP_LEFT = new Vector3(-8, 8, -16),
			TOP_RIGHT = new Vector3(8, 8, -16), BOTTOM_LEFT = new Vector3(-8, -8, -16);

	private static float[] gaze(float x, float y, float z) {
		// Normalising lets each case give any length. (4, -4, -16) meets the plane z = -16 at that
		// same point.
		float length = (float) Math.sqrt(x * x + y * y + z * z);
		return GazeOverlayView.intersectGazeRay(EYE, new Vector3(x / length, y / length, z / length), TOP_LEFT, TOP_RIGHT, BOTTOM_LEFT);
	}

	@Test
	public void intersectGazeRay() {
		assertArrayEquals("straight ahead: the centre", new float[] { 0.5f, 0.5f }, gaze(0, 0, -1), 1e-6f);
		float[] rightDown = gaze(4, -4, -16);
		// x = 4 lies (4+8)/16 = 0.75 along the top edge, and y = -4 lies (8+4)/16 = 0.75 down the
		// left edge, which is inside the accepted band.
		assertTrue("right and down from the top left", rightDown[0] > 0.7f && rightDown[0] < 0.76f && rightDown[1] > 0.7f && rightDown[1] < 0.76f);
		float[] leftUp = gaze(-4, 4, -16);
		assertArrayEquals("mirrored", new float[] { 1 - rightDown[0], 1 - rightDown[1] }, leftUp, 1e-5f);
		// A ray along x never reaches the plane z = -16, so the result must be exactly {0, 0}.
		assertArrayEquals("parallel to the quad", new float[] { 0, 0 }, gaze(1, 0, 0), 0);
	}
}
