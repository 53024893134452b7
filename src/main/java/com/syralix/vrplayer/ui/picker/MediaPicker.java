package com.syralix.vrplayer.ui.picker;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.ipaulpro.afilechooser.utils.FileUtils;
import com.syralix.vrplayer.core.MainController;
import com.syralix.vrplayer.playback.MediaFileInfo;
import com.syralix.vrplayer.util.ActivityResultCallback;

/**
 * Media picker for supporting the Open Local File feature.
 */
public class MediaPicker extends ActivityResultCallback
{
	/**
	 * Inherits requestCode from ActivityResultCallback, which launchPicker passes with the
	 * request.
	 */
	private Activity activity;
	private MainController controller;
	
	/**
	 * Initializes the component and its dependencies.
	 * 
	 * @param activity
	 *            Activity from where the component is created.
	 * @param controller
	 *            Controller for accessing the application deeper
	 *            functionalities.
	 */
	public MediaPicker(Activity activity, MainController controller)
	{
		// Save a reference for future use
		this.activity = activity;
		this.controller = controller;
	}

	/**
	 * Opens the file picker.
	 */
	public void launchPicker()
	{
		// Create and start a new Intent that asks the system for video and image files
		final Intent pickerIntent = new Intent(Intent.ACTION_PICK);
		pickerIntent.setType("video/*, image/*");
		// ACTION_PICK asks the system to choose a media item.
		activity.startActivityForResult(pickerIntent, this.requestCode);
	}

	/** {@inheritDoc} */
	@Override
	public void onActivityResult(int resultCode, Intent intent)
	{
		// If the system returned successfully and given a file to open
		if(resultCode == Activity.RESULT_OK)
		{
			// Get the file path
			Uri uri = intent.getData();
			// Only a RESULT_OK pick gets here; a cancelled one is ignored. A null path means the
			// URI had no file path, and the user sees a toast.
			String selectedFilePath = FileUtils.getPath(activity, uri);
			
			// If the path could not be resolved
			if (selectedFilePath == null)
			{
				// Show error information on the screen
				Toast.makeText(activity, "Could not open file", Toast.LENGTH_LONG).show();
			}
			else
			{
				// Add the file to the playlist and load it
				final MediaFileInfo mediaFile = new MediaFileInfo(selectedFilePath);
				// Replaces the playlist with this one item and opens it.
				this.controller.openSingleItem(mediaFile);
			}
		}
	}

	/**
	 * Holds no resources, so there is nothing to free.
	 */
	public void release()
	{
	}
}
