/*
 * Stand-in for the outside headset SDK's viewer parameters. A profile (assets/device_params/*)
 * is java.util.Properties text: name, vendor, fov (degrees), interLensDistance and
 * screenToLensDistance (metres); a missing key keeps its default.
 */
package com.google.c.a;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

public class b_2 {

	public String name = "Default viewer";
	public String vendor = "Generic";
	public float fov = 40f;
	public float interLensDistance = 0.06f;
	public float screenToLensDistance = 0.042f;

	/**
	 * Parses a profile; null when it cannot be read or names no viewer.
	 */
	public static b_2 a(InputStream stream) {
		Properties p = new Properties();
		try {
			p.load(stream);
			if (p.getProperty("name") == null)
				return null;
			b_2 params = new b_2();
			params.name = p.getProperty("name");
			params.vendor = p.getProperty("vendor", params.vendor);
			params.fov = Float.parseFloat(p.getProperty("fov", "" + params.fov));
			params.interLensDistance = Float.parseFloat(p.getProperty("interLensDistance", "" + params.interLensDistance));
			params.screenToLensDistance = Float.parseFloat(p.getProperty("screenToLensDistance", "" + params.screenToLensDistance));
			return params;
		} catch (IOException | NumberFormatException e) {
			return null;
		}
	}

	/** Writes the parameters in the profile format. */
	void a(OutputStream stream) throws IOException {
		Properties p = new Properties();
		p.setProperty("name", name);
		p.setProperty("vendor", vendor);
		p.setProperty("fov", "" + fov);
		p.setProperty("interLensDistance", "" + interLensDistance);
		p.setProperty("screenToLensDistance", "" + screenToLensDistance);
		p.store(stream, null);
	}
}
