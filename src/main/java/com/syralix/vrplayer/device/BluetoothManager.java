package com.syralix.vrplayer.device;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.syralix.vrplayer.core.MainController;
import com.syralix.vrplayer.core.metadata.MetadataLoader;
import com.syralix.vrplayer.playback.MediaFileInfo;
import com.syralix.vrplayer.preferences.AppSettings;
import com.syralix.vrplayer.util.TimeUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * Represents basic implemenatation to send subtitles 
 * data to an existing Bluetooth device.
 *
 */
public class BluetoothManager
{

	private static String TAG = "BluetoothManager";

	private Activity activity;
	private MainController controller;
	private AppSettings settings;

	private InputStream inputStream;
	private OutputStream outputStream;
	private BluetoothAdapter bluetoothAdapter;
	private Handler syncHandler;
	private Runnable syncRunnable;

	private String terminator;
	private boolean connected;
	private String deviceAddress;
	private BluetoothDevice device;
	private BluetoothSocket socket;
	private MetadataLoader presetManager;
	private ArrayList<SubtitleCue> cues = new ArrayList<SubtitleCue>();
	private int cueIndex;
	private AppSettings.ChangeListener settingsListener;
	private MainController.PlaylistListener playbackListener;

	/**
	 * All four arguments are required. Listeners are built before the command listener is
	 * registered, because that callback hands playbackListener and settingsListener to other
	 * objects, so both must already exist.
	 */
	public BluetoothManager(
							Activity activity, 
							MainController controller, 
							MetadataLoader presetManager,
							AppSettings config) {

		if (activity == null) {
			throw new IllegalArgumentException("activity parameter cannot be null");
		}

		if (controller == null) {
			throw new IllegalArgumentException("controller parameter cannot be null");
		}
		
		if (presetManager == null) {
			throw new IllegalArgumentException("presetManager parameter cannot be null");
		}
		
		if (config == null) {
			throw new IllegalArgumentException("config parameter cannot be null");

		}

		this.activity = activity;
		this.controller = controller;
		this.presetManager = presetManager;
		this.settings = config;

		this.initListeners();
		this.registerPresetListener();
	}

	/**
	 * Finds index for subtitle cue 
	 * according to current position.
	 * 
	 * @param time is the position in milliseconds.
	 * @return the index
	 */
	private int findCueIndex(long time) {
		// Returns the cue just before the first cue that starts after time. Example: starts 0,
		// 5000 and 9000 with time 6000 give 1, and a time at or past the last start gives the last
		// cue. An empty list or a time before the first start give 0.
		int index = 0;

		for (int i = 0; i < cues.size(); i++) {
			if (time < cues.get(i).getTime()) {

				if (i > 0) {
					index = i - 1;
				}

				break;
			}
			index = i;
		}

		return index;
	}

	/**
	 * Represents thread for Bluetooth connection.
	 */
	private class ConnectThread extends Thread
	{

		public ConnectThread(BluetoothDevice device)
		{

			BluetoothSocket bluetoothSocket = null;
			// The device is stored in the outer field at once, so the toasts in run() can read its
			// name.
			BluetoothManager.this.device = device;

			// try to create socket
			try {

				bluetoothSocket = device.createRfcommSocketToServiceRecord(
						UUID.fromString("00001101-0000-1000-8000-00805f9b34fb"));

			} catch (IOException e) {
			}

			// assign socket; one to an earlier device is closed first
			if (BluetoothManager.this.socket != null) {
				try {
					BluetoothManager.this.socket.close();
				} catch (IOException e) {
				}
			}
			BluetoothManager.this.socket = bluetoothSocket;

		}

