/*
 * Builds the on-screen player controls as a header and a footer layered inside a FrameLayout,
 * turning taps, seek-bar drags, menu picks and dialog choices into MainController calls.
 * Controller and settings callbacks flow back the other way into icons, enabled states, titles and
 * progress text. A Handler runnable refreshes the seek bar and hides the controls when a deadline
 * passes. Showing the controls starts that runnable and hiding them removes it. Opening media goes
 * through one of three pickers chosen by a settings value; two of them get activity results
 * through the dispatcher, and release shuts them down and stops the runnable.
 */
package com.syralix.vrplayer.ui.controls;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.VR.player.pro.free.R;
import com.syralix.vrplayer.core.MainController;
import com.syralix.vrplayer.geometry.ShapeManager;
import com.syralix.vrplayer.playback.MediaFileInfo;
import com.syralix.vrplayer.preferences.AppSettings;
import com.syralix.vrplayer.ui.picker.FileChooser;
import com.syralix.vrplayer.ui.picker.FolderPicker;
import com.syralix.vrplayer.ui.picker.MediaPicker;
import com.syralix.vrplayer.util.ActivityResultDispatcher;
import com.syralix.vrplayer.util.MediaUtils;
import com.syralix.vrplayer.util.TimeUtils;

import java.util.Calendar;

/**
 * Exposes its child views as public fields, and offers refreshFolderPicker, persistFolder and
 * release for the owning activity's lifecycle.
 */
public class PlayerControlsView extends FrameLayout {
	private Activity activity;
	
	/**
	 * Set when a seek-bar drag starts and read when it ends, so a drag over paused media leaves it
	 * paused.
	 */
	private boolean resumeAfterSeek = false;
	
	/* Objects */
	private MainController controller;
	private AppSettings config;
	private FolderPicker defaultOpener;
	private MediaPicker mediaPicker;
	private FileChooser fileOpener;
	private Handler handler;
	private Runnable progressUpdater;
	
	/**
	 * Wall-clock milliseconds after which the progress runnable hides the controls; only
	 * startAutoHide moves it forward.
	 */
	private long hideDeadline;

	/* Activity Result Manager */
	private ActivityResultDispatcher activityResultManager;
	
	/**
	 * The steps below run in a required order: findViews searches the trees that inflateLayouts
	 * adds, and the listeners bound afterwards write to those views. The three collaborators are
	 * checked for null at once; parentActivity is used as given.
	 */
	public PlayerControlsView(Activity parentActivity, ActivityResultDispatcher activityResultManager, MainController controller, AppSettings config) {
		super(parentActivity);
		
		if (activityResultManager == null) throw new IllegalArgumentException("activityResultManager parameter cannot be null");
		if (controller == null) throw new IllegalArgumentException("controller parameter cannot be null");
		if (config == null) throw new IllegalArgumentException("config parameter cannot be null");
		
		activity = parentActivity;

		this.activityResultManager = activityResultManager;
		this.controller = controller;
		this.config = config;
		
		initComponents();
		inflateLayouts();
		findViews();
		setClickListeners();
		bindControllerListeners();
		// applySettings sets the icons from the controller state, as each settings reload does.
		applySettings();
	}
	
	/**
	 * Creates the three pickers and the progress runnable. Only fileOpener and mediaPicker are
	 * registered for activity results; the folder picker is driven directly through browseFolder.
	 */
	private void initComponents() {
		/**
		 * This makes system call onDraw() when requested
		 */
		this.setWillNotDraw(false);
		
		/* Default */
		defaultOpener = new FolderPicker(activity, controller, config);
		
		/* Open file chooser */
		fileOpener = new FileChooser(activity, controller);
		
		/* Create media picker */
		mediaPicker = new MediaPicker(activity, controller);
		
		/* Register Activity Results */
		activityResultManager.registerHandler(fileOpener);
		activityResultManager.registerHandler(mediaPicker);

		/* Start Progress updater */
		handler = new Handler();
		
		// Reposts itself every 100 ms until removed by stopAutoHide or release. The repost comes
		// first, so hiding the controls once the deadline has passed removes it; progress is
		// refreshed only while the player is ready.
		progressUpdater = new Runnable() {
			public void run() {
				handler.postDelayed(this, 100);
				if (System.currentTimeMillis() > hideDeadline) {
					controller.setControlsVisible(false);
				}
				if (controller.isPlayerReady()) {
					updateProgress();
				}
			}
		};
	}
	
