/*
 * Lists one directory in a dialog and lets the user walk the tree: populate fills currentDir and
 * entries with a '..' entry, readable subfolders and readable media or playlist files, and
 * createDialog renders those entries. Tapping a folder repopulates and opens a new dialog, tapping
 * anything else notifies the file listeners, and the positive button notifies the directory
 * listeners with the folder on screen. populate must run before createDialog, which the
 * constructor ensures.
 */
package com.syralix.vrplayer.ui.picker;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.VR.player.pro.free.R;
import com.syralix.vrplayer.util.MediaUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class FolderBrowser 
{
	private final Activity activity;

	private File currentDir;
	/**
	 * Read by position in the adapter's getView and in the item click handler, so both index the
	 * latest populated array.
	 */
	private BrowserEntry[] entries;

	public interface FileListener 
	{
		void onFileChosen(File file);
	}

	public interface DirectoryListener 
	{
		void onDirectoryChosen(File file);
	}

	private ListenerList<FileListener> fileListeners = new ListenerList<>();
	private ListenerList<DirectoryListener> directoryListeners = new ListenerList<>();
	
	/**
	 * initialDir must be non-null; if it does not exist, the external storage root is listed
	 * instead.
	 */
	public FolderBrowser(Activity activity, File initialDir)
	{
		this.activity = activity;
		if (!initialDir.exists()) 
		{
			initialDir = Environment.getExternalStorageDirectory();
		}
		populate(initialDir);
	}

	/**
	 * Turns a tapped name into a file inside currentDir; '..' means the parent. File.list does not
	 * return '..', so a real folder cannot clash with it, and populate only adds '..' when a
	 * parent exists.
	 */
	private File resolveEntry(String entryName) 
	{
		// Note that '..' is a top level entry meaning go to parent
		if (entryName.equals("..")) 
		{
			return currentDir.getParentFile();
		}
		else 
		{
			return new File(currentDir, entryName);
		}
	}

	private void populate(File dir) 
	{
		// Store the current directory
		currentDir = dir;
		
		// Add the go back button
		List<BrowserEntry> browserEntries = new ArrayList<>();
		// A directory that vanished before listing yields an empty array with no '..' entry, yet
		// currentDir still points at it.
		if (dir.exists())
		{
			if (dir.getParentFile() != null) 
				browserEntries.add(new BrowserEntry("..", R.drawable.ic_action_back));
		}
		else
		{
			// A missing directory has no entries
			entries = new BrowserEntry[0];
			return;
		}
		
		// Add the directories at the current location
		String[] subDirs = dir.list(new FilenameFilter() 
		{
			@Override
			public boolean accept(File dir, String filename) 
			{
				File sel = new File(dir, filename);
				return sel.canRead() && sel.isDirectory();
			}
		});
		// A folder that exists but cannot be listed gives null; it shows only "..".
		if (subDirs == null)
			subDirs = new String[0];
		
		// Add the directories in A-Z order
		Arrays.sort(subDirs, new Comparator() 
		{
			// Compares lowercased names so case does not split the order: 'apple', 'Banana',
			// 'cherry' stay in that order, where a plain compareTo would put 'Banana' first.
			public int compare(Object object1, Object object2) 
			{
				String name1 = ((String) object1).toLowerCase();
				String name2 = ((String) object2).toLowerCase();
				return name1.compareTo(name2);
			}
		});
		
		for (String subDir : subDirs)
			browserEntries.add(new BrowserEntry(subDir, R.drawable.ic_action_collection_light));

		
		// Add the files in the folder
		File[] files = dir.listFiles(new FilenameFilter() 
		{
			@Override
			public boolean accept(File dir, String filename) 
			{
				File sel = new File(dir, filename);
				return sel.canRead() && sel.isFile();
			}
		});
		// A null from listFiles, as for an unreadable folder, is treated as no files.
		if (files == null)
			files = new File[0];
		
		// Add the files in A-Z order
		Arrays.sort(files, new Comparator() 
		{
			public int compare(Object object1, Object object2)
			{
				String name1 = ((File) object1).getName().toLowerCase();
				String name2 = ((File) object2).getName().toLowerCase();
				return name1.compareTo(name2);
			}
		});
		
		// A file is kept only if MediaUtils reports it as video, image or playlist, checked in
		// that order, so a name matching more than one gets the first icon; all others are left
		// out.
		for (File file : files) 
		{
			final String fileName = file.getName();
			if (MediaUtils.isVideoFile(fileName))
				browserEntries.add(new BrowserEntry(fileName, R.drawable.ic_action_slideshow));
			else if (MediaUtils.isImageFile(fileName))
				browserEntries.add(new BrowserEntry(fileName, R.drawable.ic_action_picture_light));
			else if (MediaUtils.isPlaylistFile(fileName))
				browserEntries.add(new BrowserEntry(fileName, R.drawable.ic_action_view_as_list_light));
		}
		entries = browserEntries.toArray(new BrowserEntry[0]);
	}
	
	/**
	 * Dispatch goes through a copy of the listener list, so a listener added during the callback
	 * does not receive this file.
	 */
	private void notifyFileChosen(final File file) 
	{
		fileListeners.dispatch(new ListenerList.Callback<FileListener>() 
		{
			@Override
			public void onItem(FileListener listener) 
			{
				listener.onFileChosen(file);
			}
		});
	}
	
	private void notifyDirectoryChosen(final File dir) 
	{
		directoryListeners.dispatch(new ListenerList.Callback<DirectoryListener>()
		{
			@Override
			public void onItem(DirectoryListener listener)
			{
				listener.onDirectoryChosen(dir);
			}
		});
	}
	
	/**
	 * Creates a new AlertDialog for this browser dialog.
	 */
	public Dialog createDialog() 
	{
		// Create a new Adapter that maps file icons to file names
		ArrayAdapter<BrowserEntry> adapter = new ArrayAdapter<BrowserEntry>(
				activity, android.R.layout.select_dialog_item, android.R.id.text1, entries) 
		{
			@Override
			public View getView(int position, View convertView, ViewGroup parent) 
			{
				View view = super.getView(position, convertView, parent);
				TextView textView = (TextView) view.findViewById(android.R.id.text1);
				textView.setTextSize(14);
				
				// Render the entry icon
				if (entries[position].iconResId > 0)
				{
					// The icon is scaled to 96 by 96 pixels, not density-independent units, so it
					// looks smaller on denser screens.
					final int iconWH = 96;
					Bitmap bitmapResized = ((BitmapDrawable)activity.getResources().getDrawable(entries[position].iconResId)).getBitmap();
					bitmapResized = Bitmap.createScaledBitmap(bitmapResized, iconWH, iconWH, true);
					BitmapDrawable bitmapResizedDrawable = new BitmapDrawable(activity.getResources(), bitmapResized);
					textView.setCompoundDrawablesWithIntrinsicBounds(bitmapResizedDrawable, null, null, null);
				}
				else textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				
				// Configure the entry text padding 
				float scale = activity.getResources().getDisplayMetrics().density;
				// Converts 5 dp to pixels, rounding to nearest: density 1.5 gives 7.5 + 0.5 = 8,
				// density 2 gives 10.5, truncated to 10.
				int entryPadding = (int) (5.0f * scale + 0.5f);
				textView.setCompoundDrawablePadding(entryPadding);
				return view;
			}
		};
		
		// Create the whole dialog
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(currentDir.getPath());
		
		// Add the select directory button to the dialog
		builder.setPositiveButton("Select directory", new DialogInterface.OnClickListener() 
		{
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				// Reports the folder currently listed; AlertDialog dismisses itself after a button
				// click.
				notifyDirectoryChosen(currentDir);
			}
		});
		
		// Add the close dialog button to the dialog
		builder.setNeutralButton(android.R.string.cancel, new DialogInterface.OnClickListener() 
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.cancel();
			}
		});
		
		builder.setAdapter(adapter, new DialogInterface.OnClickListener() 
		{
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				String fileName = entries[which].name;
				File sel = resolveEntry(fileName);

				// Checked at click time, so a path removed since the listing is not a directory
				// and goes to the file listeners.
				if (sel.isDirectory())
				{
					// populate replaces entries and currentDir first, so the dialog that show
					// builds lists the new folder.
					populate(sel);
					dialog.cancel();
					dialog.dismiss();
					show();
				}
				else notifyFileChosen(sel);
			}
		});
		// builder.show creates the dialog and puts it on screen, so the returned dialog is already
		// visible.
		return builder.show();
	}
	
	public void addDirectoryListener(DirectoryListener listener)
	{
		directoryListeners.add(listener);
	}
	
	public void addFileListener(FileListener listener) 
	{
		fileListeners.add(listener);
	}

	public void show() 
	{
		Dialog dialog = createDialog();
		dialog.show();
	}
}
