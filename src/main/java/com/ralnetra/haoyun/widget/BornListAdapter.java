/*
 * A HeaderAdapter whose row 0 is a header and whose data rows follow it. When a title resource is
 * given, it is written into the header's text_category_type view. getItem shifts positions by one,
 * so row n maps to data entry n - 1, and the header maps to null.
 */
package com.ralnetra.haoyun.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralnetra.haoyun.R;

import java.util.List;
import java.util.Map;

public class BornListAdapter extends HeaderAdapter {
	
	public static final String KEY_ITEM = "item";
	
	private static final String TAG = BornListAdapter.class.getSimpleName();
	
	/**
	 * Left at 0 by the first constructor, in which case the header text is not changed.
	 */
	private int _titleResourceId;

	public BornListAdapter(Context context,
			List<? extends Map<String, ?>> data, int headerResource,
			int resource, String[] from, int[] to) {
		super(context, data, headerResource, resource, from, to);
	}
	
	public BornListAdapter(Context context,
			List<? extends Map<String, ?>> data, int headerResource, int titleResourceId,
			int resource, String[] from, int[] to) {
		super(context, data, headerResource, resource, from, to);
		_titleResourceId = titleResourceId;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = super.getView(position, convertView, parent);
		// The ViewGroup check keeps findViewById from running on a header view that has no
		// children.
		if(position == 0 && _titleResourceId > 0 && v instanceof ViewGroup) {
			TextView textCategoryType = (TextView)v.findViewById(R.id.text_category_type);
			textCategoryType.setText(_titleResourceId);
		}
		
		return v;
	}
	
	@Override
	public Object getItem(int position) {
		// Position 1 returns the "item" value of _data entry 0; position 0, the header, returns
		// null.
		return position == 0 ? null : _data.get(position - 1).get(KEY_ITEM);
	}
}
