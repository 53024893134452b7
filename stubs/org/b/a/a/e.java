/*
 * Stand-in for the outside orientation library's provider on the rotation vector.
 */
package org.b.a.a;

import android.hardware.Sensor;
import android.hardware.SensorManager;

public class e extends f {

	public e(SensorManager manager) {
		super(manager, Sensor.TYPE_ROTATION_VECTOR);
	}
}