		// connect
		@Override
		public void run()
		{

			// Discovery is cancelled first, because an ongoing discovery slows down an RFCOMM
			// connect.
			BluetoothManager.this.bluetoothAdapter.cancelDiscovery();

			Exception error = null;

			// connect to bluetooth device
			try {

				BluetoothManager.this.socket.connect();
				// connected becomes true only after connect() returns without throwing. startSync
				// posts nothing while it is false.
				BluetoothManager.this.connected = true;

				Context context = BluetoothManager.this.activity.getApplicationContext();
				Toast.makeText(context, "Device '" + BluetoothManager.this.device.getName() + "' is connected", Toast.LENGTH_LONG).show();

			} catch (IOException e) {
				error = e;
			}

			// if bluetooth connection fails, close socket
			if (error != null) {
				try {

					Context context = BluetoothManager.this.activity.getApplicationContext();
					Toast.makeText(context, "Unable to connect device '" + BluetoothManager.this.device.getName() + "'", Toast.LENGTH_LONG).show();

					BluetoothManager.this.connected = false;
					BluetoothManager.this.socket.close();

				} catch (IOException e) {
				}

				return;
			}

			// create thread for data transfer, which assigns the streams
			new ConnectedThread(BluetoothManager.this.socket);

		}

	}

	/**
	 * Represents thread for data transfer.
	 */
	private class ConnectedThread extends Thread
	{

		/**
		 * Only the constructor matters. It copies the socket streams into the outer fields. The
		 * thread is never started and run() is empty, so send() writes through outputStream
		 * directly.
		 */
		public ConnectedThread(BluetoothSocket socket)
		{

			InputStream inputStream = null;
			OutputStream outputStream = null;

			BluetoothManager.this.socket = socket;

			// assign streams
			try {

				inputStream = socket.getInputStream();
				outputStream = socket.getOutputStream();

			} catch (IOException e) {
			}

			// If a call throws, that stream and any later one stay null. send() skips writing
			// while outputStream is null.
			BluetoothManager.this.inputStream = inputStream;
			BluetoothManager.this.outputStream = outputStream;

		}

		@Override
		public void run()
		{
		}

	}

	/**
	 * Represents cue processor for subtitles.
	 * 
	 * @param data is the data, which will be split.
	 * @param lineSeparator represents the line separator.
	 * @param timeSeparator represents the time separator.
	 * @param terminator is appended to every sent cue.
	 * @param timeFirst tells whether the time comes before the text or after it.
	 */
	private void parseCues(String data, String lineSeparator, String timeSeparator, String terminator, boolean timeFirst) {
		// Both separators are taken literally. Each line is split only at the first separator, so
		// the second part may contain it. Example: "00:01:05=Hi=there" with "=" gives time
		// "00:01:05" and text "Hi=there"; with the time last, "Hi=00:01:05" gives the same cue.
		this.terminator = terminator;

		String[] lines = data.split(Pattern.quote(lineSeparator));

		// The list is replaced, not cleared, so each command discards all earlier cues.
		cues = new ArrayList<SubtitleCue>();
		cueIndex = 0;

		for (String line : lines) {

			if (!line.contains(timeSeparator)) {
				continue;
			}

			String[] timeCue = line.split(Pattern.quote(timeSeparator), 2);

			if (timeCue.length == 2) {
				String time = timeCue[timeFirst ? 0 : 1];
				String text = timeCue[timeFirst ? 1 : 0];

				long longTime;
				try {
					longTime = TimeUtils.parseDuration(time);
				} catch (NumberFormatException e) {
					// A line whose time cannot be read is skipped, like a line without separator.
					continue;
				}

				cues.add(new SubtitleCue(longTime, 0, text));
			}
		}

		if (cues != null && !cues.isEmpty()) {

			this.startSync();

		} else {

			this.stopSync();
		}
	}

	/**
	 * Sends data to Bluetooth device.
	 * 
	 * @param data
	 */
	private void send(String data)
	{
		// The terminator, when set, ends every cue. Text is encoded with the platform default
		// charset. Write failures are logged and dropped.
		try {

			if (this.terminator != null) {

				data += this.terminator;
			}

			if (this.outputStream != null) {

				this.outputStream.write(data.getBytes());
				this.outputStream.flush();
			}

		} catch (Exception e) {
			Log.e(TAG, "Error while sending data: " + e.toString());
		}
	}

