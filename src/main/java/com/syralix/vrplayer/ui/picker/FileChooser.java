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
 * File chooser for supporting the Open Local File feature.
 */
public class FileChooser extends ActivityResultCallback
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
	public FileChooser(Activity activity, MainController controller)
	{
		// Store reference for future use
		this.activity = activity;
		this.controller = controller;
	}
	
	/**
	 * Opens the file picker.
	 */
	public void launchPicker()
	{
		// Create and start a new Intent that asks the system for a file picker
		final Intent getContentIntent = FileUtils.createGetContentIntent();
		// The chooser wrapper makes the system list the matching apps each time instead of going
		// straight to a default one.
		final Intent pickerIntent = Intent.createChooser(getContentIntent, "Select a file");
	    activity.startActivityForResult(pickerIntent, requestCode);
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
			// Cancelled or failed picks fail the RESULT_OK check and do nothing. A null path means
			// the returned URI could not be turned into a file path, so nothing is added.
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
				// Only a resolved, non-null path reaches MediaFileInfo.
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
