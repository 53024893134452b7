/*
 * Holds the integer action code for each gamepad direction, face button, bumper, trigger and
 * thumbstick press as public mutable fields with defaults.
 */
package com.syralix.vrplayer.ui.input;

public class DpadBindings
{
	public int dpadUp = 13;
	public int dpadDown = 14;
	public int dpadLeft = 11;
	public int dpadRight = 12;
	public int buttonX = 9;
	public int buttonA = 4;
	public int buttonB = 6;
	public int buttonY = 5;
	public int buttonStart = 3;
	public int buttonSelect = 3;
	public int leftBumper = 18;
	public int rightBumper = 17;
	public int leftTrigger = 27;
	public int rightTrigger = 26;
	public int leftThumb = 0;
	public int rightThumb = 0;
}
