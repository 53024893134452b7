/*
 * Stand-in for the outside orientation library's provider
 * on the geomagnetic rotation vector (no gyroscope).
 */
package org.b.a.a;

import android.hardware.Sensor;
import android.hardware.SensorManager;

public class g extends f {

	public g(SensorManager manager) {
		super(manager, Sensor.TYPE_GEOMAGNETIC_ROTATION_VECTOR);
	}
}
