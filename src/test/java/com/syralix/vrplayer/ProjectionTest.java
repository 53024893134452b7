/*
 * Tests that projection and format, as the controller's getProjectionX and getProjectionY, follow
 * file-name tokens, the chooser dialogs and numbered controller actions. They also check that the
 * header icons and the built mesh match these indices. The three static arrays are indexed by
 * projection or format number, so their order is the mapping assertShown checks against. field,
 * assertShown and choose are static so MetadataTest can import them.
 */
package com.syralix.vrplayer;

import static com.syralix.vrplayer.MainActivityTest.launch;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import com.VR.player.pro.free.R;
import com.syralix.vrplayer.playback.MediaFileInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;

/**
 * Projection and format from dialogs, actions and file names, with the mesh and icons.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostMediaPlayer.class, qualifiers = "w800dp-h450dp-land")
public class ProjectionTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Simple class names of the expected mesh, indexed by projection number.
	 */
	static final String[] MESHES = { "FrameMesh", "SphereMesh4", "SphereMesh2", "SphereMesh3", "CubeMesh", "SphereMesh" };
	static final int[] PROJECTION_ICONS = { R.drawable.vrp_projection_plane, R.drawable.vrp_projection_sphere,
			R.drawable.vrp_projection_dome, R.drawable.vrp_projection_full_dome, R.drawable.vrp_projection_cube,
			R.drawable.vrp_projection_cylinder };
	static final int[] FORMAT_ICONS = { R.drawable.vrp_format_mono, R.drawable.vrp_format_side_by_side,
			R.drawable.vrp_format_over_under };

	/**
	 * getDeclaredField looks only at the given class, not its superclasses, which is why callers
	 * pass the type that declares the field.
	 */
	static Object field(Object object, Class<?> type, String name) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(object);
	}

	/** Projection and format as the controller, the header icons and the built mesh show them. */
	static void assertShown(MainActivity activity, int projection, int format) throws Exception {
		assertEquals(projection, activity.mainController.getProjectionX());
		assertEquals(format, activity.mainController.getProjectionY());
		// Icons are compared by ConstantState, since each load returns a new Drawable while
		// drawables from one resource share their state.
		assertEquals("projection icon", icon(activity, PROJECTION_ICONS[projection]), icon(activity.playerControlsView.projectionButton));
		assertEquals("format icon", icon(activity, FORMAT_ICONS[format]), icon(activity.playerControlsView.formatButton));
		// Reads the private shape field of the shape manager, then the mode field declared on the
		// mesh's direct superclass, which must equal the format index.
		Object mesh = field(activity.shapeManager, activity.shapeManager.getClass(), "shape");
		assertEquals(MESHES[projection], mesh.getClass().getSimpleName());
		assertEquals(format, field(mesh, mesh.getClass().getSuperclass(), "mode"));
	}

	static Object icon(MainActivity activity, int id) {
		return activity.getDrawable(id).getConstantState();
	}

	static Object icon(View button) {
		return button.getBackground().getConstantState();
	}

	/**
	 * Idling the main looper after the click lets the dialog appear, and idling after the item
	 * click lets the choice reach the controller and mesh.
	 */
	static void choose(View button, int item) {
		button.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void fileNameDialogsAndActionsSetTheMeshAndIcons() throws Exception {
		HostMediaPlayer.serve(60000);
		// The slice count is stored before launch so the first mesh is built with it.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("sphereSlices", "16").commit();
		// _360_ selects the sphere (1) and tab selects over-under (2).
		Uri clip = Uri.fromFile(tmp.newFile("trip_360_tab.mp4"));
		MainActivity activity = launch(new Intent(Intent.ACTION_VIEW, clip, RuntimeEnvironment.getApplication(),
				MainActivity.class)).get();
		assertShown(activity, 1, 2);
		// With sphereSlices 16 the sphere has 12 × 33 × 17 = 6732 vertices.
		assertEquals("the sphere is built with the slices setting", 12 * 33 * 17, activity.shapeManager.getVertexCount());

		// Item 4 of the projection dialog is the cube, and item 1 of the format dialog is
		// side-by-side.
		choose(activity.playerControlsView.projectionButton, 4);
		assertShown(activity, 4, 2);
		choose(activity.playerControlsView.formatButton, 1);
		assertShown(activity, 4, 1);

		// One action 17 takes the projection from 4 to 5; two 17s followed by two 18s come back to
		// 4.
		activity.mainController.handleAction(17);
		assertShown(activity, 5, 1);
		activity.mainController.handleAction(17);
		activity.mainController.handleAction(18);
		activity.mainController.handleAction(18);
		assertShown(activity, 4, 1);
		// Action 26 takes the format from 1 to 2, and two 27s take it from 2 to 0.
		activity.mainController.handleAction(26);
		assertShown(activity, 4, 2);
		activity.mainController.handleAction(27);
		activity.mainController.handleAction(27);
		assertShown(activity, 4, 0);
	}

	@Test
	public void fileNameTokensGiveProjectionAndFormat() {
		String[] names = { "a_360_.mp4", "a_180_.mp4", "a.dome.mp4", "a fulldome .mp4", "a-cube-.mp4", "a_cylinder_.mp4",
				"a_360_plane_.mp4", "a_180_sphere_.mp4", "a_sbs_.mp4", "a_tab_.mp4", "a_3dh_.mp4", "a_3dv_.mp4",
				"a_lr.mp4", "a_tb.mp4", "a_3dh_tb.mp4", "a_hsbs_.mp4", "a_cubes_lrx.mp4", "/v_360/a.mp4" };
		// Each pair is the projection then the stereo mode, so "-11" is projection -1 with mode 1.
		// A shape word beats 360 or 180, as in plane and sphere giving 00 and 10. The tokens must
		// stand alone: cubes and lrx match nothing, and 360 in the folder name is ignored.
		String expected = "10 30 20 30 40 50 00 10 -11 -12 -11 -12 -11 -12 -12 -11 -10 -10";
		StringBuilder found = new StringBuilder();
		for (String name : names) {
			MediaFileInfo item = new MediaFileInfo(name);
			found.append(found.length() > 0 ? " " : "").append(item.getProjection()).append(item.getStereoMode());
		}
		assertEquals(expected, found.toString());
	}
}
