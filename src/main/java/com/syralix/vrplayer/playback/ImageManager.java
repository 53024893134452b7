package com.syralix.vrplayer.playback;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.VR.player.pro.free.R;
import com.syralix.vrplayer.util.BitmapLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Represents manager, which handles the bitmap 
 * that will be shown.
 */

public class ImageManager
{

	/**
	 * After every successful load, listeners are called synchronously in registration order.
	 * clear() removes them all.
	 */
	private List<BitmapListener> listeners = new ArrayList<BitmapListener>();

	public interface BitmapListener
	{

		void onBitmapChanged();
	}

	private Context context;

	private Bitmap bitmap;

	/**
	 * Represents public constructor.
	 * 
	 * @param context is the context, which will be used.
	 */

	public ImageManager(Context context)
	{

		if (context == null) {

			throw new IllegalArgumentException("context parameter cannot be null");
		}

		this.context = context;

		configureDecoder();
	}

	/**
	 * Configures bitmap decoder.
	 */

	private void configureDecoder()
	{

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inScaled = false;
	}

	private void notifyListeners()
	{
		for (BitmapListener listener : listeners) {
			listener.onBitmapChanged();
		}
	}

	/**
	 * Gets current bitmap object.
	 */
	public Bitmap getBitmap()
	{
		return bitmap;
	}

	public void loadFromResource(int id) {

		try {
			// decodeResource returns null for undecodable data instead of throwing, so bitmap may
			// become null and listeners are still notified.
			this.bitmap = BitmapFactory.decodeResource(this.context.getResources(), id);
			notifyListeners();
		} catch (Exception e) {
			Log.e("ImageManager", e.getMessage(), e);
		}
	}

	/**
	 * Adds listener, which will be notified when
	 * content is changed.
	 */
	public void addListener(BitmapListener listener) {
		this.listeners.add(listener);
	}

	/**
	 * Loads bitmap from the file at the given path.
	 */

	public void loadFromFile(String path) {
		try {
			// On an exception the previous bitmap is kept and no listener is notified.
			this.bitmap = BitmapLoader.decodeSampledBitmap(new File(path), 1024);
			notifyListeners();
		} catch (Exception e) {
			Log.e("ImageManager", e.getMessage(), e);
		}

	}

	/**
	 * Loads test bitmap, 
	 * which will be shown, if there are problems.
	 */

	public void loadDefaultBitmap()
	{
		try {
			this.bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.grid);
			notifyListeners();
		} catch (Exception e) {
			Log.e("ImageManager", e.getMessage(), e);
		}
	}

	/**
	 * Frees resources.
	 */
	public void clear()
	{
		this.listeners.clear();

		if (this.bitmap != null) {
			// recycle() frees the pixel memory. Anyone still holding the old reference from
			// getBitmap must not draw it afterwards.
			this.bitmap.recycle();
		}
		this.bitmap = null;
	}
}
