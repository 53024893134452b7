/*
 * Pairs a listing name with its drawable resource id; toString supplies the text ArrayAdapter
 * shows.
 */
package com.syralix.vrplayer.ui.picker;

class BrowserEntry
{
	public final String name;
	public final int iconResId;
	
	public BrowserEntry(String name, Integer iconResId)
	{
		this.name = name;
		this.iconResId = iconResId;
	}
	
	@Override
	public String toString()
	{
		return name;
	}
}
