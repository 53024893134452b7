package com.syralix.vrplayer;

import com.VR.player.pro.free.R;

/**
 * Styleable attribute sets that the custom views read from XML.
 */
public final class AttrResources
{
	public static final class Styleable
	{
		/**
		 * Attributes min, max and unit, at indices 0, 1 and 2.
		 */
		public static final int[] SeekBarPreference = R.styleable.SeekBarPreference;
	}
}
