/*
 * Public mutable defaults for radius, arc angle, sectors and stacks.
 */
package com.syralix.vrplayer.geometry;

public class SphereParams {
  public float radius = 1;
  public float angle = 360;
  public int sectors = 32;
  public int stacks = 16;
}
