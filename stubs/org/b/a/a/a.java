/*
 * Stand-in for the outside orientation library's provider
 * on the gyroscope alone, integrated from the identity.
 */
package org.b.a.a;

import android.hardware.Sensor;
import android.hardware.SensorManager;

public class a extends f {

	public a(SensorManager manager) {
		super(manager, Sensor.TYPE_GYROSCOPE);
	}
}
