package com.ralnetra.haoyun.widget.wheel.adapters;

import android.view.View;
import android.view.ViewGroup;

/**
 * Supplies the items of a WheelView.
 */
public interface WheelViewAdapter {

	/**
	 * @return the number of items
	 */
	int getItemsCount();

	/**
	 * Gets the view of an item.
	 * @param index the item index, from 0 to getItemsCount() - 1
	 * @param convertView an old item view to reuse if possible, or null
	 * @param parent the parent the view is measured for
	 * @return the item view, or null if index is out of range
	 */
	View getItem(int index, View convertView, ViewGroup parent);
}
