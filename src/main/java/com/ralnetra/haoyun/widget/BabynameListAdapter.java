/*
 * Extends the package's SimpleAdapter, so rows are bound from maps. getItem returns the object
 * stored under "item" in each row map. When highlighting is on, every text view in rows 0 to 2
 * gets the title color and every later row gets the normal color.
 */
package com.ralnetra.haoyun.widget;

import android.content.Context;
import android.util.Log;
import android.widget.TextView;

import com.ralnetra.haoyun.HaoyunApp;
import com.ralnetra.haoyun.R;

import java.util.List;
import java.util.Map;

/**
 * 取名宝的SimpleAdapter，可设定是否高亮显示前3条
 */
public class BabynameListAdapter extends SimpleAdapter {
	
	public static final String KEY_ITEM = "item";
	
	/** 是否需要高亮显示前3条 */
	private boolean _highlightTop3;
	
	public BabynameListAdapter(Context context, List<? extends Map<String, ?>> data,
			int resource, String[] from, int[] to) {
		super(context, data, resource, from, to);
	}
	
	public BabynameListAdapter(Context context, List<? extends Map<String, ?>> data,
			int resource, String[] from, int[] to, boolean highlightTop3) {
		super(context, data, resource, from, to);
		_highlightTop3 = highlightTop3;
	}
	
	@Override
	public Object getItem(int position) {
		// Each row map must carry its model object under KEY_ITEM; any other keys are only used
		// for binding.
		return mData.get(position).get(KEY_ITEM);
	}
	
	@Override
	public void setViewText(int position, TextView v, String text) {
		super.setViewText(position, v, text);
		
		if(_highlightTop3){
			
			Log.d(BabynameListAdapter.class.getSimpleName(), position + "'s color before: " + v.getTextColors().toString());
			
			// Positions 0, 1 and 2 are highlighted and position 3 onward is not. Both branches set
			// a color, so a reused row view never keeps a stale highlight.
			if(position < 3) {
				v.setTextColor(HaoyunApp.getContext().getResources().getColor(R.color.title));
			}
			else {
				v.setTextColor(HaoyunApp.getContext().getResources().getColor(R.color.normal));
			}
			
			// postInvalidate schedules a redraw and may be called from any thread.
			v.postInvalidate();
			
			Log.d(BabynameListAdapter.class.getSimpleName(), position + "'s color after: " + v.getTextColors().toString());
		}
	}
	
	/**
	 * 设置是否需要高亮显示前3条临时宝宝名
	 */
	public void setHighlightTop3(boolean highlightTop3) {
		_highlightTop3 = highlightTop3;
	}
}
