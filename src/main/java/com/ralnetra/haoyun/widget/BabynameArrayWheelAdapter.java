/*
 * Wheel adapter over a fixed array. CharSequence items are shown as they are, Babyname items by
 * getName, and other items by toString.
 */
package com.ralnetra.haoyun.widget;

import android.content.Context;

import com.ralnetra.haoyun.bean.Babyname;
import com.ralnetra.haoyun.widget.wheel.adapters.AbstractWheelTextAdapter;

public class BabynameArrayWheelAdapter<T> extends AbstractWheelTextAdapter {
	
	// items
	private T[] items;

	/**
	* Constructor
	* @param context the current context
	* @param items the items
	*/
	public BabynameArrayWheelAdapter(Context context, T[] items) {
		super(context);
		
		this.items = items;
	}

	@Override
	public CharSequence getItemText(int index) {
		// An index outside the array yields null instead of an exception.
		if (index >= 0 && index < items.length) {
			T item = items[index];
			if (item instanceof CharSequence) {
				return (CharSequence) item;
			}
			else if(item instanceof Babyname){
				Babyname babyname = (Babyname)item;
				return babyname.getName();
			}
			return item.toString();
		}
		return null;
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}
		
}
