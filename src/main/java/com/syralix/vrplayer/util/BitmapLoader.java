package com.syralix.vrplayer.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

/**
 * Decodes images scaled down to a size the GL texture can take.
 */
public class BitmapLoader
{
	/**
	 * Reads the size first, then decodes with the smallest power of two sample size that makes
	 * both sides fit maxSize. Returns null when the file cannot be decoded.
	 */
	public static Bitmap decodeSampledBitmap(File file, int maxSize)
	{
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getPath(), options);

		int sampleSize = 1;
		while (options.outWidth > maxSize * sampleSize || options.outHeight > maxSize * sampleSize)
			sampleSize *= 2;

		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(file.getPath(), options);
	}
}
