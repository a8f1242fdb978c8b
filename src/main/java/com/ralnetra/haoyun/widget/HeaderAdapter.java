package com.ralnetra.haoyun.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

/**
 * A SimpleAdapter whose row 0 is a header inflated from its own layout; data row n shows at list
 * position n + 1. Each bound view gets a {@link Tag} with this adapter and its list position, so
 * click handlers can find the row's item.
 */
public class HeaderAdapter extends BaseAdapter {

	/** The rows, held as given (not copied), so changes show after notifyDataSetChanged */
	protected List<? extends Map<String, ?>> _data;

	private int _headerResource;
	private int _resource;
	private String[] _from;
	private int[] _to;
	private LayoutInflater _inflater;

	public HeaderAdapter(Context context, List<? extends Map<String, ?>> data, int headerResource,
			int resource, String[] from, int[] to) {
		_data = data;
		_headerResource = headerResource;
		_resource = resource;
		_from = from;
		_to = to;
		_inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// One extra row for the header, so an empty data list still shows one row.
		return _data.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		// The header row has no item.
		return position == 0 ? null : _data.get(position - 1);
	}

	@Override
	public long getItemId(int position) {
		// Ids are list positions, so they change when rows are inserted or removed.
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Type 0 is the header and type 1 a data row, so a recycled header is never handed to a
		// data row.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return position == 0 ? 0 : 1;
	}

	@Override
	public boolean areAllItemsEnabled() {
		// False because the header row is disabled.
		return false;
	}

	/** The header can't be clicked or long pressed. */
	@Override
	public boolean isEnabled(int position) {
		return position > 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return createViewFromResource(position, convertView, parent);
	}

	/** Inflates the header for position 0 and a bound row for the others. */
	protected View createViewFromResource(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			// A recycled convertView always has the right layout, because the list passes only
			// views of the same view type.
			v = _inflater.inflate(position == 0 ? _headerResource : _resource, parent, false);
		}
		if (position > 0) {
			// The header is inflated but never bound.
			bindView(position, v);
		}
		return v;
	}

	/**
	 * A Boolean checks a Checkable and shows or hides any other view; a TextView gets the value
	 * as text (spans kept, null as ""); an ImageView gets an Integer as image resource (0 = none).
	 */
	private void bindView(int position, View view) {
		// position - 1 skips the header row.
		Map<String, ?> dataSet = _data.get(position - 1);
		for (int i = 0; i < _to.length; i++) {
			View v = view.findViewById(_to[i]);
			// Ids in to that the layout does not contain are skipped silently.
			if (v == null) {
				continue;
			}
			// The tag stores the list position with the header counted, so
			// getItem(tag.getPosition()) returns this row.
			v.setTag(new Tag(this, position));
			Object data = dataSet.get(_from[i]);
			if (data instanceof Boolean) {
				if (v instanceof Checkable) {
					((Checkable) v).setChecked((Boolean) data);
				} else {
					// GONE also releases the view's space in the layout.
					v.setVisibility((Boolean) data ? View.VISIBLE : View.GONE);
				}
			} else if (v instanceof TextView) {
				((TextView) v).setText(data instanceof CharSequence ? (CharSequence) data
						: (data == null ? "" : data.toString()));
			} else if (v instanceof ImageView && data instanceof Integer) {
				((ImageView) v).setImageResource((Integer) data);
			}
		}
	}

	/** Tag of a bound view: the adapter and the view's list position (header counted). */
	public static class Tag {
		private HeaderAdapter _headerAdapter;
		private int _position;

		public Tag(HeaderAdapter headerAdapter, int position) {
			_headerAdapter = headerAdapter;
			_position = position;
		}

		public HeaderAdapter getHeaderAdapter() {
			return _headerAdapter;
		}

		public int getPosition() {
			return _position;
		}
	}
}
