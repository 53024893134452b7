package com.syralix.vrplayer.ui.picker;

import java.util.ArrayList;
import java.util.List;

/**
 * Listeners are kept in the order added, duplicates included, and are never removed.
 */
class ListenerList<L>
{
	public interface Callback<L> 
	{
		void onItem(L listener);
	}

	private List<L> items = new ArrayList<>();

	public void dispatch(Callback<L> callback) 
	{
		// Iterate over a copy so listeners may be added while dispatching
		List<L> itemsCopy = new ArrayList<L>(items);
		for (L item : itemsCopy)
			callback.onItem(item);
	}

	public void add(L listener) 
	{
		items.add(listener);
	}
}