	/**
	 * Register Controller notifications
	 */
	private void bindControllerListeners() {
		
		/* Reload settings on change */
		config.addChangeListener(new AppSettings.ChangeListener() {
			@Override public void onChanged() {
				applySettings();
			}
		});
		
		/* Bind Player */
		controller.addPlayerListener(new MainController.PlayerListener() {
			@Override public void onProjectionXChanged(int pos) {
				setProjectionIcon(pos);
			}

			@Override public void onProjectionYChanged(int pos) {
				setFormatIcon(pos);
			}

			@Override public void onMediaReady() {
				confirmExit();
			}

			@Override public void onVrModeChanged(boolean vrMode) {
				setVrModeIcon(vrMode);
			}
			
			@Override public void onMediaPathChanged(String path) {
				titleView.setText(path);
			}
			
			@Override public void onMenuChanged(boolean open) {
				// Opening the menu hides the controls; closing it leaves visibility as it is.
				if (open) controller.setControlsVisible(false);
			}

			@Override public void onPassthroughChanged(boolean passthrough) {
				if (passthrough) {
					passthroughButton.setBackgroundResource(R.drawable.ic_action_video);
				} else {
					passthroughButton.setBackgroundResource(R.drawable.ic_action_play_over_video);
				}
			}
			
			@Override public void onControlsVisibilityChanged(boolean visible) {
				// A hidden header slides up by its own height and a hidden footer slides down by
				// its own, leaving both just off screen. Before the first layout the heights are
				// 0, so nothing moves yet.
				headerView.animate().translationY(visible ? 0 : -headerView.getHeight());
				footerView.animate().translationY(!visible ? footerView.getHeight() : 0);
				if (visible) {
					startAutoHide();
				} else {
					stopAutoHide();
				}
			}
		});
		
		/* Bind Playlist Events */
		controller.addPlaylistListener(new MainController.PlaylistListener() {
			@Override public void onError() {}
			
			// Runs on every item change. It restarts or cancels the auto-hide by the current
			// visibility, then enables or fades the transport and playlist buttons for the new
			// item.
			@Override public void onItemChanged(MediaFileInfo mediaInfo) {
				if (controller.isControlsVisible()) {
					startAutoHide();
				} else {
					stopAutoHide();
				}
				/* Update Media State */
				if (mediaInfo == null || mediaInfo.isImage()) {
					resetProgress();
					footerTopLayout.setVisibility(View.GONE);
					positionText.setEnabled(false);
					
					// Both branches set the play icon; onPlayStateChanged swaps it for pause once
					// playback reports it is running.
					setButtonState(rewindButton,
							R.drawable.ic_action_rewind, false);
					setButtonState(playPauseButton,
							R.drawable.ic_action_play, false);
					setButtonState(fastForwardButton,
							R.drawable.ic_action_fast_forward, false);
				} else {
					footerTopLayout.setVisibility(View.VISIBLE);
					positionText.setEnabled(true);
					
					setButtonState(rewindButton,
							R.drawable.ic_action_rewind, true);
					setButtonState(playPauseButton,
							R.drawable.ic_action_play, true);
					setButtonState(fastForwardButton,
							R.drawable.ic_action_fast_forward, true);
				}
				
				/* Update playlist state */
				if (controller.getPlaylist().size() > 1) {
					setButtonState(playlistButton,
							R.drawable.ic_action_view_as_list, true);
					setButtonState(previousButton,
							R.drawable.ic_action_previous, true);
					setButtonState(nextButton,
							R.drawable.ic_action_next, true);
				} else {
					setButtonState(playlistButton,
							R.drawable.ic_action_view_as_list, false);
					setButtonState(previousButton,
							R.drawable.ic_action_previous, false);
					setButtonState(nextButton,
							R.drawable.ic_action_next, false);
				}
			}

			// Sets the background directly, so the enabled state and tint chosen by setButtonState
			// are left as they are.
			@Override public void onPlayStateChanged(boolean isPlaying) {
				if (isPlaying) {
					playPauseButton.setBackgroundResource(R.drawable.ic_action_pause);
				} else {
					playPauseButton.setBackgroundResource(R.drawable.ic_action_play);
				}
			}

			@Override public void onPositionChanged() {}
		});

		/* Show controller messages */
		controller.addMessageListener(new MainController.MessageListener() {
			// Each controller message appears as a long toast over the activity.
			@Override public void onMessage(String message) {
				Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * Inflate layouts into Parent View
	 */
	private void inflateLayouts() {
		/* Footer View */
		footerView = LayoutInflater.from(activity).inflate(R.layout.footer_layout, null);
		addView(footerView);
		
		/* Header View */
		headerView = LayoutInflater.from(activity).inflate(R.layout.header_layout, null);
		addView(headerView);
	}
	
	/**
	 * Initialize views
	 */
	private void findViews() {
		/* Header */
		backButton = (ImageButton) findViewById(R.id.backButton);
		logoImage = (ImageView) findViewById(R.id.logoImage);
		titleView = (TextView) findViewById(R.id.title);
		passthroughButton = (ImageButton) findViewById(R.id.passthroughButton);
		vrModeButton = (ImageButton) findViewById(R.id.vrModeButton);
		projectionButton = (ImageButton) findViewById(R.id.projectionButton);
		formatButton = (ImageButton) findViewById(R.id.formatButton);
		menuButton = (ImageButton) findViewById(R.id.menuButton);
		configButton = (ImageButton) findViewById(R.id.configButton);
		
		/* Footer */
		footerTopLayout = (LinearLayout) findViewById(R.id.footerTopLayout);
		positionText = (TextView) findViewById(R.id.textView1);
		seekBar = (SeekBar) findViewById(R.id.seekBar1);
		durationText = (TextView) findViewById(R.id.textView2);
		
		playlistButton = (ImageButton) findViewById(R.id.playlistButton);
		previousButton = (ImageButton) findViewById(R.id.previousButton);
		rewindButton = (ImageButton) findViewById(R.id.rewindButton);
		playPauseButton = (ImageButton) findViewById(R.id.playPauseButton);
		fastForwardButton = (ImageButton) findViewById(R.id.fastforwardButton);
		nextButton = (ImageButton) findViewById(R.id.nextButton);
		calibrateButton = (ImageButton) findViewById(R.id.calibrateButton);
	}

	/**
	 * Register click listeners
	 */
	private void setClickListeners() {
		
		/**
		 * Header View Click Listeners
		 */

		/* Back button */
		backButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				closeActivity();
			}
		});

		/* App Logo */
		logoImage.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
			}
		});

		/* Passthrough button */
		passthroughButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				controller.togglePassthrough();
			}
		});
		
		/* VR Mode button */
		vrModeButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				controller.toggleVrMode();
			}
		});

		/* Projection toggle button */
		projectionButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				showProjectionDialog();
			}
		});
		
		/* Format toggle button */
		formatButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				showFormatDialog();
			}
		});

		/* Popup menu button */
		menuButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				showActionMenu();
			}
		});
		
		/* Config button */
		configButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				config.openSettings();
			}
		});
		
		/**
		 * Footer View Click Listeners
		 */
		
		playlistButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				showPlaylistDialog();
			}
		});

		previousButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				controller.previousItem();
			}
		});

		rewindButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				controller.seekBackward();
			}
		});

		playPauseButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				controller.togglePlayPause();
			}
		});

		fastForwardButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				controller.seekForward();
			}
		});

		nextButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				controller.nextItem();
			}
		});
		
		calibrateButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				controller.notifyViewportReset();
			}
		});
		
		// Progress changes only come from dragging the thumb; tapping the bar does nothing.
		seekBar.setClickable(false);
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// updateProgress sets progress with fromUser false, so the periodic refresh never
				// seeks. Only drags call seekToPosition, with a value in the same units as the
				// duration used for setMax.
				if (fromUser) {
					controller.seekToPosition(seekBar.getProgress());
				}
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				// Remember whether media was playing before pausing, so that releasing the thumb
				// resumes playback only when it was playing.
				resumeAfterSeek = controller.isMediaPlaying();
				controller.pausePlayback();
			}
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				if (resumeAfterSeek) {
					controller.startPlayback();
				}
			}
		});
	}

	/**
	 * Called on settings change: the header icons follow the reloaded projection and format
	 */
	private void applySettings() {
		updateIcons();
	}
	
	/**
	 * Close application
	 */
	private void closeActivity() {
		// Sets RESULT_OK with an empty intent before finishing, so the calling activity receives a
		// result.
		Intent returnIntent = new Intent();
		activity.setResult(Activity.RESULT_OK, returnIntent);
		activity.finish();
	}
	
	/**
	 * Set icons from the controller state
	 */
	private void updateIcons() {
		setProjectionIcon(controller.getProjectionX());
		setFormatIcon(controller.getProjectionY());
		setVrModeIcon(controller.isVrMode());
	}

	/**
	 * Display popup menu
	 */
	private void showActionMenu() {
		// The popup is anchored to menuButton. It is rebuilt and inflated from R.menu.actions each
		// time the button is pressed.
		PopupMenu popup = new PopupMenu(activity, menuButton);
		
		/* Handle menu item clicks */
		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			// Returns false for any id not listed, so unknown items pass on to other handlers.
			@Override public boolean onMenuItemClick(MenuItem item) {
				boolean handled = true;
				switch (item.getItemId()) {
				case R.id.openFileMenu:
					openMedia();
					break;

				case R.id.openUrlMenu:
					showOpenUrlDialog();
					break;

				case R.id.UpgradeMenu:
					openUpgradePage();
					break;
					
				case R.id.AboutMenu:
					showAboutDialog();
					break;

				case R.id.SettingsMenu:
					config.openSettings();
					break;

				default:
					handled = false;
					break;
				}
				
				return handled;
			}
		});
		
		/* Inflate the menu from xml */
		popup.inflate(R.menu.actions);
		
		/* Display the popup menu */
		popup.show();
	}
	
	/**
	 * Show projection alert dialog
	 */
	private void showProjectionDialog() {
		// The chosen list index goes to setProjectionX as the projection value, so the order of
		// projections_array must match the ShapeManager shape constants that setProjectionIcon
		// tests. The dialog does not change the icon itself.
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(getResources().getString(R.string.popupSelectProjection));
		builder.setSingleChoiceItems(getResources().getStringArray(
				R.array.projections_array), controller.getProjectionX(),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int item) {
						dialog.dismiss();
						controller.setProjectionX(item);
					}
				});
		builder.setNeutralButton(android.R.string.cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		builder.show();
	}
	
	/**
	 * Show format alert dialog
	 */
	private void showFormatDialog() {
		// As with projections, the chosen index goes to setProjectionY, so formats_array must
		// follow the order of the ShapeManager stereo-mode constants that setFormatIcon tests.
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(getResources().getString(R.string.popupSelectFormat));
		builder.setSingleChoiceItems(getResources().getStringArray(
				R.array.formats_array), controller.getProjectionY(),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int item) {
						dialog.dismiss();
						controller.setProjectionY(item);
					}
				});
		builder.setNeutralButton(android.R.string.cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		builder.show();
	}

	/**
	 * Open embedded picker
	 */
	private void openMedia() {
		// A value of 1 opens the file chooser and 2 opens the media picker. Any other value, 0
		// included, falls back to the folder picker.
		switch (config.getFileBrowserPref()) {
		/* Open file chooser */
		case 1:
			fileOpener.launchPicker();
			break;
			
		/* Open media picker */
		case 2:
			mediaPicker.launchPicker();
			break;
			
		/* Open folder picker by default */
		default:
			defaultOpener.browseFolder();
			break;
		}
	}
	
	/**
	 * Show open URL dialog with paste and clear actions
	 */
	private void showOpenUrlDialog() {
		// The form is filled with the last URL saved in settings. Its clear button empties the
		// field, and its paste button copies plain clipboard text into it.
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View urlForm = inflater.inflate(R.layout.open_url, null, false);
		final EditText urlInput  = (EditText) urlForm.findViewById(R.id.edit_url);
		ImageButton clearUrl      = (ImageButton) urlForm.findViewById(R.id.clear_url);
		ImageButton pasteUrl      = (ImageButton) urlForm.findViewById(R.id.paste_url);
		
		/* Try to pre-fill from config */
		urlInput.setText(config.getLastOpenUrl());
		
		clearUrl.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				urlInput.setText("");
			}
		});
		
		pasteUrl.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
				// An empty clipboard, or a clip without a plain-text type, gives a toast and
				// leaves the field unchanged. Otherwise only the first clip item is pasted.
				if (!clipboard.hasPrimaryClip()) {
					Toast.makeText(activity, activity.getResources().getString(R.string.toastEmptyClipboard), Toast.LENGTH_LONG).show();
				} else if (!clipboard.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
					Toast.makeText(activity, activity.getResources().getString(R.string.toastInvalidClipboard), Toast.LENGTH_LONG).show();
				} else {
					ClipData.Item item = clipboard.getPrimaryClip().getItemAt(0);
					urlInput.setText(item.getText());
				}
			}
		});
		
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(getResources().getString(R.string.open_url));
		builder.setView(urlForm);
		builder.setPositiveButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						String url = urlInput.getText().toString();
						if (!url.isEmpty() && !MediaUtils.isHttpUrl(url)) {
							url = "http://" + url;
						}
						// The URL is saved before the open is tried, so the next dialog is
						// pre-filled with it even if opening fails.
						config.setLastOpenUrl(url);
						controller.openItemChecked(new MediaFileInfo(url));
					}
				});
		builder.setNegativeButton(android.R.string.cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		builder.show();
	}
	
	/**
	 * Open upgrade page
	 */
	private void openUpgradePage() {
		// Opens the URL held in the upgrade_url string resource with ACTION_VIEW, leaving the
		// choice of app to the system.
		Intent intent = new Intent(Intent.ACTION_VIEW,
				Uri.parse(activity.getResources().getString(
						R.string.upgrade_url)));
		activity.startActivity(intent);
	}
	
	/**
	 * Show About Dialog
	 */
	private void showAboutDialog() {
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View aboutForm = inflater.inflate(R.layout.about, null, false);
		
		TextView copyrightsView = (TextView) aboutForm.findViewById(R.id.copyrightsText);
		ImageButton shareButton = (ImageButton) aboutForm.findViewById(R.id.shareButton);
		TextView shareTextView  = (TextView) aboutForm.findViewById(R.id.shareText);
		ImageButton webSiteButton = (ImageButton) aboutForm.findViewById(R.id.webSiteButton);
		TextView webSiteTextView = (TextView) aboutForm.findViewById(R.id.webSiteText);
		ImageButton likeButton = (ImageButton) aboutForm.findViewById(R.id.likeButton);
		TextView likeTextView = (TextView) aboutForm.findViewById(R.id.likeText);
		
		// The year comes from the device clock when the dialog opens.
		copyrightsView.setText("\u00a9 EXAMPLE CORP. " + Calendar.getInstance().get(Calendar.YEAR) + " - " + getContext().getResources().getString(R.string.copyrights));
		
		OnClickListener shareListener = new OnClickListener() {
			public void onClick(View v) {
				// Any exception while building or launching the share chooser is caught and
				// dropped, so a failure has no visible effect.
				try {
					final String appPackageName = getContext().getPackageName();
					Intent sharingIntent = new Intent(Intent.ACTION_SEND);
					sharingIntent.setType("text/plain");
					sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getContext().getResources().getString(R.string.app_name));
					String defaultMsg = getContext().getResources().getString(R.string.default_share_text) + "\n";
					sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, defaultMsg + "https://play.google.com/store/apps/details?id=" + appPackageName + "\n\n");  
					getContext().startActivity(Intent.createChooser(sharingIntent, getContext().getResources().getString(R.string.share_intent_title)));
				} catch (Exception ignore) {
				}
			}
		};

		shareButton.setOnClickListener(shareListener);
		shareTextView.setOnClickListener(shareListener);
		
		OnClickListener webSiteListener = new OnClickListener() {
			public void onClick(View v) {
				Intent browserIntent = new Intent(Intent.ACTION_VIEW);
			    browserIntent.setData(Uri.parse("http://www.sample-studio.example"));
			    getContext().startActivity(browserIntent);
			}
		};
		
		webSiteButton.setOnClickListener(webSiteListener);
		webSiteTextView.setOnClickListener(webSiteListener);
		
		OnClickListener likeListener = new OnClickListener() {
			public void onClick(View v) {
				Intent browserIntent = new Intent(Intent.ACTION_VIEW);
			    browserIntent.setData(Uri.parse("http://www.facebook.com/SampleStudio"));
			    getContext().startActivity(browserIntent);
			}
		};
		
		likeButton.setOnClickListener(likeListener);
		likeTextView.setOnClickListener(likeListener);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(getResources().getString(R.string.app_name) + " 1.0.3");
		builder.setView(aboutForm);
		builder.setPositiveButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		builder.show();
	}

	/**
	 * Confirm application quit
	 */
	private void confirmExit() {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				activity.finish();
			}
		});
		builder.setNegativeButton(android.R.string.no, null);
		builder.setMessage(getResources().getString(R.string.popupExit));
		builder.setTitle(R.string.app_name);
		builder.show();
	}

	/**
	 * Set projection icon
	 */
	private void setProjectionIcon(int projX) {
		switch (projX) {
		case ShapeManager.SHAPE_TYPE_PLANE:
			projectionButton.setBackgroundResource(R.drawable.vrp_projection_plane);
			break;

		case ShapeManager.SHAPE_TYPE_SPHERE:
			projectionButton.setBackgroundResource(R.drawable.vrp_projection_sphere);
			break;

		case ShapeManager.SHAPE_TYPE_DOME:
			projectionButton.setBackgroundResource(R.drawable.vrp_projection_dome);
			break;
			
		case ShapeManager.SHAPE_TYPE_FULLDOME:
			projectionButton.setBackgroundResource(R.drawable.vrp_projection_full_dome);
			break;
			
		case ShapeManager.SHAPE_TYPE_CUBE:
			projectionButton.setBackgroundResource(R.drawable.vrp_projection_cube);
			break;

		case ShapeManager.SHAPE_TYPE_CYLINDER:
			projectionButton.setBackgroundResource(R.drawable.vrp_projection_cylinder);
			break;
		}
	}

	/**
	 * Set format icon
	 */
	private void setFormatIcon(int projY) {
		switch (projY) {
		case ShapeManager.STEREO_MODE_MONO:
			formatButton.setBackgroundResource(R.drawable.vrp_format_mono);
			break;

		case ShapeManager.STEREO_MODE_SIDE_BY_SIDE:
			formatButton.setBackgroundResource(R.drawable.vrp_format_side_by_side);
			break;

		case ShapeManager.STEREO_MODE_OVER_UNDER:
			formatButton.setBackgroundResource(R.drawable.vrp_format_over_under);
			break;
		}
	}
	
	/**
	 * Set VR mode icon
	 */
	private void setVrModeIcon(boolean vrMode) {
		// True shows the cardboard icon and false shows the phone-rotation icon.
		if (vrMode) {
			vrModeButton.setBackgroundResource(R.drawable.cardboard);
		} else {
			vrModeButton.setBackgroundResource(R.drawable.ic_action_phone_rot);
		}
	}
	
	/**
	 * Show playlist alert dialog
	 */
	private void showPlaylistDialog() {
		// Does nothing for a null or empty playlist. The dialog lists file names in playlist order
		// and checks the current index, and the picked index goes straight to setPlaylistIndex.
		if (controller.getPlaylist() != null && controller.getPlaylist().size() > 0) {
			String items[] = new String[controller.getPlaylist().size()];
			for (int i = 0; i < controller.getPlaylist().size(); ++i) {
				items[i] = controller.getPlaylist().get(i).getFileName();
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setTitle(getResources().getString(R.string.popupPlaylist));
			builder.setSingleChoiceItems(items, controller.getPlaylistIndex(),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int item) {
							dialog.dismiss();
							controller.setPlaylistIndex(item);
						}
					});
			builder.setNeutralButton(android.R.string.cancel,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
			builder.show();
		}
	}

	// Restart the progress updater and push the hide deadline 3 seconds ahead
	private void startAutoHide() {
	 // Clearing before reposting keeps at most one copy of the runnable queued. The zero delay
	 // refreshes progress on the next loop pass. After release the handler is null, so this does
	 // nothing.
	 if (handler != null) {
	  handler.removeCallbacks(progressUpdater);
	  handler.postDelayed(progressUpdater, 0);
	  hideDeadline = System.currentTimeMillis() + 3000;
	 }
	}

	/**
	 * Removing the runnable stops both the hide countdown and the progress refresh, so the seek
	 * bar is not updated while the controls are hidden.
	 */
	private void stopAutoHide() {
	 if (handler != null) {
	  handler.removeCallbacks(progressUpdater);
	 }
	}

	/**
	 * Called from the runnable only while the player is ready. The double duration and position
	 * are truncated to int for the seek bar, so a duration of 125400.7 gives a max of 125400,
	 * while the text labels format the full values.
	 */
	private void updateProgress() {
		double duration = controller.getDuration();
		double position = controller.getCurrentPosition();
		
		seekBar.setMax((int) (duration));
		durationText.setText(TimeUtils.formatDuration(duration));
		positionText.setText(TimeUtils.formatDuration(position));
		seekBar.setProgress((int) (position));
	}

	/**
	 * Puts the seek bar at 0 of 0 and both labels at formatDuration(0) for items with no timeline.
	 */
	private void resetProgress() {
		seekBar.setMax(0);
		durationText.setText(TimeUtils.formatDuration(0));
		positionText.setText(TimeUtils.formatDuration(0));
		seekBar.setProgress(0);
	}
	
	/**
	 * Gets called to set enable/disable and set resource for supplied button
	 */
	private void setButtonState(View button, int resource, boolean enabled) {
		Drawable drawable = getResources().getDrawable(resource);
		
		/* Fade the icon if disabled */
		if (!enabled) {
			// SRC_IN repaints the icon's pixels with white at alpha 0x32 (50 of 255), keeping the
			// shape but fading it; the enabled branch removes the filter.
			drawable.mutate().setColorFilter(0x32FFFFFF, PorterDuff.Mode.SRC_IN);
		} else {
			drawable.mutate().setColorFilter(null);
		}
		
		/* Enable/disable and set changes */
		button.setEnabled(enabled);
		
		/* Set background */
		button.setBackground(drawable);
	}
	
	/**
	 * View references
	 */
	public TextView titleView;
	public TextView positionText, durationText;
	public SeekBar seekBar;
	public ImageButton backButton, configButton, playlistButton, previousButton, rewindButton, playPauseButton, fastForwardButton,
		nextButton, calibrateButton, formatButton, menuButton, projectionButton, passthroughButton, vrModeButton;
	public LinearLayout footerTopLayout;
	public ImageView logoImage;

	/**
	 * Header and footer root views
	 */
	private View headerView, footerView;
	
	/**
	 * Forward to the folder picker
	 */
	public void refreshFolderPicker() {
		defaultOpener.resetFolder();
	}

	/**
	 * Saves the folder picker's last folder
	 */
	public void persistFolder() {
		defaultOpener.persistFolder();
	}
	
	/**
	 * Gracefully shutdown
	 */
	public void release() {

		if (mediaPicker != null) { mediaPicker.release(); }
		mediaPicker = null;
		
		if (fileOpener != null) { fileOpener.release(); }
		fileOpener = null;
		
		if (defaultOpener != null) { defaultOpener.persistFolder(); }
		defaultOpener = null;

		if (handler != null) { handler.removeCallbacks(progressUpdater); }
		handler = null;
		progressUpdater = null;
	}
}
