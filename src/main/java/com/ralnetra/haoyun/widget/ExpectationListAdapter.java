/*
 * A HeaderAdapter whose row 0 is a header and whose data rows follow it. When a title resource is
 * given, it is written into the header's text_name view during view creation. getItem shifts
 * positions by one, so row n maps to data entry n - 1, and the header maps to null.
 */
package com.ralnetra.haoyun.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralnetra.haoyun.R;

import java.util.List;
import java.util.Map;

public class ExpectationListAdapter extends HeaderAdapter {
	
	public static final String KEY_ITEM = "item";
	
	private static final String TAG = ExpectationListAdapter.class.getSimpleName();
	
	private int _titleResourceId;

	public ExpectationListAdapter(Context context,
			List<? extends Map<String, ?>> data, int headerResource,
			int resource, String[] from, int[] to) {
		super(context, data, headerResource, resource, from, to);
	}
	
	public ExpectationListAdapter(Context context,
			List<? extends Map<String, ?>> data, int headerResource, int titleResourceId,
			int resource, String[] from, int[] to) {
		super(context, data, headerResource, resource, from, to);
		this._titleResourceId = titleResourceId;
	}
	
	@Override
	protected View createViewFromResource(int position,
			View convertView, ViewGroup parent) {
		// Hooks view creation instead of getView, so the title is set on every view built for
		// position 0.
		View v = super.createViewFromResource(position, convertView, parent);
		// A zero title id, as left by the first constructor, keeps the header's text from its
		// layout.
		if(position == 0 && _titleResourceId > 0 && v instanceof ViewGroup) {
			TextView tv = (TextView)((ViewGroup)v).findViewById(R.id.text_name);
			tv.setText(_titleResourceId);
		}
		
		return v;
	}
	
	@Override
	public Object getItem(int position) {
		// Position 1 returns the "item" value of _data entry 0.
		return position == 0 ? null : _data.get(position - 1).get(KEY_ITEM);
	}
}
