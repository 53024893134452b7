/*
 * Mutable sphere settings: two angles in degrees, a texture offset and segment counts.
 */
package com.syralix.vrplayer.geometry;

public class SphereConfig2
{
	public float horizontalAngle = 180;
	public float verticalAngle = 90.0f;
	public float textureOffset = 0.0f;

	public int horizontalSegments = 32;
	public int verticalSegments = 32;
}
