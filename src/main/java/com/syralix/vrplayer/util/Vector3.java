package com.syralix.vrplayer.util;

/**
 * Three component vector; every operation returns a new vector and leaves its operands as they
 * were.
 */
public class Vector3
{
	public float x;
	public float y;
	public float z;

	public Vector3(float x, float y, float z)
	{
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public Vector3 add(Vector3 v)
	{
		return new Vector3(x + v.x, y + v.y, z + v.z);
	}

	public Vector3 subtract(Vector3 v)
	{
		return new Vector3(x - v.x, y - v.y, z - v.z);
	}

	public Vector3 scale(float s)
	{
		return new Vector3(x * s, y * s, z * s);
	}

	public float dot(Vector3 v)
	{
		return x * v.x + y * v.y + z * v.z;
	}

	public Vector3 cross(Vector3 v)
	{
		return new Vector3(y * v.z - z * v.y, z * v.x - x * v.z, x * v.y - y * v.x);
	}
}
