/*
 * Holds the integer action codes bound to touch, headset, volume, sensor and trigger inputs, with
 * defaults.
 */
package com.syralix.vrplayer.ui.input;

public class ActionMapping
{
	public int doubleTapAction = 4;
	public int longPressAction = 3;
	public int headsetAction = 3;
	public int volumeUpAction = 0;
	public int volumeDownAction = 0;
	public int sensorMode = 0;
	public int magnetTriggerAction = 0;	
}
