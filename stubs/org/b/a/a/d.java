/*
 * Stand-in for the outside orientation library's provider
 * on the game rotation vector (no magnetic field).
 */
package org.b.a.a;

import android.hardware.Sensor;
import android.hardware.SensorManager;

public class d extends f {

	public d(SensorManager manager) {
		super(manager, Sensor.TYPE_GAME_ROTATION_VECTOR);
	}
}
