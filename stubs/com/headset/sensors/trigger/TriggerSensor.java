/*
 * Stand-in for the outside headset trigger library: it fires when the magnetometer sees the
 * headset's magnet pulled, a rise in field strength between two readings above a threshold.
 */
package com.headset.sensors.trigger;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class TriggerSensor implements SensorEventListener {

	public interface TriggerListener {
		void onTrigger();
	}

	/** Rise in microtesla that counts as a pull. */
	private static final float THRESHOLD = 30f;

	private final SensorManager manager;
	private TriggerListener listener;
	private float lastStrength;

	public TriggerSensor(Context context) {
		manager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
	}

	public void setTriggerListener(TriggerListener listener) {
		this.listener = listener;
	}

	public void start() {
		Sensor sensor = manager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
		if (sensor != null)
			manager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
	}

	public void stop() {
		manager.unregisterListener(this);
		lastStrength = 0;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float[] v = event.values;
		float strength = (float) Math.sqrt(v[0] * v[0] + v[1] * v[1] + v[2] * v[2]);
		if (lastStrength > 0 && strength - lastStrength > THRESHOLD && listener != null)
			listener.onTrigger();
		lastStrength = strength;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
