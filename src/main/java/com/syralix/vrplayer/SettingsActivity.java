/*
 * Shows the app's preference screen through a fragment that loads the preferences from an XML
 * resource. Before the screen's view is created, it disables a fixed list of preferences and marks
 * each with a lock icon.
 */
package com.syralix.vrplayer;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.VR.player.pro.free.R;

public class SettingsActivity extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getFragmentManager().beginTransaction()
				.replace(android.R.id.content, new SettingsFragment())
				.commit();
	}

	public static class SettingsFragment extends PreferenceFragment {
		/**
		 * Keys not present in the resource are skipped by the null check below, so this list may
		 * name more keys than the screen holds.
		 */
		private static String[] preferenceKeys = new String[] { "ambilightPref",
				"orientationPref", "bgColorPref", "loopPref", "skipTimePref",
				"subtitlesPref", "subtitlesSizePref", "subtitlesPositionPref",
				"volumeUpPref", "volumeDownPref", "shakeGesturePref",
				"planeAutoRatio", "planeRatio" };

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(R.xml.preferences);
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle bundle) {
			/* Locks these preferences */
			for (String key : preferenceKeys) {
				Preference pref = findPreference(key);
				if (pref != null) {
					pref.setEnabled(false);
					pref.setIcon(R.drawable.ic_action_secure);
				}
			}
			// The lock runs before the view is built and after onCreate has loaded the
			// preferences, so findPreference can find them.
			return super.onCreateView(inflater, container, bundle);
		}
	}
}
