package com.ralnetra.haoyun.widget;

import android.content.Context;

import java.util.List;
import java.util.Map;

/**
 * The fetal movement history list: a HeaderAdapter whose item id is the session's database id,
 * kept under "id" in each row.
 */
public class KickListAdapter extends HeaderAdapter {

	public KickListAdapter(Context context, List<? extends Map<String, ?>> data, int headerResource,
			int resource, String[] from, int[] to) {
		super(context, data, headerResource, resource, from, to);
	}

	/**
	 * Each row must hold a Long under "id"; a missing value or another type throws.
	 */
	@Override
	public long getItemId(int position) {
		// Row 0 is the header and has no session.
		return position == 0 ? -1 : (Long) _data.get(position - 1).get("id");
	}
}
