/*
 * Stand-in for the outside orientation library's provider on gravity and the magnetic field.
 */
package org.b.a.a;

import android.hardware.Sensor;
import android.hardware.SensorManager;

public class c extends f {

	public c(SensorManager manager) {
		super(manager, Sensor.TYPE_GRAVITY, Sensor.TYPE_MAGNETIC_FIELD);
	}
}
