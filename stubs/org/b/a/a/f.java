/*
 * Stand-in for the outside orientation library's provider base. A provider registers its own
 * sensors and keeps the device's rotation matrix: from a rotation vector
 * (SensorManager.getRotationMatrixFromVector), from gravity and magnetic field
 * (SensorManager.getRotationMatrix) or by integrating the gyroscope.
 */
package org.b.a.a;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.opengl.Matrix;

public abstract class f implements SensorEventListener {

	private final SensorManager manager;
	private final int[] types;
	private final org.b.a.b.b rotation = new org.b.a.b.b();
	private final float[] gravity = new float[3], field = new float[3];
	private final float[] delta = new float[16], product = new float[16];
	private boolean hasGravity, hasField;
	private long lastGyroscope;

	protected f(SensorManager manager, int... types) {
		this.manager = manager;
		this.types = types;
	}

	/** Starts listening to the provider's sensors. */
	public void a() {
		for (int type : types) {
			Sensor sensor = manager.getDefaultSensor(type);
			if (sensor != null)
				manager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
		}
	}

	/** Stops listening. */
	public void b() {
		manager.unregisterListener(this);
	}

	/** The rotation matrix holder. */
	public org.b.a.b.b c() {
		return rotation;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float[] m = rotation.a();
		switch (event.sensor.getType()) {
			case Sensor.TYPE_ROTATION_VECTOR:
			case Sensor.TYPE_GAME_ROTATION_VECTOR:
			case Sensor.TYPE_GEOMAGNETIC_ROTATION_VECTOR:
				SensorManager.getRotationMatrixFromVector(m, event.values);
				break;
			case Sensor.TYPE_ACCELEROMETER:
			case Sensor.TYPE_GRAVITY:
				System.arraycopy(event.values, 0, gravity, 0, 3);
				hasGravity = true;
				break;
			case Sensor.TYPE_MAGNETIC_FIELD:
				System.arraycopy(event.values, 0, field, 0, 3);
				hasField = true;
				break;
			case Sensor.TYPE_GYROSCOPE:
				float[] w = event.values;
				float speed = (float) Math.sqrt(w[0] * w[0] + w[1] * w[1] + w[2] * w[2]);
				if (lastGyroscope != 0 && speed > 0) {
					// The matrix is the transpose of the device rotation, so the step is applied
					// backwards and on the left.
					float degrees = (float) Math.toDegrees(speed * (event.timestamp - lastGyroscope) * 1e-9);
					Matrix.setRotateM(delta, 0, -degrees, w[0], w[1], w[2]);
					Matrix.multiplyMM(product, 0, delta, 0, m, 0);
					System.arraycopy(product, 0, m, 0, 16);
				}
				lastGyroscope = event.timestamp;
				break;
		}
		if (hasGravity && hasField)
			SensorManager.getRotationMatrix(m, null, gravity, field);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