	/**
	 * Initializes listeners.
	 */
	private void initListeners()
	{

		this.syncHandler = new Handler();
		// Reposts itself. Each run sends at most one cue and schedules the next check. It stops
		// rescheduling once the list is empty or every cue has been sent.
		this.syncRunnable = new Runnable() {

			@Override
			public void run()
			{
				// check if there are any subtitle cues
				if (cues == null || cues.size() == 0) {
					return;
				}

				// stop when all cues have been sent
				if (cueIndex >= cues.size()) {
					return;
				}

				long currentTime = (long) controller.getCurrentPosition();
				long previousCueStart = cueIndex > 0 ? cues.get(cueIndex - 1).getTime() : 0;
				long currentCueStart = cues.get(cueIndex).getTime();
				// The current cue's window ends where the next cue starts. For the last cue it
				// ends at controller.getDuration().
				long nextCueStart = cueIndex + 1 < cues.size() ? cues.get(cueIndex + 1).getTime() : (long) controller.getDuration();

				// Inside the window, send the cue and advance. Example: cues at 1000 and 4000,
				// index 0, value 1200: cue 0 is sent and the index becomes 1.
				if (currentTime >= currentCueStart && currentTime <= nextCueStart) {

					String text = cues.get(cueIndex).getText();

					send(text);

					cueIndex++;

					// Here currentCueStart is not above currentTime, so the delay is zero
					// or negative and the runnable runs again at once. In the example, the next
					// run waits 2800 ms for cue 1.
					syncHandler.postDelayed(this, currentCueStart - currentTime);

				} else if (currentTime < currentCueStart && currentTime >= previousCueStart) {

					// Between the previous cue and the current one: drop any pending post, then
					// wait exactly until the current cue starts.
					syncHandler.removeCallbacks(this);

					syncHandler.postDelayed(this, currentCueStart - currentTime);

				} else {

					// The time is outside both windows, for example after a seek, so the index is
					// found again. The found cue may already have started, which gives an
					// immediate retry.
					cueIndex = findCueIndex(currentTime);

					currentCueStart = cues.get(cueIndex).getTime();

					syncHandler.postDelayed(this, currentCueStart - currentTime);
				}

			}

		};

		this.playbackListener = new MainController.PlaylistListener() {

			@Override
			public void onPlayStateChanged(boolean isPlaying)
			{
				if (isPlaying) {

					startSync();

				} else {

					stopSync();
				}
			}

			@Override
			public void onItemChanged(MediaFileInfo info)
			{
				if (info != null && !info.isImage()) {

					startSync();

				} else {

					stopSync();
				}
			}

			@Override
			public void onPositionChanged()
			{
				// Any position change restarts the loop, which checks cueIndex against the new
				// time. The index restarts at the first cue, so the cue for the new time is found
				// again, also once every cue was sent.
				if (controller.isMediaPlaying()) {
					
					cueIndex = 0;
					startSync();
				}

			}

			@Override
			public void onError()
			{
				// Clearing cues makes the sync runnable return without rescheduling.
				if (cues != null) {
					cues.clear();
				}

				if (connected) {
					
					disconnect();
				}

				controller.removePlaylistListener(playbackListener);

				settings.removeListener(settingsListener);
			}
		};

		this.settingsListener = new AppSettings.ChangeListener() {

			@Override
			public void onChanged()
			{
				// Only a change of the stored address acts. "0" means no device, as in connect().
				if (!deviceAddress.equals(settings.getBluetoothPref())) {
					deviceAddress = settings.getBluetoothPref();

					if (settings.getBluetoothPref().equals("0")) {
						disconnect();
					} else {
						connect();
						startSync();
					}
				}
			}

		};

	}

	/**
	 * Registers associated metadata listener.
	 */
	private void registerPresetListener() {
		presetManager.addCommandListener(new MetadataLoader.CommandListener() {
			@Override
			public void onCommand(String data, String lineSeparator, String timeSeparator,
					String terminator, boolean timeFirst) {
				parseCues(data, lineSeparator, timeSeparator, terminator, timeFirst);

				// Playback and settings listeners are attached only after a command yields at
				// least one cue, once however many commands do. A connect is tried only while not
				// connected.
				if (cues != null && cues.size() > 0) {
					controller.removePlaylistListener(playbackListener);
					settings.removeListener(settingsListener);
					controller.addPlaylistListener(playbackListener);
					settings.addChangeListener(settingsListener);

					if (!connected) {
						connect();			
					}
				}
			}
		});
	}

