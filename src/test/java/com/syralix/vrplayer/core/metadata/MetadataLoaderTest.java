/*
 * Feeds JSON metadata to one MetadataLoader and records every projection, field-of-view and
 * command callback as text, so each test compares the whole callback sequence as one string.
 * parse() clears the record, swaps single quotes for double so JSON can be written inline, and
 * returns what the loader reported. projection() wraps a TYPES entry and optional Params into the
 * Media.Projection object. The listeners are added once per test in listen() and stay attached
 * across parses.
 */
package com.syralix.vrplayer.core.metadata;

import static org.junit.Assert.assertEquals;

import com.syralix.vrplayer.HostMediaPlayer;
import com.syralix.vrplayer.geometry.LayoutConfig;
import com.syralix.vrplayer.geometry.ShapeParams;
import com.syralix.vrplayer.geometry.SphereConfig;
import com.syralix.vrplayer.geometry.SphereConfig2;
import com.syralix.vrplayer.geometry.SphereParams;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * MetadataLoader's branches, told by the callbacks it makes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostMediaPlayer.class, qualifiers = "w800dp-h450dp-land")
public class MetadataLoaderTest {

	/**
	 * The array position is the type number the loader is expected to report: index 4 builds
	 * "VrPlayer.Projections.Cube.CubeProjection" and expects "type 4;".
	 */
	static final String[] TYPES = { "Plane.PlaneProjection", "Sphere.SphereProjection", "Dome.DomeProjection",
			"FullDome.FullDomeProjection", "Cube.CubeProjection", "Cylinder.CylinderProjection" };

	private final MetadataLoader loader = new MetadataLoader();
	/**
	 * Each callback appends its values with a trailing ';', so a callback that never fires leaves
	 * no token.
	 */
	private final StringBuilder calls = new StringBuilder();

	@Before
	public void listen() {
		loader.addProjectionListener(new MetadataLoader.ProjectionListener() {
			public void onProjectionType(int type) { calls.append("type ").append(type).append(';'); }
			public void onSphereParams(ShapeParams p) { calls.append(p.scaleX + " " + p.scaleY + " " + p.scaleZ + " " + p.slices + " " + p.stacks + ";"); }
			public void onDomeParams(SphereConfig p) { calls.append(p.horizontalArc + " " + p.verticalArc + " " + p.horizontalSegments + " " + p.verticalSegments + ";"); }
			public void onFullDomeParams(SphereConfig2 p) { calls.append(p.horizontalAngle + " " + p.verticalAngle + " " + p.textureOffset + " " + p.horizontalSegments + " " + p.verticalSegments + ";"); }
			public void onCubeParams(LayoutConfig p) { calls.append(p.layout).append(';'); }
			public void onRatio(float ratio) { calls.append(ratio).append(';'); }
			public void onCylinderParams(SphereParams p) { calls.append(p.radius + " " + p.angle + " " + p.sectors + " " + p.stacks + ";"); }
			public void onStereoMode(int mode) { calls.append("stereo ").append(mode).append(';'); }
		});
		loader.addFovListener(fov -> calls.append("fov ").append(fov).append(';'));
		loader.addCommandListener((data, command, time, suffix, timeFirst) -> calls.append(data + "|" + command + "|" + time + "|" + suffix + "|" + timeFirst + ";"));
	}

	private String parse(String json) {
		calls.setLength(0);
		loader.parseMetadata(json.replace('\'', '"'));
		return calls.toString();
	}

	private String projection(int type, String params) {
		return parse("{'Media':{'Projection':{'Type':'VrPlayer.Projections." + TYPES[type] + "'" + params + "}}}");
	}

