package com.syralix.vrplayer.ui.picker;

import android.app.Activity;
import android.os.Environment;

import com.VR.player.pro.free.R;
import com.syralix.vrplayer.core.MainController;
import com.syralix.vrplayer.playback.MediaFileInfo;
import com.syralix.vrplayer.preferences.AppSettings;
import com.syralix.vrplayer.util.MediaUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;

/**
 * Directory picker for supporting the Open Local Folder feature.
 */
public class FolderPicker
{
	/**
	 * Loaded from config at startup and on every config change, set by the browser listeners, and
	 * null after resetFolder.
	 */
	private File lastFolder;
	private Activity activity;
	private MainController controller;
	private AppSettings config;
	
	/**
	 * Initializes the component and its dependencies.
	 * 
	 * @param activity
	 *            Activity from where the component is created.
	 * @param controller
	 *            Controller for accessing the application deeper
	 *            functionalities.
	 * @param config
	 *            Configuration for accessing or reacting to state and
	 *            configuration changes.
	 */
	public FolderPicker(Activity activity, MainController controller, AppSettings config)
	{
		// Save references for future use
		this.activity = activity;
		this.controller = controller;
		this.config = config;
		
		// From now on every config change reloads lastFolder from config, dropping any folder
		// chosen in the browser but not yet persisted.
		observeConfig();
		loadLastFolder();
	}
	
	/**
	 * Observes the config for any changes that will need to be applied to this
	 * component.
	 */
	private void observeConfig()
	{
		this.config.addChangeListener(new AppSettings.ChangeListener()
		{
			@Override
			public void onChanged()
			{
				loadLastFolder();
			}
		});
	}

	/**
	 * Loads the last used folder from the config.
	 */
	private void loadLastFolder()
	{
		this.lastFolder = new File(this.config.getLastDir());
	}
	
	/**
	 * Saves the last folder to the config.
	 */
	public void persistFolder()
	{
		// Only runs when called; browser choices stay in memory until then.
		this.config.setLastDir(lastFolder.getAbsolutePath());
	}
	
	/**
	 * Opens a folder browser in the last known folder, or the storage root if
	 * none has been used.
	 */
	public void browseFolder()
	{
		// Check if we have a last browsing folder
		File initDir = this.lastFolder;
		// A saved folder that has since been deleted also falls back to the storage root.
		if(initDir == null || !initDir.exists())
		{
			// Default to the storage root
			initDir = new File(Environment.getExternalStorageDirectory().toString());
		}
		
		// Each call makes a new browser with its own listeners, so listeners never pile up across
		// calls.
		final FolderBrowser folderBrowser = new FolderBrowser(this.activity, initDir);
		folderBrowser.addDirectoryListener(new FolderBrowser.DirectoryListener()
		{
			@Override
			public void onDirectoryChosen(final File directory)
			{
				// Save the last working folder
				lastFolder = directory;
				
				// Search for media files inside the current folder
				File[] mediaFiles = directory.listFiles(new FilenameFilter()
				{
					@Override
					public boolean accept(final File dir, final String name)
					{
						// Matches on the name alone and does not sort, so the playlist follows the
						// order listFiles returns.
						return MediaUtils.isImageFile(name) || MediaUtils.isVideoFile(name);
					}
				});
				
				// If we found any files, add them to the playlist
				if(mediaFiles != null && mediaFiles.length != 0)
				{
					final ArrayList<MediaFileInfo> mediaInfoFiles = new ArrayList<>();
					for(final File file : mediaFiles)
					{
						// Add the file information to the playlist
						final MediaFileInfo mediaFile = new MediaFileInfo(file.getAbsolutePath());
						mediaInfoFiles.add(mediaFile);
					}
					
					// Replaces the whole playlist, as picking one file does with that file alone.
					this.onChosenFolder(mediaInfoFiles);
				}
				else
				{
					final String message = FolderPicker.this.activity.getResources().getString(R.string.toastNoMediaInFolder);
					controller.showMessage(message);
				}
			}
			
			/**
			 * Sets the content of the playlist with the given media files.
			 * 
			 * @param mediaFiles
			 *            Media files to compose the new playlist.
			 */
			private void onChosenFolder(final ArrayList<MediaFileInfo> mediaFiles)
			{
				controller.setPlaylist(mediaFiles);
			}
		});
		
		folderBrowser.addFileListener(new FolderBrowser.FileListener()
		{
			@Override
			public void onFileChosen(final File file)
			{
				// Save the last working directory
				// A chosen file makes its containing folder the last folder.
				lastFolder = file.getParentFile();
				
				// Add the file to the playlist and load it
				final MediaFileInfo mediaFile = new MediaFileInfo(file.toString());
				controller.openSingleItem(mediaFile);
			}
		});
		
		// Show the folder picker on the screen
		folderBrowser.show();
	}
	
	/**
	 * Resets the last known folder so that the next browse operation will
	 * always start from the storage root.
	 */
	public void resetFolder()
	{
		this.lastFolder = null;
	}
}