	/**
	 * Starts processing subtitles.
	 */
	private void startSync()
	{
		// Any pending run is removed before posting, so at most one chain of posts exists. The
		// index is kept, so a resume sends nothing that was sent already; new cues and seeks
		// reset it first. syncHandler is null after release(), which makes this a no-op.
		if (this.syncHandler != null) {
			this.syncHandler.removeCallbacks(syncRunnable);
			
			if (connected) {
				this.syncHandler.postDelayed(this.syncRunnable, 0);
			}
		}
	}

	/**
	 * Stops processing subtitles.
	 */
	private void stopSync()
	{
		if (this.syncHandler != null) {
			this.syncHandler.removeCallbacks(this.syncRunnable);
		}
	}

	/**
	 * Connects to Bluetooth device.
	 */
	private void connect()
	{
		// The address is read fresh from settings. Null or "0" means no device is selected.
		this.deviceAddress = this.settings.getBluetoothPref();
		
		if (deviceAddress == null || deviceAddress.equals("0")) {
			return;
		}
		
		try {

			// create the bluetooth adapter for this device
			this.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

			// exit if the adapter is still null
			if (this.bluetoothAdapter == null) {

				Log.d(TAG, "Error while creating Bluetooth Adapter");

				return;

			} else {

				Log.d(TAG, "Bluetooth Adapter created");

				// exit if the bluetooth adapter is currently disabled
				if (!this.bluetoothAdapter.isEnabled()) {

					Log.d(TAG, "Bluetooth is currently disabled on this device");

					return;

				} else {

					Log.d(TAG, "Bluetooth Adapter is enabled");

					Log.d(TAG, "Device '" + this.bluetoothAdapter.getName() + "' is ready at '" + this.bluetoothAdapter.getAddress() + "'");

					// fetch the paired devices
					Set<BluetoothDevice> pairedDevices = this.bluetoothAdapter.getBondedDevices();

					// check if there are any paired devices
					if (pairedDevices.size() <= 0) {

						Log.d(TAG, "No bluetooth device paired");

					} else {

						Log.d(TAG, "There is at least 1 paired bluetooth device");

						// loop through the set of devices
						for (BluetoothDevice pairedDevice : pairedDevices) {

							// The address comparison is exact and case-sensitive. The loop
							// continues after a match, so every bonded device is logged.
							if (pairedDevice.getAddress().equals(deviceAddress)) {
								device = pairedDevice;
								// run() is called directly, not start(), so the connect attempt
								// and its toasts happen on the calling thread and block it until
								// done.
								new ConnectThread(device).run();
							}

							Log.d(TAG, "Found '" + pairedDevice.getName() + "' at '" + pairedDevice.getAddress() + "'");
						}
					}
				}
			}

		} catch (Exception e) {

			Log.e(TAG, "Error while initializing bluetooth connection");
		}
	}

	private void disconnect()
	{
		if (this.socket != null && this.socket.isConnected()) {
			try {
				this.socket.close();
			} catch (IOException e) {}
		}
		
		// Clearing cues stops the sync runnable from rescheduling.
		if (this.cues != null) {
			this.cues.clear();
		}
		
		this.connected = false;
		
		Context context = BluetoothManager.this.activity.getApplicationContext();
		Toast.makeText(context, "Bluetooth device is disconnected", Toast.LENGTH_LONG).show();
	}

	/**
	 * Clears resources.
	 */
	public void release()
	{
		// With cues and syncHandler null, later sync calls do nothing. The socket is closed before
		// its streams.
		this.cues = null;

		this.deviceAddress = null;
		this.terminator = null;

		if (this.syncHandler != null) {
			this.syncHandler.removeCallbacks(syncRunnable);
		}

		this.syncHandler = null;
		this.syncRunnable = null;
		this.bluetoothAdapter = null;

		if (this.socket != null) {
			try {
				this.socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		this.device = null;

		if (this.outputStream != null) {
			try {
				this.outputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		this.outputStream = null;

		if (this.inputStream != null) {
			try {
				this.inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		this.inputStream = null;
	}
}
