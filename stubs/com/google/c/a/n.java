/*
 * Stand-in for the outside headset SDK's store of the viewer parameters in use: the file
 * device_params in the app's files folder, in b_2's profile format, read again at the next start.
 */
package com.google.c.a;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class n {

	private final File file;

	public n(Context context) {
		file = new File(context.getFilesDir(), "device_params");
	}

	/** The stored viewer parameters, or the defaults when none are stored. */
	public b_2 a() {
		try (InputStream stream = new FileInputStream(file)) {
			b_2 params = b_2.a(stream);
			if (params != null)
				return params;
		} catch (IOException e) {
			// nothing stored yet
		}
		return new b_2();
	}

	/** Stores the viewer parameters for the next start. */
	public void a(b_2 params) {
		try (OutputStream stream = new FileOutputStream(file)) {
			params.a(stream);
		} catch (IOException e) {
			Log.e("n", "Could not store the viewer parameters", e);
		}
	}
}
