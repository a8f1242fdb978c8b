package com.ralnetra.haoyun.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Joins section adapters into one list, in the order they were added. Each section keeps its own
 * view types, so a row view is never reused for another section's layout. Add all sections before
 * the list gets this adapter.
 */
public class SectionedListAdapter extends BaseAdapter {

	/**
	 * The order here is the order in the list.
	 */
	private List<ListAdapter> _adapters = new ArrayList<ListAdapter>();

	public void addAdapter(ListAdapter adapter) {
		_adapters.add(adapter);
	}

	@Override
	public int getCount() {
		int count = 0;
		for (ListAdapter adapter : _adapters) {
			count += adapter.getCount();
		}
		return count;
	}

	/** The section's item at this list position (null for a header row). */
	@Override
	public Object getItem(int position) {
		for (ListAdapter adapter : _adapters) {
			// Each position is made local by subtracting the earlier sections' counts. For
			// example, with sections of 3 and 5 rows, position 4 is row 1 of the second section.
			if (position < adapter.getCount()) {
				return adapter.getItem(position);
			}
			position -= adapter.getCount();
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		for (ListAdapter adapter : _adapters) {
			if (position < adapter.getCount()) {
				return adapter.getItemId(position);
			}
			position -= adapter.getCount();
		}
		return -1;
	}

	@Override
	public int getViewTypeCount() {
		int count = 0;
		for (ListAdapter adapter : _adapters) {
			count += adapter.getViewTypeCount();
		}
		// At least 1, as ListView requires, even when there are no sections.
		return Math.max(1, count);
	}

	@Override
	public int getItemViewType(int position) {
		int offset = 0;
		for (ListAdapter adapter : _adapters) {
			if (position < adapter.getCount()) {
				// Types are offset by the earlier sections' type counts. For example, after a
				// HeaderAdapter with 2 types, the next section's type 0 becomes 2.
				return offset + adapter.getItemViewType(position);
			}
			position -= adapter.getCount();
			offset += adapter.getViewTypeCount();
		}
		// Reached only for a position past the end, where no section matches.
		return IGNORE_ITEM_VIEW_TYPE;
	}

	@Override
	public boolean areAllItemsEnabled() {
		// Sections may contain disabled rows, such as headers.
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		for (ListAdapter adapter : _adapters) {
			if (position < adapter.getCount()) {
				return adapter.isEnabled(position);
			}
			position -= adapter.getCount();
		}
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		for (ListAdapter adapter : _adapters) {
			if (position < adapter.getCount()) {
				return adapter.getView(position, convertView, parent);
			}
			position -= adapter.getCount();
		}
		return null;
	}
}
