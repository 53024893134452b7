/*
 * Stand-in for the outside headset SDK's activity: it links a stereo view and turns a pull of the
 * headset's magnet into the trigger callback c().
 */
package com.google.c.a;

import android.app.Activity;
import android.os.Bundle;

import com.headset.sensors.trigger.TriggerSensor;

public class a_2 extends Activity {

	private TriggerSensor magnet;
	private c view;

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		magnet = new TriggerSensor(this);
		magnet.setTriggerListener(this::c);
	}

	/**
	 * Links the stereo view to this activity; the caller adds it to the window itself.
	 */
	public void a(c view) {
		this.view = view;
	}

	/**
	 * The headset trigger: called when the magnet is pulled while the activity is resumed.
	 */
	public void c() {
	}

	@Override
	protected void onResume() {
		super.onResume();
		magnet.start();
	}

	@Override
	protected void onPause() {
		super.onPause();
		magnet.stop();
	}
}
