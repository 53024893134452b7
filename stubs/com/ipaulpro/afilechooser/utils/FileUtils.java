/*
 * Stand-in for the outside file chooser library's helpers.
 */
package com.ipaulpro.afilechooser.utils;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

public class FileUtils {

	/** Asks for any openable file. */
	public static Intent createGetContentIntent() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("*/*");
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		return intent;
	}

	/**
	 * The file path of a file URI or plain path, of a content URI its data column, else null.
	 */
	public static String getPath(Context context, Uri uri) {
		String scheme = uri.getScheme();
		if (scheme == null || "file".equalsIgnoreCase(scheme))
			return uri.getPath();
		if ("content".equalsIgnoreCase(scheme)) {
			try (Cursor cursor = context.getContentResolver().query(uri, new String[] { "_data" }, null, null, null)) {
				if (cursor != null && cursor.moveToFirst()) {
					int column = cursor.getColumnIndex("_data");
					if (column >= 0)
						return cursor.getString(column);
				}
			}
		}
		return null;
	}
}
