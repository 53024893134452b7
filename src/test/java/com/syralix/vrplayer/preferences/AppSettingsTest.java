/*
 * Stores a mix of well-formed and malformed preference values, then reads them through a fresh
 * AppSettings to see which parse and which fall back to defaults.
 */
package com.syralix.vrplayer.preferences;

import static org.junit.Assert.assertEquals;

import android.preference.PreferenceManager;

import com.syralix.vrplayer.HostMediaPlayer;
import com.syralix.vrplayer.geometry.ShapeParams;
import com.syralix.vrplayer.geometry.SphereConfig;
import com.syralix.vrplayer.util.ActivityResultDispatcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * AppSettings' numbers stored as strings, and what it falls back to.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostMediaPlayer.class, qualifiers = "w800dp-h450dp-land")
public class AppSettingsTest {

	@Test
	public void stringStoredNumbersFallBackToTheirDefaults() {
		// "2.5" and "12" parse. "tall", the non-integer "1.5", a blank string and "two" fall back,
		// as does domeSlices, which is written with putInt instead of as a string.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("sphereWidth", "2.5").putString("sphereHeight", "tall").putString("sphereSlices", "12")
				.putString("sphereStacks", "1.5").putInt("domeSlices", 20).putString("domeVerticalCoverage", " ")
				.putString("planeRatio", "1.78").putString("projectionPref", "4").putString("formatPref", "two")
				.commit();
		AppSettings settings = new AppSettings(RuntimeEnvironment.getApplication(), new ActivityResultDispatcher());

		ShapeParams sphere = settings.getSphereSettings();
		// Only scaleX and slices take the stored values; the rest are the defaults 1.0 and 32.
		assertEquals("2.5 1.0 1.0 12 32", sphere.scaleX + " " + sphere.scaleY + " " + sphere.scaleZ + " "
				+ sphere.slices + " " + sphere.stacks);
		SphereConfig dome = settings.getDomeSettings();
		// The dome gets its defaults throughout: arcs of 0.5 and 0.6, and 32 segments each way.
		assertEquals("0.5 0.6 32 32", dome.horizontalArc + " " + dome.verticalArc + " " + dome.horizontalSegments + " "
				+ dome.verticalSegments);
		assertEquals(1.78f, settings.getPlaneRatio(), 0);
		assertEquals(4, settings.getProjection());
		assertEquals(0, settings.getFormat());

		// getFormat must read back the value from setFormat(2), replacing the fallback of 0 that
		// the unparsable "two" gave.
		settings.setFormat(2);
		assertEquals(2, settings.getFormat());
	}
}
