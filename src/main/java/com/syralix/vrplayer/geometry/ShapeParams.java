/*
 * Mutable sphere settings read by SphereMesh4: per-axis scale, default 1, and 32 slices and
 * stacks.
 */
package com.syralix.vrplayer.geometry;

public class ShapeParams {
    public float scaleX;
    public float scaleY;
    public float scaleZ;
    public int   slices;
    public int   stacks;

    public ShapeParams() {
        this.scaleX = 1f;
        this.scaleY = 1f;
        this.scaleZ = 1f;
        this.slices = 32;
        this.stacks = 32;
    }
}