	@Test
	public void eachProjectionWithAndWithoutParams() {
		// Without Params only the type is reported; Ratio 1.5 adds a ratio call, while an empty
		// Params adds nothing.
		for (int type = 0; type < 6; type++)
			assertEquals("type " + type + ";", projection(type, ""));
		assertEquals("type 0;1.5;", projection(0, ",'Params':{'Ratio':1.5}"));
		assertEquals("type 0;", projection(0, ",'Params':{}"));
		// Width and Depth land in scaleX and scaleZ, and Slices 8.9 truncates to 8; missing values
		// default to 1.0 and 32.
		assertEquals("type 1;2.0 1.0 3.0 8 32;", projection(1, ",'Params':{'Width':2,'Depth':3,'Slices':8.9}"));
		assertEquals("type 1;1.0 1.0 1.0 32 6;", projection(1, ",'Params':{'Stacks':6}"));
		assertEquals("type 2;0.7 0.4 10 12;", projection(2,
				",'Params':{'HorizontalCoverage':0.7,'VerticalCoverage':0.4,'Slices':10,'Stacks':12}"));
		// Coverage, Tilt and Heading arrive as horizontalAngle 200.0, verticalAngle 45.0 and
		// textureOffset 10.0.
		assertEquals("type 3;200.0 45.0 10.0 16 8;", projection(3,
				",'Params':{'Coverage':200,'Tilt':45,'Heading':10,'Slices':16,'Stacks':8}"));
		// A cube without CubemapFormat still reports a layout, the default "3x2".
		assertEquals("type 4;6x1;", projection(4, ",'Params':{'CubemapFormat':'6x1'}"));
		assertEquals("type 4;3x2;", projection(4, ",'Params':{}"));
		// Scale, Angle, Slices and Stacks arrive as radius, angle, sectors and stacks.
		assertEquals("type 5;2.0 180.0 12 6;", projection(5, ",'Params':{'Scale':2,'Angle':180,'Slices':12,'Stacks':6}"));
	}

	@Test
	public void stereoModesCommandsFieldOfViewAndMistakes() {
		// Stereo names are matched exactly, so lower-case "overunder" reports nothing.
		assertEquals("stereo 0;", parse("{'Media':{'StereoMode':'Mono'}}"));
		assertEquals("stereo 1;", parse("{'Media':{'StereoMode':'SideBySide'}}"));
		assertEquals("stereo 2;", parse("{'Media':{'StereoMode':'OverUnder'}}"));
		assertEquals("", parse("{'Media':{'StereoMode':'overunder'}}"));
		// The first Commands module gets the defaults: ';', ',', an empty suffix and timeFirst
		// true. A module of another type and a Commands module without Params report nothing, and
		// the last module passes its own characters and false.
		assertEquals("0=a|;|,||true;x|#|@|!|false;", parse("{'Media':{'Modules':[{'Type':'VrPlayer.Modules.Commands','Params':"
				+ "{'Data':'0=a'}},{'Type':'Other','Params':{}},{'Type':'VrPlayer.Modules.Commands'},"
				+ "{'Type':'VrPlayer.Modules.Commands','Params':{'Data':'x','CommandSeparatorChar':'#',"
				+ "'TimeSeparatorChar':'@','SuffixChar':'!','TimeFirst':false}}]}}"));
		// The field of view is reported as an int, so 90.5 becomes 90.
		assertEquals("fov 90;", parse("{'Device':{'FieldOfView':90.5}}"));
		// A type string without the ".PlaneProjection" part yields no type callback, yet the
		// stereo mode and field of view are still reported.
		assertEquals("unknown type", "stereo 2;fov 70;",
				parse("{'Media':{'Projection':{'Type':'VrPlayer.Projections.Plane'},'StereoMode':'OverUnder'},"
						+ "'Device':{'FieldOfView':70}}"));
		assertEquals("malformed", "", parse("{'Media':{'StereoMode':'Mono'"));
		// A numeric Modules value stops parsing there: the stereo mode already read is reported,
		// but the later field of view is not.
		assertEquals("stops at a mistake", "stereo 0;",
				parse("{'Media':{'StereoMode':'Mono','Modules':5},'Device':{'FieldOfView':70}}"));
		// Called directly, so calls is not cleared; null must add nothing to the "stereo 0;" left
		// by the previous parse.
		loader.parseMetadata(null);
		assertEquals("stereo 0;", calls.toString());
		// A non-object entry in Modules also stops parsing, so "fov 70" is never reported.
		assertEquals("a module that is no object", "", parse("{'Media':{'Modules':[5]},'Device':{'FieldOfView':70}}"));
	}
}
