/*
 * Stand-in for the outside headset SDK's viewport, handed to the renderer at the end of a frame.
 */
package com.google.c.a;

public class u {
}
