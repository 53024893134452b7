/*
 * Stand-in for the outside orientation library's provider
 * on the accelerometer and the magnetic field.
 */
package org.b.a.a;

import android.hardware.Sensor;
import android.hardware.SensorManager;

public class b extends f {

	public b(SensorManager manager) {
		super(manager, Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD);
	}
}
