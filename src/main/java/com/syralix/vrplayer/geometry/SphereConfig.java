/*
 * Holds the arc fractions and grid segment counts that the sphere mesh builders read.
 */
package com.syralix.vrplayer.geometry;

public class SphereConfig {
    public float horizontalArc = 0.5f;
    public float verticalArc = 0.6f;
    public int horizontalSegments = 32;
    public int verticalSegments = 32;
}
