package com.syralix.vrplayer;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.VR.player.pro.free.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.syralix.vrplayer.core.SceneController.FrameListener;
import com.syralix.vrplayer.preferences.IntentHandler;

import org.a.a.a;

/**
 * Main player activity.
 */
public class MainActivity extends BaseVrActivity {

	private Activity activity;

	@Override
	public void onBackPressed() {
		// Replaces the base behaviour, so the back key does not finish this activity.
		mainController.notifyStart();
	}

	@Override
	public void onCreate(Bundle bundle) {
		/* Switches off features that are locked in the settings */
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		// Runs on every creation, so stored values can never turn these two options back on; both
		// keys are also locked in SettingsActivity. Written before the modules are built, as the
		// subtitle manager reads its setting when built.
		sharedPreferences.edit().putBoolean("loopPref", false).apply();
		sharedPreferences.edit().putBoolean("subtitlesPref", false).apply();

		super.onCreate(bundle);

		// Kept so the anonymous listener below can reach the activity instead of its own this.
		activity = this;

		/* Adds a frame listener */
		sceneController.addFrameListener(new FrameListener() {
			@Override
			public void onFrame() {
				// Queued when called off the UI thread; run at once when already on it.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						/* Resets all */
						mainController.reset();

						/* Handles the incoming intent */
						new IntentHandler(activity, mainController,
								metadataLoader);
					}
				});
			}
		});

		/* Ads part ------- */
		AdView mAdView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
        a.a(this);
	}
}
